package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;

/**
 * Binds dmSendText and sends clicks on both sendBtnLayout and sendButton to onClickImageSelectBtn.
 * findRequiredView fails if any of these ids is absent from the layout.
 */
public class InviteTwitterDmSendActivity$$ViewInjector<T extends InviteTwitterDmSendActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dmSendText, "field 'dmSendText'");
    target.dmSendText = finder.castView(view, R.id.dmSendText, "field 'dmSendText'");
    view = finder.findRequiredView(source, R.id.sendBtnLayout, "method 'onClickImageSelectBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickImageSelectBtn(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sendButton, "method 'onClickImageSelectBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickImageSelectBtn(p0);
        }
      });
  }

  /**
   * Only the field is cleared. The click listeners stay on the views.
   */
  @Override public void reset(T target) {
    target.dmSendText = null;
  }
}
