package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;

/**
 * Binds the list, message and progress views, and wires both send targets. findRequiredView fails
 * when an id is absent from the layout.
 */
public class InviteTwitterActivity$$ViewInjector<T extends jp.lanmezo.android.prcm.activity.InviteTwitterActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.twitterFollowerListView, "field 'twitterFollowerListView'");
    target.twitterFollowerListView = finder.castView(view, R.id.twitterFollowerListView, "field 'twitterFollowerListView'");
    view = finder.findRequiredView(source, R.id.failedMessage, "field 'failedTextView'");
    target.failedTextView = finder.castView(view, R.id.failedMessage, "field 'failedTextView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // The layout and the button both call the same handler.
    view = finder.findRequiredView(source, R.id.sendBtnLayout, "method 'onClickImageSelectBtn'");
    // The click is debounced, so rapid repeat taps run the handler once.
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
   * Clears only the view fields; the click listeners stay on their views.
   */
  @Override public void reset(T target) {
    target.twitterFollowerListView = null;
    target.failedTextView = null;
    target.progressBar = null;
  }
}
