/*
 * Binds NoImageSearchResultFragment's listView to the RecyclerView with id
 * related_word_recyler_view in the given root. It checks that the view exists and that it is a
 * RecyclerView. unbind clears the field and the stored target.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class NoImageSearchResultFragment_ViewBinding implements Unbinder {
  private NoImageSearchResultFragment target;

  @UiThread
  public NoImageSearchResultFragment_ViewBinding(NoImageSearchResultFragment target, View source) {
    this.target = target;

    target.listView = Utils.castView(Utils.findRequiredView(source, R.id.related_word_recyler_view, "field 'listView'"),
        R.id.related_word_recyler_view, "field 'listView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoImageSearchResultFragment target = this.target;
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
