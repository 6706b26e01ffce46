/*
 * Binds SearchPicsScrollActivity's app bar, tab host, tab indicator, sort bar, recommended word
 * scroller and campaign image to its fields. Every lookup is required, so a missing id or wrong
 * view class fails when the binding is built. The left sort option, right sort option and campaign
 * image also get debounced click listeners that call back into the activity. `unbind` nulls all
 * twelve fields and removes the three listeners, and it may run only once.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.RecommendWordHorizontalScrollView;

public class SearchPicsScrollActivity_ViewBinding implements Unbinder {
  private SearchPicsScrollActivity target;

  /**
   * These three fields hold the views that received click listeners, kept only so `unbind` can
   * remove them.
   */
  private View view7f0a0437;

  private View view7f0a043a;

  private View view7f0a0659;

  @UiThread
  public SearchPicsScrollActivity_ViewBinding(SearchPicsScrollActivity target) {
    // Binding against the decor view requires the activity's content view to be set before this
    // call.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchPicsScrollActivity_ViewBinding(final SearchPicsScrollActivity target,
      View source) {
    this.target = target;

    View view;
    target.appBarLayout = (AppBarLayout) Utils.castView(Utils.findRequiredView(source, R.id.appbar_layout, "field 'appBarLayout'"), R.id.appbar_layout, "field 'appBarLayout'", AppBarLayout.class);
    // The tab host and its tabs use the framework ids `android.R.id.tabhost` and
    // `android.R.id.tabs`, which TabHost expects for its tab widget.
    target.tabHost = (TabHost) Utils.castView(Utils.findRequiredView(source, android.R.id.tabhost, "field 'tabHost'"), android.R.id.tabhost, "field 'tabHost'", TabHost.class);
    target.tabWidget = (TabWidget) Utils.castView(Utils.findRequiredView(source, android.R.id.tabs, "field 'tabWidget'"), android.R.id.tabs, "field 'tabWidget'", TabWidget.class);
    // The indicator views are stored as plain Views, so no cast is done.
    target.tabIndicatorLayout = Utils.findRequiredView(source, R.id.tab_indicator_layout, "field 'tabIndicatorLayout'");
    target.tabIndicator = Utils.findRequiredView(source, R.id.tab_indicator, "field 'tabIndicator'");
    target.sortRelativeLayout = (LinearLayout) Utils.castView(Utils.findRequiredView(source, R.id.sortRelativeLayout, "field 'sortRelativeLayout'"), R.id.sortRelativeLayout, "field 'sortRelativeLayout'", LinearLayout.class);
    // One lookup gives the field, the cast check and the listener target. The description names
    // both the field and the method so that a failure message covers both uses.
    view = Utils.findRequiredView(source, R.id.sortLeftRelativeLayout, "field 'sortLeftRelativeLayout' and method 'onClickSortLeftRelativeLayout'");
    target.sortLeftRelativeLayout = (RelativeLayout) Utils.castView(view, R.id.sortLeftRelativeLayout, "field 'sortLeftRelativeLayout'", RelativeLayout.class);
    view7f0a0437 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The sort handlers take no argument, unlike the campaign image handler, which receives
        // the tapped view.
        target.onClickSortLeftRelativeLayout();
      }
    });
    target.sortLeftTextView = (TextView) Utils.castView(Utils.findRequiredView(source, R.id.sortLeftTextView, "field 'sortLeftTextView'"), R.id.sortLeftTextView, "field 'sortLeftTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sortRightRelativeLayout, "field 'sortRightRelativeLayout' and method 'onClickSortRightRelativeLayout'");
    target.sortRightRelativeLayout = (RelativeLayout) Utils.castView(view, R.id.sortRightRelativeLayout, "field 'sortRightRelativeLayout'", RelativeLayout.class);
    view7f0a043a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickSortRightRelativeLayout();
      }
    });
    target.sortRightTextView = (TextView) Utils.castView(Utils.findRequiredView(source, R.id.sortRightTextView, "field 'sortRightTextView'"), R.id.sortRightTextView, "field 'sortRightTextView'", TextView.class);
    target.recommendWordHorizontalScrollView = (RecommendWordHorizontalScrollView) Utils.castView(Utils.findRequiredView(source, R.id.recommendWordHorizontalScrollView, "field 'recommendWordHorizontalScrollView'"), R.id.recommendWordHorizontalScrollView, "field 'recommendWordHorizontalScrollView'", RecommendWordHorizontalScrollView.class);
    // This description names only the field, but the view still gets a click listener below.
    view = Utils.findRequiredView(source, R.id.userSearchReleaseCampaignImageView, "field 'userSearchReleaseCampaignImageView'");
    target.userSearchReleaseCampaignImageView = (ImageView) Utils.castView(view, R.id.userSearchReleaseCampaignImageView, "field 'userSearchReleaseCampaignImageView'", ImageView.class);
    view7f0a0659 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickUserSearchReleaseCampaignImageView(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchPicsScrollActivity target = this.target;
    // `target` is cleared first, so calling `unbind` a second time throws here instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity holds no references to these views.
    target.appBarLayout = null;
    target.tabHost = null;
    target.tabWidget = null;
    target.tabIndicatorLayout = null;
    target.tabIndicator = null;
    target.sortRelativeLayout = null;
    target.sortLeftRelativeLayout = null;
    target.sortLeftTextView = null;
    target.sortRightRelativeLayout = null;
    target.sortRightTextView = null;
    target.recommendWordHorizontalScrollView = null;
    target.userSearchReleaseCampaignImageView = null;

    // These fields are never null here, because construction either assigned all three or threw
    // before the binding existed.
    view7f0a0437.setOnClickListener(null);
    view7f0a0437 = null;
    view7f0a043a.setOnClickListener(null);
    view7f0a043a = null;
    view7f0a0659.setOnClickListener(null);
    view7f0a0659 = null;
  }
}
