/*
 * Configures the shared login modal template for following a user. After the template's onCreate
 * it fills in the header image, title and message, and it supplies fixed analytics event names.
 * The button type is appended to the click and login event names and passed through unchanged as
 * the upload option.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.lanmezo.android.prcm.R;

/**
 * フォローのモーダルチュートリアル
 */
public class TutorialFollowModalActivity extends TemplateTutorialModalActivity {

    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - フォロー modal";
    }

    @Override
    public boolean shouldShowTabHomeAfterLogin() {
        return false;
    }

    @Override
    public String getShowingModalEventToFirebase() {
        return "show_prof_follow_modal";
    }


    @Override
    public void onCreate(Bundle saveInstanceState) {
        // This class sets no layout itself, so the header, title and message views below must come
        // from what the base onCreate installs.
        super.onCreate(saveInstanceState);

        ImageView headerImage = findViewById(R.id.header_image);
        headerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bnr_dialog_mypage));

        TextView dialogTitle = findViewById(R.id.dialog_title);
        // The title says following needs a login, unlike the profile modal, which asks the user to
        // follow.
        dialogTitle.setText("フォローにはログインが必要です");

        TextView dialogMessage = findViewById(R.id.dialog_message);
        dialogMessage.setText("フォローするとこのユーザーの最新画像を\nタイムラインで見られたり、通知でお知らせ！\nログインしてフォローしてみよう！");
    }

    @Override
    public String getUploadingImpEvent() {
        return "no_member_prof_follow_modal";
    }

    @Override
    public String getUploadingTdAction() {
        return "prof_follow_modal_login";
    }

    @Override
    public String getUploadingTdOptionWithBtnType(String btnType) {
        // The option is the raw button type, with no screen name added, unlike the like modal.
        return btnType;
    }

    @Override
    public String getLoginButtonTapEventToFirebase(String btnType) {
        // For a button type value b this gives click_prof_follow_modal_b; the login event below
        // uses the same pattern with a login_ prefix.
        return "click_prof_follow_modal_" + btnType;
    }

    @Override
    public String getLoginEventForFirebase(String btnType) {
        return "login_prof_follow_modal_" + btnType;
    }

}
