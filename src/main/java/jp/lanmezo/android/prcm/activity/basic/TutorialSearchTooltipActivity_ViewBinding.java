/*
 * Attaches debouncing click listeners to the search tooltip's search field and layout, and routes
 * their taps to the activity's handlers. Both views are optional: a view missing from the layout
 * is skipped, and only views that were found are kept, so that unbind() can detach their
 * listeners. unbind() works once and throws on a second call.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;

public class TutorialSearchTooltipActivity_ViewBinding implements Unbinder {
  private TutorialSearchTooltipActivity target;

  private View searchEditTextAreaView;

  private View layoutView;

  @UiThread
  public TutorialSearchTooltipActivity_ViewBinding(TutorialSearchTooltipActivity target) {
    // Searches the whole decor view of the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TutorialSearchTooltipActivity_ViewBinding(final TutorialSearchTooltipActivity target,
      View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.searchEditTextArea);
    // Null means the layout lacks this view, which @Optional on the handler allows.
    if (view != null) {
      searchEditTextAreaView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickSearchEditTextArea(p0);
        }
      });
    }
    view = source.findViewById(R.id.layout);
    if (view != null) {
      layoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickLayout(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialSearchTooltipActivity target = this.target;
    // target is cleared right after this check, so a repeated unbind() fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These null checks match the optional lookups in the constructor.
    if (searchEditTextAreaView != null) {
      searchEditTextAreaView.setOnClickListener(null);
      searchEditTextAreaView = null;
    }
    if (layoutView != null) {
      layoutView.setOnClickListener(null);
      layoutView = null;
    }
  }
}
