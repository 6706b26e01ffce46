/*
 * A like toggle for the picture currently shown by its host activity. onButtonClick checks login
 * and blocked profiles, then updates the view at once through setUpView. It sends the change
 * through changeLikedFlagWithPlace, with a place code chosen from the activity type.
 * PictureLikeCallback reverts the view when the request fails. initialize inflates the layout and
 * setup binds the views, stores the host and loads the animations, so an override of initialize
 * must still call setup.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.AlbumPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.FavoritePicsFlickActivity;
import jp.lanmezo.android.prcm.activity.MyCollectionPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.SearchPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.TalkPostedPicSingleFlickActivity;
import jp.lanmezo.android.prcm.activity.UserPostedPicsFlickActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.UserRecommendGridModalActivity;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmPicActivityInterface;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.Log;

public class LikeButtonView extends RelativeLayout {

    /**
     * Host activity from setup; null in edit mode, where getLikePlace falls back to the default
     * place.
     */
    private PrcmPicActivityInterface activity;
    private String currentID;
    @BindView(R.id.layout_good)
    RelativeLayout layoutGood;
    @BindView(R.id.iv_good)
    ImageView ivGood;
    @BindView(R.id.tv_good)
    TextView tvGood;

    /**
     * None and Liked swap on each tap; a tap while Loading sends no request.
     */
    private ButtonState state;
    private PrcmActivityLauncher launcher;
    private View.OnClickListener onPostExecuteClickListener = null;

    private Animation likePulse;
    private Animation likePulseContent;

    public enum ButtonState {
        None, Loading, Liked
    };

    public LikeButtonView(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public LikeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public LikeButtonView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initialize(context, attrs, style);
    }

    /**
     * Returns the place code of the first matching activity type, or LikePlaceImageFlick when
     * nothing matches or the activity is null.
     */
    private int getLikePlace() {
        if(activity != null) {
            if (activity instanceof SearchPicsFlickActivity) {
                return PictureDetailResult.LikePlaceImageFlickGridSearch;
            }
            if (activity instanceof UserPostedPicsFlickActivity) {
                return PictureDetailResult.LikePlaceImageFlickProfPostImg;
            }
            if (activity instanceof MyCollectionPicsFlickActivity) {
                return PictureDetailResult.LikePlaceImageFlickProfMycolle;
            }
            if (activity instanceof FavoritePicsFlickActivity) {
                return PictureDetailResult.LikePlaceImageFlickTimeline;
            }
            if (activity instanceof TalkPostedPicSingleFlickActivity) {
                return PictureDetailResult.LikePlaceImageFlickTalkContent;
            }
            if (activity instanceof AlbumPicsFlickActivity) {
                return PictureDetailResult.LikePlaceImageFlickAlbumDetail;
            }
        }
        return PictureDetailResult.LikePlaceImageFlick;
    }

    private void showLikeTutorialModal() {
        final Intent intent = launcher.getTutorialLikeModalActivityIntent(3);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fadein, R.anim.fixed);
    }

    /**
     * Called from every constructor, so an override runs before any subclass fields are
     * initialized.
     */
    public void initialize(Context context, AttributeSet attrs, int style){
        inflate(getContext(), R.layout.layout_like_button_view, this);
        setup();
    }

    /**
     * With no ids given, ButterKnife binds this to the view itself. The context must be a
     * PrcmActivityMainV2 for the cast below. Guests get the like tutorial modal and nothing is
     * sent.
     */
    @OnClick
    public void onButtonClick() {
        PrcmActivityMainV2 mainActivity = (PrcmActivityMainV2) getContext();
        final PrcmContextWrapper context = mainActivity.getPrcmContext();
        if (!context.isLoggedIn()) {
            showLikeTutorialModal();
            return;
        }
        final PictureDetailResult pic;
        try {
            // If the current picture can't be read, the error is logged and the tap does nothing
            // further.
            pic = activity.getCurrentPic();
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            return;
        }

        //ブロックユーザーのチェック
        try {
            // A blocked flag shows an alert and stops the tap; any exception thrown during this
            // check is logged and the like goes ahead.
            final ProfileApiResult profile = pic.getProfile();
            if (profile != null) {
                ProfileApiResult.Flags flags = profile.getFlags();
                if ((flags != null) && flags.isBlocked()) {
                    activity.showAlertDialog("この画像にいいね！ができませんでした。");
                    return;
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        boolean targetState = false;

        // A tap while Loading sends nothing, but it still plays the animation below.
        if(ButtonState.Loading == state) {
            targetState = true;
        }else if(ButtonState.None == state) {
            targetState = true;
            // The view switches before the request completes; PictureLikeCallback reverts it on
            // failure.
            setUpView(ButtonState.Liked);
            pic.changeLikedFlagWithPlace(getContext(), getLikePlace(), targetState, new PictureLikeCallback());
            //いいね回数を増やす
            Preferences.incrementLikeCount(getContext());

            // Only a new like counts toward the stored like count and may show the recommendation
            // modal.
            UserRecommendGridModalActivity.showIfNeeded(activity.getPrcmContext(), pic);
        }else if(ButtonState.Liked == state){
            targetState = false;
            setUpView(ButtonState.None);
            pic.changeLikedFlagWithPlace(getContext(), getLikePlace(), targetState, new PictureLikeCallback());
        }

        // アニメーション開始
        startLikePulseAnimation();

        // The whole view pulses on every tap; the icon pulses as well, except in
        // FlickLikeButtonView.
        if(!(this instanceof FlickLikeButtonView)) {
            ivGood.startAnimation(likePulseContent);
        }
    }

    public void setCurrentPictureID(String currentId) {
        this.currentID = currentId;
    }

    public void setOnPostExecuteClickListener(View.OnClickListener listener) {
        this.onPostExecuteClickListener = listener;
    }

    /**
     * Stores the state and marks the layout, text and icon as selected only when Liked, so their
     * selectors show the liked look; the text is also bold only then.
     */
    public void setUpView(ButtonState state) {
        this.state = state;
        layoutGood.setSelected(state == ButtonState.Liked);
        if(tvGood != null) {
            tvGood.setSelected(state == ButtonState.Liked);
            if(state == ButtonState.Liked) {
                tvGood.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                tvGood.setTypeface(Typeface.DEFAULT);
            }
        }
        ivGood.setSelected(state == ButtonState.Liked);
    }

    /**
     * Outside edit mode the context must implement PrcmPicActivityInterface, or
     * IllegalStateException is thrown. Views are bound here, so ivGood and the others are null
     * before this runs.
     */
    public void setup() {
        if (!isInEditMode() && !(getContext() instanceof PrcmPicActivityInterface)){
            throw new IllegalStateException();
        }
        if(!isInEditMode()){
            activity = (PrcmPicActivityInterface) getContext();
        }
        ButterKnife.bind(this, this);
        launcher = new PrcmActivityLauncher(getContext());
        likePulse = AnimationUtils.loadAnimation(getContext(), R.anim.like_pulse);
        likePulseContent = AnimationUtils.loadAnimation(getContext(), R.anim.like_pulse_content);
    }

    public void startLikePulseAnimation(){
        startAnimation(likePulse);
    }

    /**
     * A failed like reverts the view to None and a failed unlike reverts it to Liked. A guest
     * whose like fails sees the tutorial modal, not an error dialog; a logged-in user sees the
     * error dialog.
     */
    public class PictureLikeCallback implements PictureDetailResult.LikeCallback{

        @Override
        public void onException(boolean isLikeRequest, boolean isGuest, Exception e) {
            if (isLikeRequest && isGuest) {
                showLikeTutorialModal();
            }
            if (!isGuest) {
                activity.showErrorAlertDialog(e);
            }
            setUpView(isLikeRequest ? ButtonState.None : ButtonState.Liked);
        }
    }
}
