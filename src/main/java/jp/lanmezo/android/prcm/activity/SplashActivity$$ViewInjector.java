package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;

/**
 * Binds progressText, progressBar and gmologo. findRequiredView fails if the splash layout lacks
 * any of these ids.
 */
public class SplashActivity$$ViewInjector<T extends SplashActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressText, "field 'progressText'");
    target.progressText = finder.castView(view, R.id.progressText, "field 'progressText'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.gmologo, "field 'gmologo'");
    target.gmologo = finder.castView(view, R.id.gmologo, "field 'gmologo'");
  }

  /**
   * Clears exactly the three fields set in inject.
   */
  @Override public void reset(T target) {
    target.progressText = null;
    target.progressBar = null;
    target.gmologo = null;
  }
}
