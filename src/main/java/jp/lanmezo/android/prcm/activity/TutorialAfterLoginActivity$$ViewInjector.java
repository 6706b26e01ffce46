package jp.lanmezo.android.prcm.activity;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.rd.PageIndicatorView;

import jp.lanmezo.android.prcm.R;

/**
 * Binds the four views and both click handlers. findRequiredView throws if an id is missing from
 * tutorial_after_login_activity.
 */
public class TutorialAfterLoginActivity$$ViewInjector<T extends jp.lanmezo.android.prcm.activity.TutorialAfterLoginActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onBackClick'");
    target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'");
    // The debouncing listener drops rapid repeat taps, so one double tap cannot advance two pages
    // or log twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onBackClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onNextClick'");
    target.tvNext = finder.castView(view, R.id.tv_next, "field 'tvNext'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onNextClick();
        }
      });
    view = finder.findRequiredView(source, R.id.pageIndicatorView, "field 'pageIndicatorView'");
    target.pageIndicatorView = finder.castView(view, R.id.pageIndicatorView, "field 'pageIndicatorView'");
  }

  /**
   * Drops the view references so they are not held after unbinding.
   */
  @Override public void reset(T target) {
    target.viewPager = null;
    target.tvBack = null;
    target.tvNext = null;
    target.pageIndicatorView = null;
  }
}
