/*
 * Connects RecommendUserListFragment.listView to the required view related_user_recyler_view in
 * the given source view, failing if that view is missing or is not a ListView. unbind can be
 * called once: it clears the field and rejects any second call.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class RecommendUserListFragment_ViewBinding implements Unbinder {
  private RecommendUserListFragment target;

  @UiThread
  public RecommendUserListFragment_ViewBinding(RecommendUserListFragment target, View source) {
    this.target = target;

    target.listView = Utils.castView(Utils.findRequiredView(source, R.id.related_user_recyler_view, "field 'listView'"), R.id.related_user_recyler_view, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendUserListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the field drops the fragment's reference to the bound view.
    target.listView = null;
  }
}
