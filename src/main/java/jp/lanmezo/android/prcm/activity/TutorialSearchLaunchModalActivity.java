/*
 * A tutorial login modal shown after a search, built on the template modal layout. onCreate swaps
 * the header banner, hides the title and message views, and stores a flag in preferences that this
 * modal has been shown. The other overrides return fixed analytics names, or event names made from
 * a fixed prefix plus their argument.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;

public class TutorialSearchLaunchModalActivity extends TemplateTutorialModalActivity {

    @Override
    public String getLoginEventForFirebase(String directLogin) {
        // The argument is appended as a suffix, so an argument "x" yields
        // "login_search_launch_modal_x".
        return "login_search_launch_modal_" + directLogin;
    }

    @Override
    public String getLoginButtonTapEventToFirebase(String directLogin) {
        return "click_search_launch_modal_" + directLogin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ヘッダー用の画像を差し替える
        ImageView headerImageView = (ImageView)findViewById(R.id.header_image);
        // A missing header view is recorded as a non-fatal exception, which is created but never
        // thrown, and the modal closes. Returning here also skips the shown flag below.
        if (headerImageView == null) {
            NullPointerException e = new NullPointerException();
            Log.printStackTrace(e);
            CrashlyticsUtils.recordException(e);
            finish();
            return;
        }
        headerImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bnr_dialog_regi_03_png));
        findViewById(R.id.dialog_title).setVisibility(View.GONE);
        findViewById(R.id.dialog_message).setVisibility(View.GONE);

        // Written with true on every successful creation; the early return above leaves the flag
        // untouched.
        Preferences.setTutorialSearchLaunchModalShown(getContext(), true);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - 検索後起動モーダル modal";
    }

    @Override
    public boolean shouldShowTabHomeAfterLogin() {
        return false;
    }

    @Override
    public String getShowingModalEventToFirebase() {
        return "show_search_launch_modal";
    }

    @Override
    public String getUploadingImpEvent() {
        return "no_member_search_launch_modal_login";
    }

    @Override
    public String getUploadingTdAction() {
        return "search_launch_modal_login";
    }

    @Override
    public String getUploadingTdOptionWithBtnType(String btnType) {
        // The button type is passed through unchanged as the option value.
        return btnType;
    }
}
