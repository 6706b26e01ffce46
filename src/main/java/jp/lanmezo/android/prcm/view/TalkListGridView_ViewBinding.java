/*
 * Binds the eight view fields of a TalkListGridView to the children with matching ids, and clears
 * them again. The constructor looks up each id under source, checks the view against the field's
 * type and assigns it. unbind releases the target first, so calling it a second time throws
 * IllegalStateException.
 */
package jp.lanmezo.android.prcm.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TalkListGridView_ViewBinding implements Unbinder {
  private TalkListGridView target;

  @UiThread
  public TalkListGridView_ViewBinding(TalkListGridView target) {
    // Uses the view itself as the root for every id lookup.
    this(target, target);
  }

  @UiThread
  public TalkListGridView_ViewBinding(TalkListGridView target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has a
    // different type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.memberCount = Utils.findRequiredViewAsType(source, R.id.member_count, "field 'memberCount'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.iconTimestamp = Utils.findRequiredViewAsType(source, R.id.icon_timestamp, "field 'iconTimestamp'", ImageView.class);
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loadingProgress'", ProgressBar.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.loadingMessage = Utils.findRequiredViewAsType(source, R.id.loading_message, "field 'loadingMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkListGridView target = this.target;
    // A cleared target means unbind has already run, and a repeat call is reported rather than
    // ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the view's references to its children.
    target.title = null;
    target.memberCount = null;
    target.timestamp = null;
    target.iconTimestamp = null;
    target.loadingProgress = null;
    target.image = null;
    target.loading = null;
    target.loadingMessage = null;
  }
}
