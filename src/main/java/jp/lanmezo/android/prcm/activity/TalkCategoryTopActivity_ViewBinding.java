/*
 * Binds the activity's tab layout and view pager from a root view, and unbind clears them again.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nshmura.recyclertablayout.RecyclerTabLayout;

import jp.lanmezo.android.prcm.R;

public class TalkCategoryTopActivity_ViewBinding implements Unbinder {
  private TalkCategoryTopActivity target;

  @UiThread
  public TalkCategoryTopActivity_ViewBinding(TalkCategoryTopActivity target) {
    // With no root given, views are searched from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TalkCategoryTopActivity_ViewBinding(TalkCategoryTopActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing, and castView throws if the view has a
    // different type, so a layout change fails here at bind time.
    target.mRecyclerTabLayout =
        Utils.castView(Utils.findRequiredView(source, R.id.recycler_tab_layout, "field 'mRecyclerTabLayout'"), R.id.recycler_tab_layout, "field 'mRecyclerTabLayout'", RecyclerTabLayout.class);
    target.mViewPager = Utils.castView(Utils.findRequiredView(source, R.id.view_pager, "field 'mViewPager'"), R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkCategoryTopActivity target = this.target;
    // A second unbind is an error. target is cleared first so the binding cannot be used again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerTabLayout = null;
    target.mViewPager = null;
  }
}
