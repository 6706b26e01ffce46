/*
 * Fills FlickPictureView's progressBar and imageView fields by finding the required child views by
 * id and casting them; the description strings are used when a view is missing or has the wrong
 * type. unbind nulls both fields and works once, and a second call throws IllegalStateException.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import jp.lanmezo.android.prcm.R;

public class FlickPictureView_ViewBinding implements Unbinder {
  private FlickPictureView target;

  @UiThread
  public FlickPictureView_ViewBinding(FlickPictureView target) {
    // With a single argument the target view is also the root searched for its children.
    this(target, target);
  }

  @UiThread
  public FlickPictureView_ViewBinding(FlickPictureView target, View source) {
    this.target = target;

    target.progressBar = Utils.castView(Utils.findRequiredView(source, R.id.flick_picture_progress, "field 'progressBar'"), R.id.flick_picture_progress, "field 'progressBar'", ProgressBar.class);
    target.imageView = Utils.castView(Utils.findRequiredView(source, R.id.flick_picture_img, "field 'imageView'"), R.id.flick_picture_img, "field 'imageView'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper public void unbind() {
    FlickPictureView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.imageView = null;
  }
}
