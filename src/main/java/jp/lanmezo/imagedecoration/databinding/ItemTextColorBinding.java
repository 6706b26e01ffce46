/*
 * Wraps the item_text_color layout, whose RelativeLayout root holds one StrokeTextView, in a typed
 * holder. Both inflate overloads inflate the resource and pass its root to bind. bind can also be
 * called on a tree inflated elsewhere, and it checks for the tvColor child before building the
 * holder.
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

import jp.lanmezo.imagedecoration.R;
import jp.lanmezo.imagedecoration.view.StrokeTextView;

public final class ItemTextColorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final StrokeTextView tvColor;

  private ItemTextColorBinding(@NonNull RelativeLayout rootView, @NonNull StrokeTextView tvColor) {
    this.rootView = rootView;
    this.tvColor = tvColor;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextColorBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent, so the root gets no layout parameters from a parent
    // and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_text_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextColorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvColor;
      // findChildViewById searches beneath rootView, not rootView itself, and yields null when no
      // such id is found, which leads to the exception below.
      StrokeTextView tvColor = ViewBindings.findChildViewById(rootView, id);
      if (tvColor == null) {
        break missingId;
      }

      return new ItemTextColorBinding((RelativeLayout) rootView, tvColor);
    }
    // getResourceName gives the full name, such as jp.lanmezo.imagedecoration:id/tvColor, so the
    // message names the missing layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
