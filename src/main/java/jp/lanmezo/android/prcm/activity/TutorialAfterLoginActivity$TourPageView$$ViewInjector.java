package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;

/**
 * Binds imgIntro from the inflated page layout. It throws if content_image_view is missing, before
 * setInfo could use it.
 */
public class TutorialAfterLoginActivity$TourPageView$$ViewInjector<T extends jp.lanmezo.android.prcm.activity.TutorialAfterLoginActivity.TourPageView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_image_view, "field 'imgIntro'");
    target.imgIntro = finder.castView(view, R.id.content_image_view, "field 'imgIntro'");
  }

  @Override public void reset(T target) {
    target.imgIntro = null;
  }
}
