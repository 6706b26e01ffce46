/*
 * Holds typed references to the item_image_decoration_effect layout: a RelativeLayout root with a
 * thumbnail SimpleDraweeView, a label TextView and a check ImageView. layoutEffectItem is exposed
 * as a second reference to the root. inflate creates the view and passes its root to bind, which
 * looks up each child by id and throws if any is absent.
 */
package jp.lanmezo.imagedecoration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

import jp.lanmezo.imagedecoration.R;

public final class ItemImageDecorationEffectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SimpleDraweeView ivThumbnailEffect;

  @NonNull
  public final RelativeLayout layoutEffectItem;

  @NonNull
  public final TextView tvEffectItem;

  @NonNull
  public final ImageView viewCheck;

  private ItemImageDecorationEffectBinding(@NonNull RelativeLayout rootView,
      @NonNull SimpleDraweeView ivThumbnailEffect, @NonNull RelativeLayout layoutEffectItem,
      @NonNull TextView tvEffectItem, @NonNull ImageView viewCheck) {
    this.rootView = rootView;
    this.ivThumbnailEffect = ivThumbnailEffect;
    this.layoutEffectItem = layoutEffectItem;
    this.tvEffectItem = tvEffectItem;
    this.viewCheck = viewCheck;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageDecorationEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageDecorationEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false, then adding manually, gives layout params from the
    // parent while still handing the layout root to bind. A true flag with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.item_image_decoration_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageDecorationEffectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // id is set before every lookup, so when a break jumps out it still names the view that was
      // not found.
      id = R.id.iv_thumbnail_effect;
      SimpleDraweeView ivThumbnailEffect = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnailEffect == null) {
        break missingId;
      }

      // This is the root itself, not a looked-up child, so it needs no null check and is the same
      // object getRoot() returns.
      RelativeLayout layoutEffectItem = (RelativeLayout) rootView;

      id = R.id.tv_effect_item;
      TextView tvEffectItem = ViewBindings.findChildViewById(rootView, id);
      if (tvEffectItem == null) {
        break missingId;
      }

      id = R.id.view_check;
      ImageView viewCheck = ViewBindings.findChildViewById(rootView, id);
      if (viewCheck == null) {
        break missingId;
      }

      // Both casts throw ClassCastException if the root is not a RelativeLayout.
      return new ItemImageDecorationEffectBinding((RelativeLayout) rootView, ivThumbnailEffect,
          layoutEffectItem, tvEffectItem, viewCheck);
    }
    // The failure is a NullPointerException whose message carries the full resource name of the
    // missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
