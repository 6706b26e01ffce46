/*
 * Wires a debounced click handler for the album list header. After the parent binding has set up
 * the shared header views, it finds the required view list_type_button_1 in the source view and
 * forwards its clicks to the header's onButton2Click. unbind may run only once: it detaches the
 * listener, drops both references, then lets the parent clear its own bindings.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.ListHeaderWithTypeSwitchAndCountView_ViewBinding;

public class ProfileAlbumListFragment$HeaderView_ViewBinding extends ListHeaderWithTypeSwitchAndCountView_ViewBinding {
  private ProfileAlbumListFragment.HeaderView target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was set on.
   */
  private View view7f0a026d;

  @UiThread
  public ProfileAlbumListFragment$HeaderView_ViewBinding(ProfileAlbumListFragment.HeaderView target) {
    this(target, target);
  }

  @UiThread
  public ProfileAlbumListFragment$HeaderView_ViewBinding(final ProfileAlbumListFragment.HeaderView target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.list_type_button_1, "method 'onButton2Click'");
    view7f0a026d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButton2Click(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call fails here, because the first call set target to null.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view7f0a026d.setOnClickListener(null);
    view7f0a026d = null;

    super.unbind();
  }
}
