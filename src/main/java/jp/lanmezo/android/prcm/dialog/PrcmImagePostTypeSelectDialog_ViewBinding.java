/*
 * Connects four buttons in the dialog layout to PrcmImagePostTypeSelectDialog's click methods and
 * detaches them on unbind. Each button view is kept in a field so that unbind can clear its
 * listener. Clicks go through DebouncingOnClickListener, which ignores rapid repeat taps.
 */
package jp.lanmezo.android.prcm.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class PrcmImagePostTypeSelectDialog_ViewBinding implements Unbinder {

  private PrcmImagePostTypeSelectDialog target;

  private View closeButtonView;

  private View windowCloseButtonView;

  private View cameraButtonView;

  private View libraryButtonView;

  @UiThread
  public PrcmImagePostTypeSelectDialog_ViewBinding(final PrcmImagePostTypeSelectDialog target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the description string
    // names what the view was needed for in that error.
    view = Utils.findRequiredView(source, R.id.image_select_dialog_close_btn, "method 'onClickCloseButton'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCloseButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_window_close_btn, "method 'onClickWindowCloseButton'");
    windowCloseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickWindowCloseButton();
      }
    });
    // The camera and library buttons reach handlers that also notify the selection callback; the
    // two close buttons only dismiss.
    view = Utils.findRequiredView(source, R.id.image_post_intent_type_camera_btn, "method 'onClickCameraButton'");
    cameraButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCameraButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_post_intent_type_library_btn, "method 'onClickLibraryButton'");
    libraryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLibraryButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws because the first call nulls target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;

    // Removing each listener drops the anonymous listener's reference to the dialog.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    windowCloseButtonView.setOnClickListener(null);
    windowCloseButtonView = null;
    cameraButtonView.setOnClickListener(null);
    cameraButtonView = null;
    libraryButtonView.setOnClickListener(null);
    libraryButtonView = null;
  }
}
