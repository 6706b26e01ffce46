/*
 * Sets the activity's tab layout and pager fields from views looked up by id, and nulls them again
 * on unbind.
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

public class TopicsGridActivity_ViewBinding implements Unbinder {
  private TopicsGridActivity target;

  @UiThread
  public TopicsGridActivity_ViewBinding(TopicsGridActivity target) {
    // Looks the views up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopicsGridActivity_ViewBinding(TopicsGridActivity target, View source) {
    this.target = target;

    // findRequiredView fails when the id is missing, and castView checks the view's type before
    // assigning it.
    target.mRecyclerTabLayout = Utils.castView(Utils.findRequiredView(source, R.id.recycler_tab_layout, "field 'mRecyclerTabLayout'"), R.id.recycler_tab_layout, "field 'mRecyclerTabLayout'", RecyclerTabLayout.class);
    target.mViewPager = Utils.castView(Utils.findRequiredView(source, R.id.view_pager, "field 'mViewPager'"), R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicsGridActivity target = this.target;
    // The target is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerTabLayout = null;
    target.mViewPager = null;
  }
}
