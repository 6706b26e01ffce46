/*
 * Configures the shared login modal template for a user's profile. After the base onCreate it sets
 * the header image, title and message, and records in preferences that the profile modal has been
 * shown. Analytics names are fixed, with the button type appended to the click and login event
 * names and passed through as the upload option.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.preferences.Preferences;

/**
 * プロフィールを含むモーダルチュートリアル
 */
public class TutorialProfileModalActivity extends TemplateTutorialModalActivity {


    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - プロフィール modal";
    }

    @Override
    public boolean shouldShowTabHomeAfterLogin() {
        return false;
    }

    @Override
    public String getShowingModalEventToFirebase() {
        return "show_prof_modal";
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        // The views below come from the layout the base onCreate provides, since this class sets
        // none itself.
        super.onCreate(saveInstanceState);

        ImageView headerImage = findViewById(R.id.header_image);
        headerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bnr_dialog_mypage));

        TextView dialogTitle = findViewById(R.id.dialog_title);
        dialogTitle.setText("このユーザーをフォローしよう！");

        TextView dialogMessage = findViewById(R.id.dialog_message);
        dialogMessage.setText("フォローするとこのユーザーの最新画像を\nタイムラインで見られたり、通知でお知らせ！\nログインしてフォローしてみよう！");

        // Recorded at creation, so the modal counts as shown as soon as it opens, whatever the
        // user taps.
        Preferences.setTutorialProfileModalShown(getContext(), true);
    }

    @Override
    public String getUploadingImpEvent() {
        return "no_member_prof_modal";
    }

    @Override
    public String getUploadingTdAction() {
        return "prof_modal_login";
    }

    @Override
    public String getUploadingTdOptionWithBtnType(String btnType) {
        // The option is the raw button type, with no screen name added.
        return btnType;
    }

    @Override
    public String getLoginButtonTapEventToFirebase(String btnType) {
        // For a button type value b this gives click_prof_modal_b; the login event follows the
        // same pattern with a login_ prefix.
        return "click_prof_modal_" + btnType;
    }

    @Override
    public String getLoginEventForFirebase(String btnType) {
        return "login_prof_modal_" + btnType;
    }

}
