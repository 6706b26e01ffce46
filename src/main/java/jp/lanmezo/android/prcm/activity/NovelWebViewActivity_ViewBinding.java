/*
 * Connects NovelWebViewActivity's bound fields and footer click handler to views in its layout,
 * and clears them on unbind. The one-argument constructor searches the window's decor view. The
 * two-argument one looks up each required view by ID, casts it to the field's type, and sets a
 * click listener that calls onClickAdViewFrameLayout.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class NovelWebViewActivity_ViewBinding implements Unbinder {
  private NovelWebViewActivity target;

  private View footerFrameLayoutView;

  @UiThread
  public NovelWebViewActivity_ViewBinding(NovelWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @CallSuper
  public void unbind() {
    NovelWebViewActivity target = this.target;
    // A second unbind fails here because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.novelWebView = null;

    // The listener is removed before the view reference is dropped, so the view no longer calls
    // back into the activity.
    footerFrameLayoutView.setOnClickListener(null);
    footerFrameLayoutView = null;
  }

  @UiThread
  public NovelWebViewActivity_ViewBinding(final NovelWebViewActivity target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.castView(
        Utils.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'"),
        R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.novelWebView = Utils.castView(
        Utils.findRequiredView(source, R.id.novelWebView, "field 'novelWebView'"),
        R.id.novelWebView, "field 'novelWebView'", WebView.class);

    footerFrameLayoutView = Utils.findRequiredView(source, R.id.novelWebViewFooterFrameLayout, "method 'onClickAdViewFrameLayout'");
    // The debouncing listener filters rapid repeated clicks before forwarding to the activity.
    footerFrameLayoutView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickAdViewFrameLayout();
      }
    });
  }
}
