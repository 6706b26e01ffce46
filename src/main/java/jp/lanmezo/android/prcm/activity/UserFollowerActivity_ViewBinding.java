/*
 * Looks up the list view of a UserFollowerActivity and stores it in the activity's field; unbind
 * clears the field again and can run once per binding.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class UserFollowerActivity_ViewBinding
        implements Unbinder
{
  private UserFollowerActivity target;

  @UiThread
  public UserFollowerActivity_ViewBinding(UserFollowerActivity target)
  {
    // Searches from the window's decor view when no view is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserFollowerActivity_ViewBinding(UserFollowerActivity target, View source)
  {
    this.target = target;

    int ignored = 0;
    // Uses findViewById rather than findRequiredView, so a missing view leaves listView null,
    // which onCreate checks for.
    target.listView = ((ListView) Utils.castView(source.findViewById(R.id.listView), R.id.listView, "field 'listView'", ListView.class));
  }

  @CallSuper
  public void unbind()
  {
    UserFollowerActivity target = this.target;
    // Throws on a second unbind, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
