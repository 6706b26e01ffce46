/*
 * Fills TalkListFirstRowView's nine annotated view fields by looking up each id under a source
 * view and casting the result to the declared type; unbind sets all nine back to null. No click
 * listener is bound here, so taps on the row go through its own performClick. The binding can be
 * cleared only once, and dropping the target reference marks it as cleared.
 */
package jp.lanmezo.android.prcm.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TalkListFirstRowView_ViewBinding implements Unbinder {
  private TalkListFirstRowView target;

  @UiThread
  public TalkListFirstRowView_ViewBinding(TalkListFirstRowView target) {
    // The row acts as its own root, so the ids are looked up among its inflated children.
    this(target, target);
  }

  @UiThread
  public TalkListFirstRowView_ViewBinding(TalkListFirstRowView target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view has a different class, so the inflated
    // layout must contain all nine ids with matching view types.
    target.image = Utils.castView(Utils.findRequiredView(source, R.id.image, "field 'image'"), R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.castView(Utils.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'", PrcmMultilineEllipsizeTextView.class);
    target.description = Utils.castView(Utils.findRequiredView(source, R.id.description, "field 'description'"), R.id.description, "field 'description'", PrcmMultilineEllipsizeTextView.class);
    target.iconMember = Utils.castView(Utils.findRequiredView(source, R.id.icon_member_count, "field 'iconMember'"), R.id.icon_member_count, "field 'iconMember'", ImageView.class);
    target.memberCount = Utils.castView(Utils.findRequiredView(source, R.id.member_count, "field 'memberCount'"), R.id.member_count, "field 'memberCount'", TextView.class);
    target.iconTimestamp = Utils.castView(Utils.findRequiredView(source, R.id.icon_timestamp, "field 'iconTimestamp'"), R.id.icon_timestamp, "field 'iconTimestamp'", ImageView.class);
    target.timestamp = Utils.castView(Utils.findRequiredView(source, R.id.timestamp, "field 'timestamp'"), R.id.timestamp, "field 'timestamp'", TextView.class);
    target.loadingMessage = Utils.castView(Utils.findRequiredView(source, R.id.loading_message, "field 'loadingMessage'"), R.id.loading_message, "field 'loadingMessage'", TextView.class);
    target.loading = Utils.castView(Utils.findRequiredView(source, R.id.loading, "field 'loading'"), R.id.loading, "field 'loading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkListFirstRowView target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same nine fields that the constructor assigned.
    target.image = null;
    target.title = null;
    target.description = null;
    target.iconMember = null;
    target.memberCount = null;
    target.iconTimestamp = null;
    target.timestamp = null;
    target.loadingMessage = null;
    target.loading = null;
  }
}
