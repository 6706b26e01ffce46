/*
 * Holds typed references to the fragment_recycler_view layout: a RelativeLayout root holding an
 * included next-item layout, a loading ProgressBar, a RecyclerView and a toolbar. inflate produces
 * the root and hands it to bind. bind resolves each child by id, wraps the included layout in an
 * ItemNextLayoutBinding, and throws on the first id it cannot find.
 */
package jp.lanmezo.imagedecoration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.lanmezo.imagedecoration.R;

public final class FragmentRecyclerViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ItemNextLayoutBinding itemNextLayout;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private FragmentRecyclerViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ItemNextLayoutBinding itemNextLayout, @NonNull ProgressBar loadingProgress,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.itemNextLayout = itemNextLayout;
    this.loadingProgress = loadingProgress;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against the parent for layout params but not attached, then added by
    // hand only when asked. This way bind always gets the layout root. A true flag with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecyclerViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups run in a fixed order, and id is set before each one, so a break leaves id naming
      // the first absent view.
      id = R.id.item_next_layout;
      View itemNextLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemNextLayout == null) {
        break missingId;
      }
      // The included layout is bound as soon as it is found, before the remaining lookups. Only
      // the null checks here lead to the missingId block, so anything thrown by this bind passes
      // through unchanged.
      ItemNextLayoutBinding binding_itemNextLayout = ItemNextLayoutBinding.bind(itemNextLayout);

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new FragmentRecyclerViewBinding((RelativeLayout) rootView, binding_itemNextLayout,
          loadingProgress, recyclerView, toolbar);
    }
    // The resource name of the first missing id becomes the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
