/*
 * Binds RecommendUserListModalActivity using optional lookups. A missing list view leaves the
 * field null, and a missing close button or backdrop simply gets no listener. Both clickable views
 * call the same close handler. `unbind` clears the field and detaches whichever listeners were
 * set.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class RecommendUserListModalActivity_ViewBinding implements Unbinder {
  private RecommendUserListModalActivity target;

  private View view7f0a00c8;

  private View view7f0a0240;

  @UiThread
  public RecommendUserListModalActivity_ViewBinding(RecommendUserListModalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecommendUserListModalActivity_ViewBinding(final RecommendUserListModalActivity target,
      View source) {
    this.target = target;

    int ignored = 0;
    View view;
    // Plain `findViewById` is used instead of a required lookup, so the layout may omit the list,
    // and `onCreate` then closes the activity.
    target.listView = (ListView) Utils.castView(source.findViewById(R.id.listView), R.id.listView, "field 'listView'", ListView.class);
    view = source.findViewById(R.id.close_btn);
    if (view != null) {
      view7f0a00c8 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClickClose(clickedView);
        }
      });
    }
    // The `layout` view is wired to the same handler as the close button, so tapping it also
    // closes the modal.
    view = source.findViewById(R.id.layout);
    if (view != null) {
      view7f0a0240 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClickClose(clickedView);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendUserListModalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    // The null checks are needed here because either view may not have been found during binding.
    if (view7f0a00c8 != null) {
      view7f0a00c8.setOnClickListener(null);
      view7f0a00c8 = null;
    }
    if (view7f0a0240 != null) {
      view7f0a0240.setOnClickListener(null);
      view7f0a0240 = null;
    }
  }
}
