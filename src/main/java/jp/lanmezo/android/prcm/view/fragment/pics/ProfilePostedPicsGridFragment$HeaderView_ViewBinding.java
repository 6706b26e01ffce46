/*
 * Binds the profile grid header's second type button to the header's onButton2Click through a
 * debounced click listener, on top of the views the parent binding sets up. Unbinding works only
 * once: a second call throws, and the first detaches the listener and then hands off to the
 * parent's unbind.
 */
package jp.lanmezo.android.prcm.view.fragment.pics;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.ListHeaderWithTypeSwitchAndCountView_ViewBinding;

public class ProfilePostedPicsGridFragment$HeaderView_ViewBinding extends ListHeaderWithTypeSwitchAndCountView_ViewBinding {
  private ProfilePostedPicsGridFragment.HeaderView target;

  private View _button_2;

  @UiThread
  public ProfilePostedPicsGridFragment$HeaderView_ViewBinding(ProfilePostedPicsGridFragment.HeaderView target) {
    this(target, target);
  }

  @UiThread
  public ProfilePostedPicsGridFragment$HeaderView_ViewBinding(final ProfilePostedPicsGridFragment.HeaderView target,
      View source) {
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.list_type_button_2, "method 'onButton2Click'");
    _button_2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButton2Click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the listener drops the anonymous listener's reference to the header, which was
    // captured in the constructor.
    _button_2.setOnClickListener(null);
    _button_2 = null;

    super.unbind();
  }
}
