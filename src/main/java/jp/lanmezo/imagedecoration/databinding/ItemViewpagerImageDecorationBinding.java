/*
 * Gives typed access to the item_viewpager_image_decoration layout, a RelativeLayout root that
 * contains a SimpleDraweeView and a StickerView. The inflate overloads build the tree and delegate
 * to bind, which finds both children and builds the holder only once both are found. The holder's
 * fields are final and never null. Callers reach the two views directly through the binding, with
 * no further findViewById calls.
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
import jp.lanmezo.imagedecoration.view.StickerView;

public final class ItemViewpagerImageDecorationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SimpleDraweeView ivImageDecoration;

  @NonNull
  public final StickerView motionView;

  /**
   * Takes views that bind has already checked; it does no lookups of its own.
   */
  private ItemViewpagerImageDecorationBinding(@NonNull RelativeLayout rootView,
      @NonNull SimpleDraweeView ivImageDecoration, @NonNull StickerView motionView) {
    this.rootView = rootView;
    this.ivImageDecoration = ivImageDecoration;
    this.motionView = motionView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewpagerImageDecorationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemViewpagerImageDecorationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_viewpager_image_decoration, parent, false);
    // A true attachToParent with a null parent fails here at addView; with a non-null parent the
    // view is appended as its last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewpagerImageDecorationBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out with its id.
    int id;
    missingId: {
      id = R.id.iv_image_decoration;
      SimpleDraweeView ivImageDecoration = ViewBindings.findChildViewById(rootView, id);
      if (ivImageDecoration == null) {
        break missingId;
      }

      // id is reassigned before each lookup, so at the break it holds the id of the view just
      // found missing. For example, if the image is found but motionView is not, the message names
      // motionView.
      id = R.id.motionView;
      StickerView motionView = ViewBindings.findChildViewById(rootView, id);
      if (motionView == null) {
        break missingId;
      }

      // The root is cast without a check, so a tree whose root is not a RelativeLayout throws
      // ClassCastException here, after both children are found.
      return new ItemViewpagerImageDecorationBinding((RelativeLayout) rootView, ivImageDecoration,
          motionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
