package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;

/**
 * Binds a row's three views by id. findRequiredView throws if the row layout lacks one, and
 * castView checks each type.
 */
public class InviteGiftCodeActivity$ViewHolder$$ViewInjector<T extends InviteGiftCodeActivity.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.contentLayout, "field 'contentLayout'");
    target.contentLayout = (RelativeLayout) finder.castView(view, R.id.contentLayout, "field 'contentLayout'");
    view = (View) finder.findRequiredView(source, R.id.giftCode, "field 'giftCode'");
    target.giftCode = (TextView) finder.castView(view, R.id.giftCode, "field 'giftCode'");
    view = (View) finder.findRequiredView(source, R.id.deleteIcon, "field 'deleteIcon'");
    target.deleteIcon = (ImageView) finder.castView(view, R.id.deleteIcon, "field 'deleteIcon'");
  }

  /**
   * Drops the row's view references from the holder.
   */
  @Override public void reset(T target) {
    target.contentLayout = null;
    target.giftCode = null;
    target.deleteIcon = null;
  }
}
