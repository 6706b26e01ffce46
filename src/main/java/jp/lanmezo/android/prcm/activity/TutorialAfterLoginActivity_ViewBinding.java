/*
 * Binds the after-login tutorial to a TutorialAfterLoginActivity: its ViewPager, the back and next
 * labels and the page indicator go into fields, and taps on the two labels call onBackClick and
 * onNextClick. The constructor must run after the layout holding all four ids is in place, because
 * each lookup throws on a missing view. unbind nulls the four fields but leaves the click
 * listeners, which keep target.
 */
package jp.lanmezo.android.prcm.activity;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.rd.PageIndicatorView;

import jp.lanmezo.android.prcm.R;

public class TutorialAfterLoginActivity_ViewBinding<T extends jp.lanmezo.android.prcm.activity.TutorialAfterLoginActivity> implements Unbinder {
  private T target;

  public TutorialAfterLoginActivity_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = Utils.castView(view, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    // One lookup serves both the field and the click method. The view found here is cast for
    // tvBack and then given the listener.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onBackClick'");
    target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // The clicked view is not passed on, because onBackClick takes no argument.
        @Override public void doClick(View view) {
          target.onBackClick();
        }
      });
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onNextClick'");
    target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onNextClick();
        }
      });
    view = Utils.findRequiredView(source, R.id.pageIndicatorView, "field 'pageIndicatorView'");
    target.pageIndicatorView = Utils.castView(view, R.id.pageIndicatorView, "field 'pageIndicatorView'", PageIndicatorView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    this.target = null;
    target.viewPager = null;
    target.tvBack = null;
    target.tvNext = null;
    target.pageIndicatorView = null;
  }
}
