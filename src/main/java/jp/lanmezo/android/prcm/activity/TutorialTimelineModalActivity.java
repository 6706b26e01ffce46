/*
 * A tutorial login modal for the timeline, built on the template modal. onCreate replaces the
 * header banner and fills the title and message with timeline-specific text rather than hiding
 * them. The other overrides return fixed analytics names or prefix-plus-argument event names, and
 * ask for the home tab after login.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.lanmezo.android.prcm.R;

public class TutorialTimelineModalActivity extends TemplateTutorialModalActivity {

    @Override
    public String getLoginEventForFirebase(String directLogin) {
        // Prefix plus argument: an argument "x" gives "login_timeline_modal_x".
        return "login_timeline_modal_" + directLogin;
    }

    @Override
    public String getLoginButtonTapEventToFirebase(String directLogin) {
        return "click_timeline_modal_" + directLogin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ヘッダー用の画像を差し替える
        ImageView headerImageView = (ImageView)findViewById(R.id.header_image);
        // The header view is used directly here, so the inflated layout must contain
        // R.id.header_image.
        headerImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bnr_dialog_timeline_png));

        TextView dialogTitle = (TextView)findViewById(R.id.dialog_title);
        // The title and message views stay visible and only their text changes; the newlines split
        // the message over three lines.
        dialogTitle.setText("最新画像をチェックしよう！");
        TextView dialogMessage = (TextView)findViewById(R.id.dialog_message);
        dialogMessage.setText("タイムラインではフォローした\nユーザーの画像を新着順で見られます。\nログインしてユーザーをフォローしよう！");
    }

    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - タイムライン modal";
    }

    @Override
    public String getShowingModalEventToFirebase() {
        return "show_timeline_modal";
    }

    @Override
    public boolean shouldShowTabHomeAfterLogin() {
        // Returning true asks for the home tab after login, the opposite of the search-launch
        // modal.
        return true;
    }

    @Override
    public String getUploadingImpEvent() {
        return "no_member_timeline_modal";
    }

    @Override
    public String getUploadingTdAction() {
        return "timeline_modal_login";
    }

    @Override
    public String getUploadingTdOptionWithBtnType(String btnType) {
        return btnType;
    }
}
