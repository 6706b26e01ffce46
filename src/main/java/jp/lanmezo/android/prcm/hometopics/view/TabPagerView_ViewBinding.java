/*
 * Wires a TabPagerView to its layout: the constructor finds the tab track, pager, progress bar and
 * error text in source by resource id, casts each to its field's type and stores it in the target.
 * unbind then clears those four fields and this binding's own target reference.
 */
package jp.lanmezo.android.prcm.hometopics.view;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TabPagerView_ViewBinding<T extends TabPagerView> implements Unbinder {
  private T target;

  public TabPagerView_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    // Each lookup fails when the id is absent from source or the view has another type, and the
    // quoted field name is the one shown in the error.
    view = Utils.findRequiredView(source, R.id.tabTrackView1, "field 'mTabTrackView'");
    target.mTabTrackView = Utils.castView(view, R.id.tabTrackView1, "field 'mTabTrackView'", TabTrackView.class);
    view = Utils.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = Utils.castView(view, R.id.pager, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.progress_bar, "field 'mProgress'");
    target.mProgress = Utils.castView(view, R.id.progress_bar, "field 'mProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.error_text, "field 'mErrorView'");
    target.mErrorView = Utils.castView(view, R.id.error_text, "field 'mErrorView'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // The reference is dropped first, so this binding no longer holds the view.
    this.target = null;
    target.mTabTrackView = null;
    target.mViewPager = null;
    target.mProgress = null;
    target.mErrorView = null;
  }
}
