/*
 * Binds NoUserSearchResultFragment's listView to the ListView with id related_user_recyler_view in
 * the given root. It checks that the view exists and that it is a ListView. unbind clears the
 * field and the stored target.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class NoUserSearchResultFragment_ViewBinding implements Unbinder {
  private NoUserSearchResultFragment target;

  @UiThread
  public NoUserSearchResultFragment_ViewBinding(NoUserSearchResultFragment target, View source) {
    this.target = target;

    target.listView = Utils.castView(Utils.findRequiredView(source, R.id.related_user_recyler_view, "field 'listView'"),
        R.id.related_user_recyler_view, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoUserSearchResultFragment target = this.target;
    // Throws on a second unbind, since the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
