/*
 * Configures the shared login modal template for likes. The header image and analytics names vary
 * by the screen the modal was opened from and by a type read from Firebase Remote Config. The
 * screen type comes from an intent extra and maps to a screen name, which most event names combine
 * with the button type and the config type. Without the extra, the header image is left as the
 * layout has it and the screen name falls back to detail.
 */
package jp.lanmezo.android.prcm.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.StringUtils;

/**
 * いいねによるモーダルチュートリアル
 */
public class TutorialLikeModalActivity extends TemplateTutorialModalActivity {

    /**
     * Screen types are 1 to 6; any other value, including the default 0, is treated as detail by
     * getScreenName.
     */
    public static final String EXTRA_SCREEN_TYPE = "SCREEN_TYPE";
    public static final int SCREEN_TYPE_GRID = 1;
    public static final int SCREEN_TYPE_GRID_TOPIC = 2;
    public static final int SCREEN_TYPE_FLICK = 3;
    public static final int SCREEN_TYPE_DETAIL = 4;
    public static final int SCREEN_TYPE_GRID_PROF = 5;
    public static final int SCREEN_TYPE_GRID_ALBUM = 6;

    /**
     * Only this config type picks a per-screen header image; any other type uses one shared image.
     */
    private static final String TYPE_A = "A";

    private String type;

    /**
     * Stays 0 unless the intent carries EXTRA_SCREEN_TYPE.
     */
    private int screenType = 0;

    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - いいね modal";
    }

    @Override
    public boolean shouldShowTabHomeAfterLogin() {
        return false;
    }

    @Override
    public String getShowingModalEventToFirebase() {
        String screenName = getScreenName();
        if (StringUtils.isNotEmpty(screenName)) {
            // For the flick screen and config type A this gives show_flick_like_modal_A.
            return "show_" + screenName + "_like_modal_" + type;
        }
        else{
            return "";
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // type must be set before setHeaderImage, which calls equals on it; the event name getters
        // read it too.
        type = FirebaseUtils.getRemoteConfigLikeTutorialModalType();
        if (getIntent().hasExtra(EXTRA_SCREEN_TYPE)) {
            // The default is used only if the extra exists but cannot be read as an int.
            screenType = getIntent().getIntExtra(EXTRA_SCREEN_TYPE, SCREEN_TYPE_DETAIL);
            setHeaderImage();
        }

        TextView dialogTitle = findViewById(R.id.dialog_title);
        dialogTitle.setText("いいねであなた好みの画像を表示");
        TextView dialogMessage = findViewById(R.id.dialog_message);
        dialogMessage.setText("たくさん「いいね」をするとホームに\nおすすめ画像が表示されます。\nログインしていいねしよう！");
    }

    private void setHeaderImage(){
        Drawable headerDrawable;
        // Under type A, grid, topic, profile and album screens share the grid image, flick has its
        // own, and detail or unknown types get the picture image.
        if (this.type.equals(TYPE_A)) {
            switch (screenType) {
                case SCREEN_TYPE_GRID:
                case SCREEN_TYPE_GRID_TOPIC:
                    headerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bnr_dialog_good_grid_png);
                    break;
                case SCREEN_TYPE_FLICK:
                    headerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bnr_dialog_good_flick_png);
                    break;
                case SCREEN_TYPE_GRID_PROF:
                case SCREEN_TYPE_GRID_ALBUM:
                    headerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bnr_dialog_good_grid_png);
                    break;
                default:
                    headerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bnr_dialog_good_pic_png);
                    break;
            }
        } else {
            headerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bnr_dialog_good_pic_v_2);
        }

        ImageView headerImage = findViewById(R.id.header_image);
        headerImage.setImageDrawable(headerDrawable);
    }

    @Override
    public String getUploadingImpEvent() {
        String screenName = getScreenName();
        if (StringUtils.isNotEmpty(screenName)) {
            return "no_member_" + screenName + "_like_modal_" + type;
        }
        else{
            return "";
        }
    }

    @Override
    public String getUploadingTdAction() {
        // Unlike the other names, this action depends only on the config type, not the screen.
        return "like_modal_login_" + type;
    }

    @Override
    public String getUploadingTdOptionWithBtnType(String btnType) {
        String screenName = getScreenName();
        if (StringUtils.isNotEmpty(screenName)) {
            // For the grid_prof screen and button type b this gives "grid_prof b".
            return (screenName + " " + btnType);
        }
        else{
            return "";
        }
    }

    @Override
    public String getLoginButtonTapEventToFirebase(String btnType) {
        String screenName = getScreenName();
        if (StringUtils.isNotEmpty(screenName)) {
            // For the detail screen, button type b and config type A this gives
            // click_detail_like_modal_b_A.
            return "click_" + screenName + "_like_modal_" + btnType + "_" + type;
        }
        else{
            return "";
        }
    }

    @Override
    public String getLoginEventForFirebase(String btnType) {
        String screenName = getScreenName();
        if (StringUtils.isNotEmpty(screenName)) {
            // Built like the click event, with a login_ prefix.
            return "login_" + screenName + "_like_modal_" + btnType + "_" + type;
        }
        else{
            return "";
        }
    }

    /**
     * Maps screenType to the name used in event strings; unknown values, including 0, fall back to
     * detail, so the result is never null or empty.
     */
    private String getScreenName(){
        String screenName = null;
        switch (screenType) {
            case SCREEN_TYPE_GRID:
                screenName = "grid";
                break;
            case SCREEN_TYPE_GRID_TOPIC:
                screenName = "grid_topic";
                break;
            case SCREEN_TYPE_FLICK:
                screenName = "flick";
                break;
            case SCREEN_TYPE_DETAIL:
                screenName = "detail";
                break;
            case SCREEN_TYPE_GRID_PROF:
                screenName = "grid_prof";
                break;
            case SCREEN_TYPE_GRID_ALBUM:
                screenName = "grid_album";
                break;
            default:
                screenName = "detail";
                break;
        }
        return screenName;
    }

}
