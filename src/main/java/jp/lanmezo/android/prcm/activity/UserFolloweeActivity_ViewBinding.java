/*
 * Finds the list view in a UserFolloweeActivity's view tree and stores it in the activity's
 * listView field; unbind clears the field and works only once per binding.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class UserFolloweeActivity_ViewBinding
        implements Unbinder
{
  private UserFolloweeActivity target;

  @UiThread
  public UserFolloweeActivity_ViewBinding(UserFolloweeActivity target)
  {
    // With no view given, the search starts from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserFolloweeActivity_ViewBinding(UserFolloweeActivity target, View source)
  {
    this.target = target;

    // findRequiredView throws IllegalStateException when the id is absent, which onCreate catches
    // before it finishes the activity.
    target.listView = ((ListView)
            Utils.castView(Utils.findRequiredView(source, R.id.listView, "field 'listView'"),
                    R.id.listView, "field 'listView'",
                    ListView.class));
  }

  @CallSuper
  public void unbind()
  {
    UserFolloweeActivity target = this.target;
    // A second unbind call fails here, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
