/*
 * Binds the views of the item_next_layout resource to typed fields. inflate turns the layout into
 * a view tree, adds it to a parent if asked, and hands the root to bind. bind looks up the one
 * child button and wraps it with the root in an immutable holder. bind is the only place that
 * checks the tree, so a layout without the btnNext child fails there, with a NullPointerException
 * naming that id, rather than later when the button is used.
 */
package jp.lanmezo.imagedecoration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.lanmezo.imagedecoration.R;

public final class ItemNextLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final RelativeLayout layoutNext;

  /**
   * Private, so instances come only from bind, which has already checked that every view is
   * present.
   */
  private ItemNextLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button btnNext,
      @NonNull RelativeLayout layoutNext) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.layoutNext = layoutNext;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false, so the parent only supplies layout parameters; adding
    // happens next, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_next_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNextLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      // layoutNext is not looked up: it is the root itself cast, so it and getRoot() return the
      // same object, and a root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout layoutNext = (RelativeLayout) rootView;

      return new ItemNextLayoutBinding((RelativeLayout) rootView, btnNext, layoutNext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
