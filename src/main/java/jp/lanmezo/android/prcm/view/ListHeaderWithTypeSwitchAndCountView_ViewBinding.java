package jp.lanmezo.android.prcm.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

/**
 * Fills the header's type button layout, both type buttons and the count views from the views found
 * by resource id inside the source view. The headers of the profile and My page lists extend it;
 * their bindings attach click handlers to the same two buttons under list_type_button_1/2, so the
 * buttons are found under those ids here too.
 */
public class ListHeaderWithTypeSwitchAndCountView_ViewBinding implements Unbinder {
  private ListHeaderWithTypeSwitchAndCountView target;

  @UiThread
  public ListHeaderWithTypeSwitchAndCountView_ViewBinding(ListHeaderWithTypeSwitchAndCountView target) {
    this(target, target);
  }

  @UiThread
  public ListHeaderWithTypeSwitchAndCountView_ViewBinding(ListHeaderWithTypeSwitchAndCountView target, View source) {
    this.target = target;

    target.listTypeButtonLayout = Utils.findRequiredViewAsType(source, R.id.listTypeButtonLayout, "field 'listTypeButtonLayout'", LinearLayout.class);
    target.typeButton1 = Utils.findRequiredViewAsType(source, R.id.list_type_button_1, "field 'typeButton1'", TextView.class);
    target.typeButton2 = Utils.findRequiredViewAsType(source, R.id.list_type_button_2, "field 'typeButton2'", TextView.class);
    target.countLabel = Utils.findRequiredViewAsType(source, R.id.countLabel, "field 'countLabel'", TextView.class);
    target.countText = Utils.findRequiredViewAsType(source, R.id.countText, "field 'countText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListHeaderWithTypeSwitchAndCountView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listTypeButtonLayout = null;
    target.typeButton1 = null;
    target.typeButton2 = null;
    target.countLabel = null;
    target.countText = null;
  }
}
