/*
 * Holds the ButterKnife binding for MyColleMenuActivity: the constructor looks up the view with id
 * listView, casts it to ListView and stores it in the activity's listView field, and unbind clears
 * it.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class MyColleMenuActivity_ViewBinding implements Unbinder {
  private MyColleMenuActivity target;

  @UiThread
  public MyColleMenuActivity_ViewBinding(MyColleMenuActivity target) {
    // Without an explicit source, the lookup runs against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyColleMenuActivity_ViewBinding(MyColleMenuActivity target, View source) {
    this.target = target;

    target.listView = Utils.castView(Utils.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyColleMenuActivity target = this.target;
    // Because unbind nulls target, a second call throws instead of clearing the field again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
