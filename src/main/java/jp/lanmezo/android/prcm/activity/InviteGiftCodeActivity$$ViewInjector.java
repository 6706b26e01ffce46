package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;

/**
 * Binds the activity's three views by id. findRequiredView throws if the layout lacks any of them,
 * and castView checks the type.
 */
public class InviteGiftCodeActivity$$ViewInjector<T extends InviteGiftCodeActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.giftCodeListView, "field 'giftCodeListView'");
    target.giftCodeListView = (ListView) finder.castView(view, R.id.giftCodeListView, "field 'giftCodeListView'");
    view = (View) finder.findRequiredView(source, R.id.noGiftCodeTextView, "field 'noGiftCodeTextView'");
    target.noGiftCodeTextView = (TextView) finder.castView(view, R.id.noGiftCodeTextView, "field 'noGiftCodeTextView'");
    view = (View) finder.findRequiredView(source, R.id.descriptionLayout, "field 'descriptionLayout'");
    target.descriptionLayout = (LinearLayout) finder.castView(view, R.id.descriptionLayout, "field 'descriptionLayout'");
  }

  /**
   * Clears the bound views so the target no longer holds references to them.
   */
  @Override public void reset(T target) {
    target.giftCodeListView = null;
    target.noGiftCodeTextView = null;
    target.descriptionLayout = null;
  }
}
