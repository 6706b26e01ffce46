/*
 * Binds the eleven view fields of a TalkListRowView to the children with matching ids, and clears
 * them again. Each lookup checks that the id exists, and every lookup except lineTop's also checks
 * the view's class. unbind drops the target first, so a second call throws IllegalStateException.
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

public class TalkListRowView_ViewBinding implements Unbinder {
  private TalkListRowView target;

  @UiThread
  public TalkListRowView_ViewBinding(TalkListRowView target) {
    // The row itself is the root for every lookup.
    this(target, target);
  }

  @UiThread
  public TalkListRowView_ViewBinding(TalkListRowView target, View source) {
    this.target = target;

    // lineTop is a plain View field, so its lookup has no type check.
    target.lineTop = Utils.findRequiredView(source, R.id.line_top, "field 'lineTop'");
    // The image id must resolve to a PictureView, and the title and description ids must resolve
    // to PrcmMultilineEllipsizeTextView; otherwise binding fails with a message naming the field.
    target.pictureView = Utils.findRequiredViewAsType(source, R.id.image, "field 'pictureView'", PictureView.class);
    target.ownerMark = Utils.findRequiredViewAsType(source, R.id.owner_mark, "field 'ownerMark'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", PrcmMultilineEllipsizeTextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", PrcmMultilineEllipsizeTextView.class);
    target.iconMember = Utils.findRequiredViewAsType(source, R.id.icon_member_count, "field 'iconMember'", ImageView.class);
    target.memberCount = Utils.findRequiredViewAsType(source, R.id.member_count, "field 'memberCount'", TextView.class);
    target.iconTimestamp = Utils.findRequiredViewAsType(source, R.id.icon_timestamp, "field 'iconTimestamp'", ImageView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.loadingMessage = Utils.findRequiredViewAsType(source, R.id.loading_message, "field 'loadingMessage'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkListRowView target = this.target;
    // A null target means the bindings were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the row's references to its children.
    target.lineTop = null;
    target.pictureView = null;
    target.ownerMark = null;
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
