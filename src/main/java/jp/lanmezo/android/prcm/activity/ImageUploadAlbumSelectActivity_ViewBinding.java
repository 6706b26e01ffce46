/*
 * Looks up the album selector's recycler view under a source view, stores it in the activity's
 * field, and clears that field again on unbind.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class ImageUploadAlbumSelectActivity_ViewBinding implements Unbinder {
  private ImageUploadAlbumSelectActivity target;

  @UiThread
  public ImageUploadAlbumSelectActivity_ViewBinding(ImageUploadAlbumSelectActivity target) {
    // Uses the window's decor view as the root for the lookup, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageUploadAlbumSelectActivity_ViewBinding(ImageUploadAlbumSelectActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.castView(Utils.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageUploadAlbumSelectActivity target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
