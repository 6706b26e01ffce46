package jp.lanmezo.android.prcm.hometopics.view;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;

public class TabPagerView$$ViewInjector<T extends TabPagerView> implements ButterKnife.Injector<T> {
  /**
   * Each id must exist in the inflated layout. Otherwise findRequiredView throws, naming the field
   * in its message.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabTrackView1, "field 'mTabTrackView'");
    // castView checks the found view against the field's type.
    target.mTabTrackView = finder.castView(view, R.id.tabTrackView1, "field 'mTabTrackView'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.progress_bar, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.error_text, "field 'mErrorView'");
    target.mErrorView = finder.castView(view, R.id.error_text, "field 'mErrorView'");
  }

  /**
   * Clears all four references. The view's show, hide and adapter methods must not run until
   * inject runs again.
   */
  @Override public void reset(T target) {
    target.mTabTrackView = null;
    target.mViewPager = null;
    target.mProgress = null;
    target.mErrorView = null;
  }
}
