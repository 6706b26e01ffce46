/*
 * Finds the splash screen's progress text, progress bar and logo layout in the source view and
 * assigns them to the activity's fields; unbind sets them back to null. Construction must happen
 * after the layout is in place and before the activity reads those fields.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

/**
 * Binds progressText, progressBar and gmologo. findRequiredView fails if the splash layout lacks
 * any of these ids.
 */
public class SplashActivity_ViewBinding<T extends SplashActivity> implements Unbinder {
  private T target;

  /**
   * castView checks each found view against its field's type and throws instead of assigning a
   * mismatched view.
   */
  public SplashActivity_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.progressText, "field 'progressText'");
    target.progressText = Utils.castView(view, R.id.progressText, "field 'progressText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = Utils.castView(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.gmologo, "field 'gmologo'");
    target.gmologo = Utils.castView(view, R.id.gmologo, "field 'gmologo'", LinearLayout.class);
  }

  /**
   * Clears exactly the three fields set in inject.
   */
  @Override public void unbind() {
    // The target reference is dropped first, and the local copy still lets the three fields be
    // cleared.
    T target = this.target;
    this.target = null;
    target.progressText = null;
    target.progressBar = null;
    target.gmologo = null;
  }
}
