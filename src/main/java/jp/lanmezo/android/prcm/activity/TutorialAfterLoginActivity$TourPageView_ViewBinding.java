/*
 * Binds the single ImageView (id content_image_view) of a tutorial tour page to the TourPageView's
 * imgIntro field. unbind nulls that field and lets go of the page.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TutorialAfterLoginActivity$TourPageView_ViewBinding<T extends jp.lanmezo.android.prcm.activity.TutorialAfterLoginActivity.TourPageView> implements Unbinder {
  private T target;

  public TutorialAfterLoginActivity$TourPageView_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    // This throws at bind time if the page layout has no content_image_view or if that view is not
    // an ImageView.
    view = Utils.findRequiredView(source, R.id.content_image_view, "field 'imgIntro'");
    target.imgIntro = Utils.castView(view, R.id.content_image_view, "field 'imgIntro'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    this.target = null;
    target.imgIntro = null;
  }
}
