/*
 * Connects MyPageMyCollectionListFragment's listView and mycolleListCount fields and its
 * create-button click to the inflated view. The constructor looks up each required view by id.
 * unbind clears the fields and the click listener, and a second unbind throws.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class MyPageMyCollectionListFragment_ViewBinding implements Unbinder {
  private MyPageMyCollectionListFragment target;

  /**
   * Kept so unbind can remove the click listener.
   */
  private View createBtnView;

  @UiThread
  public MyPageMyCollectionListFragment_ViewBinding(final MyPageMyCollectionListFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.mycolle_list_count, "field 'mycolleListCount'");
    target.mycolleListCount = Utils.castView(view, R.id.mycolle_list_count, "field 'mycolleListCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.myColleCreateBtn, "method 'onClickMyColleCreateBtn'");
    createBtnView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMyColleCreateBtn(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPageMyCollectionListFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields so that a repeated unbind hits the check above.
    this.target = null;

    target.listView = null;
    target.mycolleListCount = null;

    createBtnView.setOnClickListener(null);
    createBtnView = null;
  }
}
