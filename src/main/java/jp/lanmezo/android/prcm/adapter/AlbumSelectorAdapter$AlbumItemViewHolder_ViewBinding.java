/*
 * Binds the two views of an album row holder by id and clears them again. The constructor looks up
 * the checkbox and the title text view in the inflated row and casts them, failing when an id is
 * missing or the view has the wrong type. unbind then nulls both fields and the target, so the
 * holder no longer references the row views.
 */
package jp.lanmezo.android.prcm.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class AlbumSelectorAdapter$AlbumItemViewHolder_ViewBinding implements Unbinder {
  private AlbumSelectorAdapter.AlbumItemViewHolder target;

  @UiThread
  public AlbumSelectorAdapter$AlbumItemViewHolder_ViewBinding(AlbumSelectorAdapter.AlbumItemViewHolder target,
      View source) {
    this.target = target;

    target.cbAlbum = (CheckBox) Utils.castView(Utils.findRequiredView(source, R.id.cb_album_select, "field 'cbAlbum'"), R.id.cb_album_select, "field 'cbAlbum'", CheckBox.class);
    target.tvAlbum = (TextView) Utils.castView(Utils.findRequiredView(source, R.id.tv_album, "field 'tvAlbum'"), R.id.tv_album, "field 'tvAlbum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumSelectorAdapter.AlbumItemViewHolder target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbAlbum = null;
    target.tvAlbum = null;
  }
}
