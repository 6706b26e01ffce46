/*
 * Binds the decoration screen layout, layout_decoration_view, into one holder with sixteen
 * looked-up child views plus the root. inflate creates the tree from the resource and calls bind.
 * bind walks the expected ids in a fixed order and stops at the first one absent from the tree,
 * throwing a NullPointerException that names it. Only when all sixteen are present does it build
 * the holder. The fields are final and set once in the constructor, so the binding does not follow
 * views added to or replaced in the tree afterwards.
 */
package jp.lanmezo.imagedecoration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import jp.lanmezo.imagedecoration.R;
import jp.lanmezo.imagedecoration.view.StickerView;
import jp.lanmezo.imagedecoration.view.TabDecorationView;

public final class LayoutDecorationViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnSaveImage;

  /**
   * container holds the same object as rootView rather than a separate child; bind sets it by
   * casting the root.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final SimpleDraweeView ivImageDecoration;

  @NonNull
  public final SimpleDraweeView ivImageNormal;

  @NonNull
  public final ImageView ivRedo;

  @NonNull
  public final ImageView ivUndo;

  @NonNull
  public final LinearLayout layoutContainer;

  @NonNull
  public final LinearLayout layoutUndoRedo;

  /**
   * line is typed only as View, so bind accepts a view of any class that carries that id.
   */
  @NonNull
  public final View line;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final StickerView motionView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView recyclerViewStickerPack;

  @NonNull
  public final SeekBar sbDegree;

  @NonNull
  public final TabDecorationView tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager vpImageDecoration;

  /**
   * Parameter order matches the single call in bind. Several parameters share a type: two
   * SimpleDraweeViews, two ImageViews, two LinearLayouts, two RecyclerViews and three
   * RelativeLayouts. Swapping two of the same type there would still compile and would silently
   * bind the wrong widgets.
   */
  private LayoutDecorationViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView btnSaveImage, @NonNull RelativeLayout container,
      @NonNull SimpleDraweeView ivImageDecoration, @NonNull SimpleDraweeView ivImageNormal,
      @NonNull ImageView ivRedo, @NonNull ImageView ivUndo, @NonNull LinearLayout layoutContainer,
      @NonNull LinearLayout layoutUndoRedo, @NonNull View line,
      @NonNull RelativeLayout loadingLayout, @NonNull StickerView motionView,
      @NonNull RecyclerView recyclerView, @NonNull RecyclerView recyclerViewStickerPack,
      @NonNull SeekBar sbDegree, @NonNull TabDecorationView tabLayout, @NonNull Toolbar toolbar,
      @NonNull ViewPager vpImageDecoration) {
    this.rootView = rootView;
    this.btnSaveImage = btnSaveImage;
    this.container = container;
    this.ivImageDecoration = ivImageDecoration;
    this.ivImageNormal = ivImageNormal;
    this.ivRedo = ivRedo;
    this.ivUndo = ivUndo;
    this.layoutContainer = layoutContainer;
    this.layoutUndoRedo = layoutUndoRedo;
    this.line = line;
    this.loadingLayout = loadingLayout;
    this.motionView = motionView;
    this.recyclerView = recyclerView;
    this.recyclerViewStickerPack = recyclerViewStickerPack;
    this.sbDegree = sbDegree;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.vpImageDecoration = vpImageDecoration;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDecorationViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent supplies layout parameters and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDecorationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // At this point a given parent only supplies layout parameters for the root. The tree is added
    // to it afterwards, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_decoration_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDecorationViewBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out with its id.
    int id;
    missingId: {
      id = R.id.btn_save_image;
      // The lookup takes the target type on trust. A view with the right id but an incompatible
      // class fails with ClassCastException at the assignment, not with the missing-view
      // exception.
      TextView btnSaveImage = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveImage == null) {
        break missingId;
      }

      // container is the root itself cast rather than looked up, because findChildViewById
      // searches only beneath rootView. A root that is not a RelativeLayout throws
      // ClassCastException here, before the remaining lookups run.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.iv_image_decoration;
      SimpleDraweeView ivImageDecoration = ViewBindings.findChildViewById(rootView, id);
      if (ivImageDecoration == null) {
        break missingId;
      }

      id = R.id.iv_image_normal;
      SimpleDraweeView ivImageNormal = ViewBindings.findChildViewById(rootView, id);
      if (ivImageNormal == null) {
        break missingId;
      }

      id = R.id.iv_redo;
      ImageView ivRedo = ViewBindings.findChildViewById(rootView, id);
      if (ivRedo == null) {
        break missingId;
      }

      id = R.id.iv_undo;
      ImageView ivUndo = ViewBindings.findChildViewById(rootView, id);
      if (ivUndo == null) {
        break missingId;
      }

      id = R.id.layout_container;
      LinearLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.layout_undo_redo;
      LinearLayout layoutUndoRedo = ViewBindings.findChildViewById(rootView, id);
      if (layoutUndoRedo == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      RelativeLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      // Lookups run in this fixed order and stop at the first null, so when several views are
      // missing the exception names only the earliest. For example, with both motionView and
      // toolbar absent, it names motionView.
      id = R.id.motionView;
      StickerView motionView = ViewBindings.findChildViewById(rootView, id);
      if (motionView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.recycler_view_sticker_pack;
      RecyclerView recyclerViewStickerPack = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewStickerPack == null) {
        break missingId;
      }

      id = R.id.sb_degree;
      SeekBar sbDegree = ViewBindings.findChildViewById(rootView, id);
      if (sbDegree == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabDecorationView tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vp_image_decoration;
      ViewPager vpImageDecoration = ViewBindings.findChildViewById(rootView, id);
      if (vpImageDecoration == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups returned views, so every field of the holder is
      // set.
      return new LayoutDecorationViewBinding((RelativeLayout) rootView, btnSaveImage, container,
          ivImageDecoration, ivImageNormal, ivRedo, ivUndo, layoutContainer, layoutUndoRedo, line,
          loadingLayout, motionView, recyclerView, recyclerViewStickerPack, sbDegree, tabLayout,
          toolbar, vpImageDecoration);
    }
    // id still holds the id from the failed lookup, and getResourceName turns it into a name such
    // as jp.lanmezo.imagedecoration:id/iv_undo for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
