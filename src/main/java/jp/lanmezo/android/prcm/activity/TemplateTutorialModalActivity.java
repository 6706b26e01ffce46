/*
 * Base screen for a tutorial modal that offers Twitter, email and LINE login, with subclasses
 * supplying the analytics action, option and Firebase event names. Opening the modal records an
 * impression and a Firebase show event. Each login button records a tap and stores, in the static
 * loginCompletionEventName, the Firebase event to log when login completes, next to
 * LoginCheckAndLoginActivityV2.shouldShowTabHome. Email and LINE go through the login check screen
 * started for result, while Twitter signs in through the button's callback and hands the token to
 * TwitterSdkLoginActivity. Closing or backing out clears the stored event and sets
 * shouldShowTabHome back to true.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.buttons.PrcmTwitterLoginButton;

abstract public class TemplateTutorialModalActivity extends PrcmActivityMainV2 {
    private final static int REQUEST_CODE_LOGIN_FROM_TUTORIAL_MODAL = 1;
    /**
     * Static, so the value outlives this activity and can be read once the login flow finishes;
     * null means no login was started from a modal.
     */
    public static String loginCompletionEventName;

    @BindView(R.id.twitter_login_btn)
    PrcmTwitterLoginButton prcmTwitterLoginButton;

    public abstract String getUploadingImpEvent();

    public abstract boolean shouldShowTabHomeAfterLogin();

    public abstract String getUploadingTdAction();
    public abstract String getUploadingTdOptionWithBtnType(String btnType);

    public abstract String getShowingModalEventToFirebase();
    public abstract String getLoginButtonTapEventToFirebase(String btnType);
    public abstract String getLoginEventForFirebase(String btnType);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_tutorial_modal);

        ButterKnife.bind(this);

        // Cleared each time a modal opens so a value left by an earlier modal is not carried over.
        loginCompletionEventName = null;

        /*
         *送信 インプレッションレポート
         */
        String action = this.getUploadingImpEvent();
        String option = "";
        String remark = "";
        TreasureDataUtils.getInstance(getContext()).uploadImpEvent(action, option, remark);

        //firebase
        FirebaseUtils.logEvent(this.getContext(), this.getShowingModalEventToFirebase());

        // The Twitter button is optional in the layout, so the callback is set only when the
        // button was bound.
        if (this.prcmTwitterLoginButton != null) {
            this.prcmTwitterLoginButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    Intent intent = new Intent(TemplateTutorialModalActivity.this.getContext(), TwitterSdkLoginActivity.class);
                    TwitterAuthToken authToken = result.data.getAuthToken();
                    String token = authToken.token;
                    String secret = authToken.secret;
                    intent.putExtra("accessToken", token);
                    intent.putExtra("authTokenSecret", secret);

                    // Carries over any redirect extras from the intent that opened the modal onto
                    // the login intent.
                    LoginCheckAndLoginActivityV2.copyRedirectIntent(TemplateTutorialModalActivity.this.getIntent(), intent);

                    TemplateTutorialModalActivity.this.startActivity(intent);
                    TemplateTutorialModalActivity.this.finish();
                }

                @Override
                public void failure(TwitterException exception) {
                    Log.printStackTrace(exception);
                    CrashlyticsUtils.recordException(exception);
                }
            });
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        return "";
    }

    @Optional
    @OnClick
    public void onClickTwitterLoginBtn(View view) {
        // This handler starts no screen itself; the sign-in result arrives through the callback
        // set in onCreate.
        LoginCheckAndLoginActivityV2.shouldShowTabHome = this.shouldShowTabHomeAfterLogin();

        /*
         *送信 twitter ログイン ボタンレポート
         */
        String action = this.getUploadingTdAction();
        String option = this.getUploadingTdOptionWithBtnType("twitter");
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(action, option);

        //firebase
        FirebaseUtils.logEvent(this.getContext(), this.getLoginButtonTapEventToFirebase("twitter"));
        loginCompletionEventName = this.getLoginEventForFirebase("twitter");
    }

    @Optional
    @OnClick
    public void onClickEmailLoginBtn(View view) {
        // Email login finishes the modal right after starting the login check screen, while LINE
        // waits for that screen's result.
        this.showLogincheckAndLoginActivity(null);

        /*
         *送信 mail ログイン ボタンレポート
         */
        String action = this.getUploadingTdAction();
        String option = this.getUploadingTdOptionWithBtnType("mail");
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(action, option);

        //firebase
        FirebaseUtils.logEvent(this.getContext(), this.getLoginButtonTapEventToFirebase("mail"));
        loginCompletionEventName = this.getLoginEventForFirebase("mail");
        this.finish();
    }

    @Optional
    @OnClick
    public void onClickLineLoginBtn(View view) {
        // The extra key is put with the value true, so the login check screen can tell that LINE
        // was chosen.
        this.showLogincheckAndLoginActivity("show_login_line");

        /*
         *送信 line ログイン ボタンレポート
         */
        String action = this.getUploadingTdAction();
        String option = this.getUploadingTdOptionWithBtnType("line");
        TreasureDataUtils.getInstance(this.getContext()).uploadEventsToActivity(action, option);

        //firebase
        FirebaseUtils.logEvent(this.getContext(), this.getLoginButtonTapEventToFirebase("line"));
        loginCompletionEventName = this.getLoginEventForFirebase("line");
    }

    private void showLogincheckAndLoginActivity(String showLoginLine) {
        Intent intent = this.getActivityLauncher().showLoginCheckAndLoginActivityIntent();

        if (showLoginLine != null) {
            intent.putExtra(showLoginLine, true);
        }

        LoginCheckAndLoginActivityV2.shouldShowTabHome = this.shouldShowTabHomeAfterLogin();
        this.startActivityForResult(intent, REQUEST_CODE_LOGIN_FROM_TUTORIAL_MODAL);
    }

    @Optional
    @OnClick
    public void onClickClose(View view) {
        // Resetting before finishing means a close leaves no pending login event and sets home-tab
        // display back to true.
        this.reset();
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a fade-out on every finish, including the
        // finishes that follow a login.
        overridePendingTransition(R.anim.fixed, R.anim.fadeout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.prcmTwitterLoginButton != null) {
            // Forwarded so the Twitter button's sign-in flow receives its result and can invoke
            // the callback.
            this.prcmTwitterLoginButton.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            // The modal closes whatever result the login check screen returns.
            case REQUEST_CODE_LOGIN_FROM_TUTORIAL_MODAL:
                this.finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The parent runs first and ends the screen; the static login state is reset afterwards.
        super.onBackPressed();
        this.reset();
    }

    private void reset() {
        loginCompletionEventName = null;
        LoginCheckAndLoginActivityV2.shouldShowTabHome = true;
    }
}
