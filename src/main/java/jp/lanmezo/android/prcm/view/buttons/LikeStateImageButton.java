/*
 * A like toggle for the picture shown by the host activity, which must implement
 * PrcmPicActivityInterface. performClick first checks login by casting the context to
 * PrcmActivityMainV2. It then refuses blocked profiles and flips the button between done and not
 * done before the request runs. Next it asks the current PictureDetailResult to change its liked
 * flag. PictureLikeCallback resets the button when that request fails.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.UserRecommendGridModalActivity;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmPicActivityInterface;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.Log;

public class LikeStateImageButton extends PrcmStateImageButton {
    private PrcmPicActivityInterface activity;
    private String currentID;
    private PrcmActivityLauncher launcher;

    /**
     * On failure the button goes to not done when previousIsLiked is true and to done when it is
     * false.
     */
    public class PictureLikeCallback implements PictureDetailResult.LikeCallback {
        @Override // jp.lanmezo.android.prcm.api.data.PictureDetailResult.LikeCallback
        public void onException(boolean previousIsLiked, boolean isApiAccessKeyNeed, Exception e) {
            // A missing access key shows the tutorial (only when previousIsLiked is true) and
            // suppresses the error dialog. Any other failure shows the error dialog.
            if (previousIsLiked && isApiAccessKeyNeed) {
                LikeStateImageButton.this.showLikeTutorialModal();
            }
            if (!isApiAccessKeyNeed) {
                LikeStateImageButton.this.activity.showErrorAlertDialog(e);
            }
            if (previousIsLiked) {
                LikeStateImageButton.this.setStateNotDone();
            } else {
                LikeStateImageButton.this.setStateDone();
            }
        }
    }

    public LikeStateImageButton(Context context) {
        super(context);
        initialize();
    }

    public LikeStateImageButton(Context context, AttributeSet attr) {
        super(context, attr);
        initialize();
    }

    public LikeStateImageButton(Context context, AttributeSet attr, int defaultStyle) {
        super(context, attr, defaultStyle);
        initialize();
    }

    /**
     * In the layout editor no host is needed. Otherwise a context that does not implement the
     * interface fails fast with IllegalStateException.
     */
    private void initialize() {
        if (!isInEditMode()) {
            if (!(getContext() instanceof PrcmPicActivityInterface)) {
                throw new IllegalStateException();
            }
            this.activity = (PrcmPicActivityInterface) getContext();
        }
        this.launcher = new PrcmActivityLauncher(getContext());
        setStateNotDone();
    }

    private void showLikeTutorialModal() {
        // The argument 4 is passed as given. The modal fades in while the current screen stays
        // fixed.
        Intent intent = this.launcher.getTutorialLikeModalActivityIntent(4);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.fadein, R.anim.fixed);
    }

    @Override // android.view.View
    public boolean performClick() {
        PictureDetailResult currentPic;
        // A logged-out user gets the tutorial and the button state does not change.
        if (!((PrcmActivityMainV2) getContext()).getContext().isLoggedIn()) {
            showLikeTutorialModal();
            return super.performClick();
        }
        try {
            // If the current picture cannot be read, the click is passed on and nothing changes.
            currentPic = this.activity.getCurrentPic();
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            return super.performClick();
        }
        // A blocked profile shows an alert and returns true without super.performClick, so no
        // click listener runs. An error while reading the profile is only logged, and the like
        // goes ahead.
        try {
            ProfileApiResult profileApiResult = currentPic.getProfile();
            if (profileApiResult != null) {
                ProfileApiResult.Flags flags = profileApiResult.getFlags();
                if (flags != null && flags.isBlocked()) {
                    this.activity.showAlertDialog("この画像にいいね！ができませんでした。");
                    return true;
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        if (isStateProgress()) {
            return super.performClick();
        }
        // The state flips before the request so the button responds at once. The like is also
        // counted, and recommended users may be shown.
        if (isStateNotDone()) {
            setStateDone();
            currentPic.changeLikedFlagWithPlace(getContext(), PictureDetailResult.LikePlaceImageDetail, true, new PictureLikeCallback());
            Preferences.incrementLikeCount(getContext());
            UserRecommendGridModalActivity.showIfNeeded(this.activity.getPrcmContext(), currentPic);
            return super.performClick();
        } else if (!isStateDone()) {
            return super.performClick();
        } else {
            // Unliking flips the button back and sends false. The like count is not decremented.
            setStateNotDone();
            currentPic.changeLikedFlagWithPlace(getContext(), PictureDetailResult.LikePlaceImageDetail, false, new PictureLikeCallback());
            return super.performClick();
        }
    }

    public void setCurrentPictureID(String id) {
        this.currentID = id;
    }
}
