/*
 * Binds PrcmSelectPostImageOptionDialog's four view fields and its two image click handlers, and
 * clears all of them on unbind. The two clickable images are also kept here so that their
 * listeners can be removed. Clicks go through DebouncingOnClickListener, which ignores rapid
 * repeat taps.
 */
package jp.lanmezo.android.prcm.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class PrcmSelectPostImageOptionDialog_ViewBinding implements Unbinder {

  private PrcmSelectPostImageOptionDialog target;

  private View imgPostNormalView;

  private View imgPostEditView;

  @UiThread
  public PrcmSelectPostImageOptionDialog_ViewBinding(
      final PrcmSelectPostImageOptionDialog target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the field, where castView checks the view is an ImageView, and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.imgPostNormal, "field 'imgPostNormal' and method 'onClickPostNormal'");
    target.imgPostNormal = Utils.castView(view, R.id.imgPostNormal, "field 'imgPostNormal'", ImageView.class);
    imgPostNormalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPostNormal();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgPostEdit, "field 'imgPostEdit' and method 'onClickPostEdit'");
    target.imgPostEdit = Utils.castView(view, R.id.imgPostEdit, "field 'imgPostEdit'", ImageView.class);
    imgPostEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPostEdit();
      }
    });
    // Both layouts are bound as fields only, with no listener, so unbind just nulls them.
    target.postImageOptionLayout = Utils.castView(Utils.findRequiredView(source, R.id.postImageOptionLayout, "field 'postImageOptionLayout'"), R.id.postImageOptionLayout, "field 'postImageOptionLayout'", RelativeLayout.class);
    target.layout = Utils.castView(Utils.findRequiredView(source, R.id.layout, "field 'layout'"), R.id.layout, "field 'layout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the target's fields be cleared after this.target is nulled; a second
    // unbind throws.
    PrcmSelectPostImageOptionDialog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.imgPostNormal = null;
    target.imgPostEdit = null;
    target.postImageOptionLayout = null;
    target.layout = null;

    // Removing the listeners drops their reference to the dialog.
    imgPostNormalView.setOnClickListener(null);
    imgPostNormalView = null;
    imgPostEditView.setOnClickListener(null);
    imgPostEditView = null;
  }
}
