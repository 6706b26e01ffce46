/*
 * Holds a typed reference to the item_image_decoration_sticker layout: a RelativeLayout root whose
 * single required child is the SimpleDraweeView ivSticker. Both inflate overloads inflate the
 * layout and pass its root to bind, which finds that child or throws.
 */
package jp.lanmezo.imagedecoration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

import jp.lanmezo.imagedecoration.R;

public final class ItemImageDecorationStickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SimpleDraweeView ivSticker;

  private ItemImageDecorationStickerBinding(@NonNull RelativeLayout rootView,
      @NonNull SimpleDraweeView ivSticker) {
    this.rootView = rootView;
    this.ivSticker = ivSticker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageDecorationStickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageDecorationStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so bind gets the layout root. When attachToParent
    // is true it is added by hand, which throws if parent is null.
    View root = inflater.inflate(R.layout.item_image_decoration_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageDecorationStickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // With a single lookup, any missing-id failure here always names iv_sticker.
      id = R.id.iv_sticker;
      SimpleDraweeView ivSticker = ViewBindings.findChildViewById(rootView, id);
      if (ivSticker == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new ItemImageDecorationStickerBinding((RelativeLayout) rootView, ivSticker);
    }
    // The failure is a NullPointerException carrying the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
