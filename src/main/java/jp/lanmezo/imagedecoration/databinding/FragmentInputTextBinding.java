/*
 * Holds typed references to the fragment_input_text layout: a RelativeLayout root with a next
 * button, a caption EditText, a line view and a toolbar. Both inflate overloads inflate the layout
 * and pass its root to bind. bind finds each child by id and builds the holder, or throws if any
 * child is absent.
 */
package jp.lanmezo.imagedecoration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.lanmezo.imagedecoration.R;

public final class FragmentInputTextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final EditText edtInputCaption;

  @NonNull
  public final View line;

  @NonNull
  public final Toolbar toolbar;

  private FragmentInputTextBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnNext,
      @NonNull EditText edtInputCaption, @NonNull View line, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.edtInputCaption = edtInputCaption;
    this.line = line;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInputTextBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no container supplies layout params and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInputTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view by hand does two things. The parent
    // still supplies layout params, and bind receives the layout root rather than the parent. A
    // true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_input_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInputTextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Children are checked in a fixed order. id always holds the id being looked up, so after a
      // break it names the first missing view.
      id = R.id.btn_next;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.edtInputCaption;
      EditText edtInputCaption = ViewBindings.findChildViewById(rootView, id);
      if (edtInputCaption == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a RelativeLayout.
      return new FragmentInputTextBinding((RelativeLayout) rootView, btnNext, edtInputCaption, line,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException whose message carries the full resource name of the
    // missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
