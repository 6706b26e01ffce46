package jp.lanmezo.android.prcm.hometopics.view;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;

public class TabTrackView$$ViewInjector<T extends TabTrackView> implements ButterKnife.Injector<T> {
  /**
   * Both ids must exist in the inflated layout, or findRequiredView throws.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.track, "field 'mTrack'");
    target.mTrack = finder.castView(view, R.id.track, "field 'mTrack'");
    view = finder.findRequiredView(source, R.id.track_scroller, "field 'mTrackScroller'");
    target.mTrackScroller = finder.castView(view, R.id.track_scroller, "field 'mTrackScroller'");
  }

  /**
   * After this, setAdapter and setCurrentTab cannot run until inject runs again.
   */
  @Override public void reset(T target) {
    target.mTrack = null;
    target.mTrackScroller = null;
  }
}
