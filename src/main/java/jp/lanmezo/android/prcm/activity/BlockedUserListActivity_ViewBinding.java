/*
 * Finds the view with id listView under a source view, casts it to ListView and stores it in the
 * activity's listView field; unbind clears that field and the stored target.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class BlockedUserListActivity_ViewBinding implements Unbinder {
  private BlockedUserListActivity target;

  @UiThread
  public BlockedUserListActivity_ViewBinding(BlockedUserListActivity target) {
    // Searches from the window's decor view, so the layout must already be set, as onCreate does
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BlockedUserListActivity_ViewBinding(BlockedUserListActivity target, View source) {
    this.target = target;

    target.listView = Utils.castView(Utils.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlockedUserListActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
