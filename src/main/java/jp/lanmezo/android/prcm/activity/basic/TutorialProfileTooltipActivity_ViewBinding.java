/*
 * Connects the profile tooltip's views to its activity. It stores the translucent header in the
 * activity's field and sends taps on the layout and the profile edit area to their handlers
 * through debouncing listeners. Both clickable views are looked up without being required, so a
 * layout that lacks either one just gets no listener for it, which matches @Optional on the
 * handlers. unbind() clears the field and detaches the listeners, and it can run only once.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TutorialProfileTooltipActivity_ViewBinding implements Unbinder {
  private TutorialProfileTooltipActivity target;

  private View layoutView;

  private View profEditAreaView;

  @UiThread
  public TutorialProfileTooltipActivity_ViewBinding(TutorialProfileTooltipActivity target) {
    // Binds against the window's decor view so that any view in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TutorialProfileTooltipActivity_ViewBinding(final TutorialProfileTooltipActivity target,
      View source) {
    this.target = target;

    // value is not used
    int bindingState = 0;
    View view;
    target.translucentHeader = (RelativeLayout) Utils.castView(source.findViewById(R.id.translucentHeader), R.id.translucentHeader, "field 'translucentHeader'", RelativeLayout.class);
    view = source.findViewById(R.id.layout);
    // A missing view is skipped. The found view is kept in a field only so that unbind() can
    // detach its listener later.
    if (view != null) {
      layoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickLayout(p0);
        }
      });
    }
    view = source.findViewById(R.id.profEditArea);
    if (view != null) {
      profEditAreaView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickProfEditArea();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialProfileTooltipActivity target = this.target;
    // target is cleared right after this check, so a second unbind() fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.translucentHeader = null;

    // These null checks match the optional lookups in the constructor.
    if (layoutView != null) {
      layoutView.setOnClickListener(null);
      layoutView = null;
    }
    if (profEditAreaView != null) {
      profEditAreaView.setOnClickListener(null);
      profEditAreaView = null;
    }
  }
}
