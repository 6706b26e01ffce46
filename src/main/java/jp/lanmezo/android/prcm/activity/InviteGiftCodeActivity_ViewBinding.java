/*
 * Binds the invite gift-code screen's views to an InviteGiftCodeActivity: the list of codes, the
 * text for when there are none, and the description block. The constructor fills the three fields
 * from source in one pass. unbind nulls the same three fields and releases the activity, after
 * which this binding holds nothing.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class InviteGiftCodeActivity_ViewBinding<T extends InviteGiftCodeActivity> implements Unbinder {
  private T target;

  public InviteGiftCodeActivity_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.giftCodeListView, "field 'giftCodeListView'");
    target.giftCodeListView = (ListView) Utils.castView(view, R.id.giftCodeListView, "field 'giftCodeListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.noGiftCodeTextView, "field 'noGiftCodeTextView'");
    target.noGiftCodeTextView = (TextView) Utils.castView(view, R.id.noGiftCodeTextView, "field 'noGiftCodeTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.descriptionLayout, "field 'descriptionLayout'");
    target.descriptionLayout = (LinearLayout) Utils.castView(view, R.id.descriptionLayout, "field 'descriptionLayout'", LinearLayout.class);
  }

  /**
   * Call this once per binding, when the activity no longer needs these views. From then on the
   * three fields read null.
   */
  @Override public void unbind() {
    T target = this.target;
    this.target = null;
    target.giftCodeListView = null;
    target.noGiftCodeTextView = null;
    target.descriptionLayout = null;
  }
}
