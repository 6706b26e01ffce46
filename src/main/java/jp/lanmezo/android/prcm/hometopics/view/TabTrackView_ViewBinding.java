/*
 * Binds a TabTrackView's LinearLayout track and its horizontal scroller, both found by id in
 * source, to the view's fields. unbind sets both fields and this binding's target back to null.
 */
package jp.lanmezo.android.prcm.hometopics.view;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TabTrackView_ViewBinding<T extends TabTrackView> implements Unbinder {
  private T target;

  public TabTrackView_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    // A missing id or a view of the wrong type fails here, and the error names the field.
    view = Utils.findRequiredView(source, R.id.track, "field 'mTrack'");
    target.mTrack = Utils.castView(view, R.id.track, "field 'mTrack'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.track_scroller, "field 'mTrackScroller'");
    target.mTrackScroller = Utils.castView(view, R.id.track_scroller, "field 'mTrackScroller'", HorizontalScrollView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    this.target = null;
    target.mTrack = null;
    target.mTrackScroller = null;
  }
}
