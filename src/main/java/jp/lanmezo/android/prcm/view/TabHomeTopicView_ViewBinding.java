/*
 * ButterKnife binder that assigns TabHomeTopicView's four bound fields from a source view and sets
 * them back to null on unbind.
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

public class TabHomeTopicView_ViewBinding implements Unbinder {
  private TabHomeTopicView target;

  @UiThread
  public TabHomeTopicView_ViewBinding(TabHomeTopicView target) {
    // The view itself serves as the source, matching ButterKnife.bind(this, this) in the
    // constructors.
    this(target, target);
  }

  @UiThread
  public TabHomeTopicView_ViewBinding(TabHomeTopicView target, View source) {
    this.target = target;

    // findRequiredView throws if the ID is absent from the inflated layout, and castView throws if
    // the view has another type; each names the field in its message.
    target.progressBar = Utils.castView(Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'"), R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.errorText = Utils.castView(Utils.findRequiredView(source, R.id.error_text, "field 'errorText'"), R.id.error_text, "field 'errorText'", TextView.class);
    target.tagIcon = Utils.castView(Utils.findRequiredView(source, R.id.tag_icon, "field 'tagIcon'"), R.id.tag_icon, "field 'tagIcon'", ImageView.class);
    target.rowTitle = Utils.castView(Utils.findRequiredView(source, R.id.row_title, "field 'rowTitle'"), R.id.row_title, "field 'rowTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabHomeTopicView target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.errorText = null;
    target.tagIcon = null;
    target.rowTitle = null;
  }
}
