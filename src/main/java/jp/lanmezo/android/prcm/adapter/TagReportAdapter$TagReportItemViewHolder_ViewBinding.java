/*
 * Binds a tag report row holder's checkbox, container layout and tag name text to the views of a
 * row by id, and clears them again on unbind. Each lookup uses findRequiredView, so a missing view
 * fails at bind time with a message naming the field.
 */
package jp.lanmezo.android.prcm.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TagReportAdapter$TagReportItemViewHolder_ViewBinding implements Unbinder {
  private TagReportAdapter.TagReportItemViewHolder target;

  @UiThread
  public TagReportAdapter$TagReportItemViewHolder_ViewBinding(
      TagReportAdapter.TagReportItemViewHolder target, View source) {
    this.target = target;

    target.cbTag = (CheckBox) Utils.castView(Utils.findRequiredView(source, R.id.cb_tag_report, "field 'cbTag'"), R.id.cb_tag_report, "field 'cbTag'", CheckBox.class);
    target.layoutTag = (LinearLayout) Utils.castView(Utils.findRequiredView(source, R.id.layout_tag_item, "field 'layoutTag'"), R.id.layout_tag_item, "field 'layoutTag'", LinearLayout.class);
    target.tvTag = (TextView) Utils.castView(Utils.findRequiredView(source, R.id.tv_tag_name, "field 'tvTag'"), R.id.tv_tag_name, "field 'tvTag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagReportAdapter.TagReportItemViewHolder target = this.target;
    // unbind works only once: the first call nulls the target, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbTag = null;
    target.layoutTag = null;
    target.tvTag = null;
  }
}
