/*
 * Holds typed references to the item_image_decoration_text layout: a LinearLayout root with a font
 * thumbnail SimpleDraweeView, a state ImageView and a preview TextView. layoutTextItem is a second
 * reference to the root. inflate creates the view and passes its root to bind, which finds each
 * child by id and throws when one is absent.
 */
package jp.lanmezo.imagedecoration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

import jp.lanmezo.imagedecoration.R;

public final class ItemImageDecorationTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleDraweeView ivFontThumbnail;

  @NonNull
  public final ImageView ivState;

  @NonNull
  public final LinearLayout layoutTextItem;

  @NonNull
  public final TextView tvPreview;

  private ItemImageDecorationTextBinding(@NonNull LinearLayout rootView,
      @NonNull SimpleDraweeView ivFontThumbnail, @NonNull ImageView ivState,
      @NonNull LinearLayout layoutTextItem, @NonNull TextView tvPreview) {
    this.rootView = rootView;
    this.ivFontThumbnail = ivFontThumbnail;
    this.ivState = ivState;
    this.layoutTextItem = layoutTextItem;
    this.tvPreview = tvPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageDecorationTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageDecorationTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the parent supplies layout params and bind gets
    // the layout root. addView then runs only on request and throws if parent is null.
    View root = inflater.inflate(R.layout.item_image_decoration_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageDecorationTextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // id is assigned before each lookup, so a break leaves it naming the first view that was not
      // found.
      id = R.id.ivFontThumbnail;
      SimpleDraweeView ivFontThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivFontThumbnail == null) {
        break missingId;
      }

      id = R.id.ivState;
      ImageView ivState = ViewBindings.findChildViewById(rootView, id);
      if (ivState == null) {
        break missingId;
      }

      // This is the root itself rather than a looked-up child, so it needs no null check and is
      // the same object getRoot() returns.
      LinearLayout layoutTextItem = (LinearLayout) rootView;

      id = R.id.tv_preview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      // The root here is cast to LinearLayout, unlike the RelativeLayout roots of the other item
      // bindings. Any other root type throws ClassCastException.
      return new ItemImageDecorationTextBinding((LinearLayout) rootView, ivFontThumbnail, ivState,
          layoutTextItem, tvPreview);
    }
    // The failure is a NullPointerException carrying the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
