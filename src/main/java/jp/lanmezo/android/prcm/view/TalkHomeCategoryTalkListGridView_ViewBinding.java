/*
 * Generated ButterKnife binding for the talk grid cell: it finds six child views by id under the
 * source view, checks each one's type and assigns it to the cell's fields. unbind nulls the fields
 * and may be called only once.
 */
package jp.lanmezo.android.prcm.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TalkHomeCategoryTalkListGridView_ViewBinding implements Unbinder {
  private TalkHomeCategoryTalkListGridView target;

  @UiThread
  public TalkHomeCategoryTalkListGridView_ViewBinding(TalkHomeCategoryTalkListGridView target) {
    // The one-argument form uses the target itself as the search root, matching
    // ButterKnife.bind(this, this) in the cell's init.
    this(target, target);
  }

  @UiThread
  public TalkHomeCategoryTalkListGridView_ViewBinding(TalkHomeCategoryTalkListGridView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another class, so a layout lacking
    // any of the six views fails while the cell is being constructed.
    target.title = Utils.castView(Utils.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'", TextView.class);
    target.memberCount = Utils.castView(Utils.findRequiredView(source, R.id.member_count, "field 'memberCount'"), R.id.member_count, "field 'memberCount'", TextView.class);
    target.timestamp = Utils.castView(Utils.findRequiredView(source, R.id.timestamp, "field 'timestamp'"), R.id.timestamp, "field 'timestamp'", TextView.class);
    target.iconTimestamp = Utils.castView(Utils.findRequiredView(source, R.id.icon_timestamp, "field 'iconTimestamp'"), R.id.icon_timestamp, "field 'iconTimestamp'", ImageView.class);
    target.loadingProgress = Utils.castView(Utils.findRequiredView(source, R.id.loading_progress, "field 'loadingProgress'"), R.id.loading_progress, "field 'loadingProgress'", ProgressBar.class);
    target.image = Utils.castView(Utils.findRequiredView(source, R.id.image, "field 'image'"), R.id.image, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkHomeCategoryTalkListGridView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The target is dropped first, so a repeated unbind throws instead of silently succeeding.
    this.target = null;

    // After this, updateTalkInfo or a cache refresh still queued on the handler would dereference
    // these null fields, so listeners and posted work must not outlive the unbind.
    target.title = null;
    target.memberCount = null;
    target.timestamp = null;
    target.iconTimestamp = null;
    target.loadingProgress = null;
    target.image = null;
  }
}
