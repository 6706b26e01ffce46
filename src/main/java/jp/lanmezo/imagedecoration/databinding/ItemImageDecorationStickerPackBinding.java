/*
 * Holds typed references to the item_image_decoration_sticker_pack layout: a RelativeLayout root
 * with a downloaded-marker ImageView, a pack thumbnail SimpleDraweeView and a download
 * ProgressBar. layoutItemPack is a second reference to the root. inflate builds the view and hands
 * its root to bind, which resolves each child by id and throws on the first one missing.
 */
package jp.lanmezo.imagedecoration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

import jp.lanmezo.imagedecoration.R;

public final class ItemImageDecorationStickerPackBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivDownloaded;

  @NonNull
  public final SimpleDraweeView ivPackThumbnail;

  @NonNull
  public final RelativeLayout layoutItemPack;

  @NonNull
  public final ProgressBar pbDownload;

  private ItemImageDecorationStickerPackBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivDownloaded, @NonNull SimpleDraweeView ivPackThumbnail,
      @NonNull RelativeLayout layoutItemPack, @NonNull ProgressBar pbDownload) {
    this.rootView = rootView;
    this.ivDownloaded = ivDownloaded;
    this.ivPackThumbnail = ivPackThumbnail;
    this.layoutItemPack = layoutItemPack;
    this.pbDownload = pbDownload;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageDecorationStickerPackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageDecorationStickerPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the parent's layout params but returns the layout
    // root for bind. Manual addView attaches it only on request and throws if parent is null.
    View root = inflater.inflate(R.layout.item_image_decoration_sticker_pack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageDecorationStickerPackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups follow a fixed order, with id set before each one, so after a break id identifies
      // the first absent view.
      id = R.id.iv_downloaded;
      ImageView ivDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (ivDownloaded == null) {
        break missingId;
      }

      id = R.id.iv_pack_thumbnail;
      SimpleDraweeView ivPackThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivPackThumbnail == null) {
        break missingId;
      }

      // This is the root view itself rather than a child lookup, so no null check applies and it
      // is the same object getRoot() returns.
      RelativeLayout layoutItemPack = (RelativeLayout) rootView;

      id = R.id.pb_download;
      ProgressBar pbDownload = ViewBindings.findChildViewById(rootView, id);
      if (pbDownload == null) {
        break missingId;
      }

      // Both casts throw ClassCastException if the root is not a RelativeLayout.
      return new ItemImageDecorationStickerPackBinding((RelativeLayout) rootView, ivDownloaded,
          ivPackThumbnail, layoutItemPack, pbDownload);
    }
    // The failure is a NullPointerException whose message is the full resource name of the missing
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
