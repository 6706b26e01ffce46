/*
 * Connects the two button fields of PrcmFlickActivityV2 to views found by id, and disconnects them
 * again. A binder is created with the activity and looks up both views at once. Its unbind method
 * then nulls both fields and its own target, so a second unbind throws.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.buttons.DownloadImageButton;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;

public class PrcmFlickActivityV2_ViewBinding implements Unbinder {
  private PrcmFlickActivityV2 target;

  @UiThread
  public PrcmFlickActivityV2_ViewBinding(PrcmFlickActivityV2 target) {
    // Searches the whole window decor view, so the activity's content must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrcmFlickActivityV2_ViewBinding(PrcmFlickActivityV2 target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent, and castView throws when the view is not the
    // declared button type.
    target.downloadImageButton = Utils.castView(Utils.findRequiredView(source, R.id.download_btn, "field 'downloadImageButton'"), R.id.download_btn, "field 'downloadImageButton'", DownloadImageButton.class);
    target.flickFollowBtn = Utils.castView(Utils.findRequiredView(source, R.id.flick_follow_btn, "field 'flickFollowBtn'"), R.id.flick_follow_btn, "field 'flickFollowBtn'", UserFollowStateImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrcmFlickActivityV2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.downloadImageButton = null;
    target.flickFollowBtn = null;
  }
}
