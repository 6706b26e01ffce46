/*
 * Fills MyCollectionArrangementActivity's selectedMycolleTitle field with the TextView that has id
 * selected_mycolle_title, and sets it back to null on unbind. unbind works only once per binding.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class MyCollectionArrangementActivity_ViewBinding implements Unbinder {
  private MyCollectionArrangementActivity target;

  @UiThread
  public MyCollectionArrangementActivity_ViewBinding(MyCollectionArrangementActivity target) {
    // Searches the window's decor view, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyCollectionArrangementActivity_ViewBinding(MyCollectionArrangementActivity target, View source) {
    this.target = target;

    target.selectedMycolleTitle = Utils.castView(Utils.findRequiredView(source, R.id.selected_mycolle_title, "field 'selectedMycolleTitle'"), R.id.selected_mycolle_title, "field 'selectedMycolleTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCollectionArrangementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated unbind throws at the null check above.
    this.target = null;

    target.selectedMycolleTitle = null;
  }
}
