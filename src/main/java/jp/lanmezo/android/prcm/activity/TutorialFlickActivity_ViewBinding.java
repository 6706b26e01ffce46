/*
 * Connects the flick tutorial's optional layout view to onClickClose through a debounced click
 * listener, and removes that listener on unbind.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;

public class TutorialFlickActivity_ViewBinding implements Unbinder {
  private TutorialFlickActivity target;

  private View layoutView;

  @UiThread
  public TutorialFlickActivity_ViewBinding(TutorialFlickActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TutorialFlickActivity_ViewBinding(final TutorialFlickActivity target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.layout);
    // The view is optional: if the layout has no view with this id, no listener is set and unbind
    // skips it.
    if (view != null) {
      layoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickClose(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    if (layoutView != null) {
      layoutView.setOnClickListener(null);
      layoutView = null;
    }
  }
}
