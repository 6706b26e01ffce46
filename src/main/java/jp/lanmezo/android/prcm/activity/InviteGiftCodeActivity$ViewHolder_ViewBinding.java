/*
 * Binds the views of one gift-code list row to the fields of an InviteGiftCodeActivity.ViewHolder,
 * and clears them again. The constructor looks up each view by id under source and stores it in
 * the holder. unbind drops the holder and nulls the same three fields, so both methods must list
 * the same fields.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class InviteGiftCodeActivity$ViewHolder_ViewBinding<T extends InviteGiftCodeActivity.ViewHolder> implements Unbinder {
  private T target;

  public InviteGiftCodeActivity$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    // findRequiredView throws if source has no such id, and castView throws if the view is another
    // type. The quoted text names the field in that error message.
    view = Utils.findRequiredView(source, R.id.contentLayout, "field 'contentLayout'");
    target.contentLayout = (RelativeLayout) Utils.castView(view, R.id.contentLayout, "field 'contentLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.giftCode, "field 'giftCode'");
    target.giftCode = (TextView) Utils.castView(view, R.id.giftCode, "field 'giftCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.deleteIcon, "field 'deleteIcon'");
    target.deleteIcon = (ImageView) Utils.castView(view, R.id.deleteIcon, "field 'deleteIcon'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    this.target = null;
    target.contentLayout = null;
    target.giftCode = null;
    target.deleteIcon = null;
  }
}
