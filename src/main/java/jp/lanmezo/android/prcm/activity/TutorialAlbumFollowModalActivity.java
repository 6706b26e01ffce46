/*
 * Login modal for following albums, built on TemplateTutorialModalActivity. It supplies the fixed
 * event names and labels the template reports, and fills the header image, title and message after
 * the template's onCreate. Names that take a login category append it, e.g. category "mail" gives
 * "login_album_follow_modal_mail". Opening the modal records in preferences that it has been
 * shown.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.preferences.Preferences;

public class TutorialAlbumFollowModalActivity extends TemplateTutorialModalActivity {
    @Override
    public String getUploadingImpEvent() {
        return "no_member_album_follow_modal";
    }

    @Override
    public boolean shouldShowTabHomeAfterLogin() {
        return false;
    }

    @Override
    public String getUploadingTdAction() {
        return "album_follow_modal_login";
    }

    @Override
    public String getUploadingTdOptionWithBtnType(String btnType) {
        // Passes the button type through unchanged as the option.
        return btnType;
    }

    @Override
    public String getShowingModalEventToFirebase() {
        return "show_album_follow_modal";
    }

    @Override
    public String getLoginButtonTapEventToFirebase(String loginCategory) {
        // E.g. category "mail" gives "click_album_follow_modal_mail".
        return "click_album_follow_modal_" + loginCategory;
    }

    @Override
    public String getLoginEventForFirebase(String loginCategory) {
        return "login_album_follow_modal_" + loginCategory;
    }

    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - アルバム modal";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ImageView) findViewById(R.id.header_image)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bnr_dialog_album_png));
        ((TextView) findViewById(R.id.dialog_title)).setText("アルバムをフォローしよう！");
        ((TextView) findViewById(R.id.dialog_message)).setText("アルバムをフォローすると\nタイムラインで新しい画像をチェックできたり\n通知でお知らせします。\nログインしてアルバムをフォローしよう！");

        // Set on every creation, after the views are filled.
        Preferences.setTutorialAlbumFollowModalShown(getContext(), true);
    }
}
