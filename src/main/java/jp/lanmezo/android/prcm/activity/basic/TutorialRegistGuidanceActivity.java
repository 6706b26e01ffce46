/*
 * Presents a registration guidance dialog. Its title, analytics screen name, event label and
 * source screen come from the launching intent, or from saved state when the activity is
 * recreated. The email, LINE and plain login buttons set the shared home-tab flag from the event
 * label, log the click, start the login-check screen and close. Clicks are logged to Treasure Data
 * when the dialog was opened from search, and to Firebase otherwise. The Twitter button only sets
 * the flag and logs. Its login finishes through the SDK callback: onActivityResult forwards the
 * result to the button, and on success the session token and secret are sent on to a separate
 * login activity.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.LoginCheckAndLoginActivityV2;
import jp.lanmezo.android.prcm.activity.TutorialImgPostModalActivity;
import jp.lanmezo.android.prcm.activity.TwitterSdkLoginActivity;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.FontFitTextView;
import jp.lanmezo.android.prcm.view.buttons.PrcmTwitterLoginButton;

/**
 * ユーザー登録ガイダンスを表すActivity
 */
public class TutorialRegistGuidanceActivity extends PrcmActivityMainV2 {

    /**
     * These are button-type suffixes for Firebase event names. For example, fromScreen
     * "img_post_modal" with "line" gives "click_img_post_modal_line".
     */
    private static final String BUTTON_TYPE_TWITTER = "twitter";
    private static final String BUTTON_TYPE_LOGIN = "login";
    private static final String BUTTON_TYPE_LINE = "line";
    private static final String BUTTON_TYPE_MAIL = "mail";

    /**
     * These keys are used both for intent extras and for the saved-instance bundle.
     */
    public static final String EXTRA_TITLE = "TITLE";
    public static final String EXTRA_ANALYTICS_EVENT_LABEL = "ANALYTICS_EVENT_LABEL";
    public static final String EXTRA_ANALYTICS_SCREEN_NAME = "ANALYTICS_SCREEN_NAME";
    public static final String EXTRA_FROM_SCREEN = "from_screen";
    public static final String EXTRA_FROM_SEARCH = "FROM_SEARCH";

    /**
     * This is the only source screen for which a login-completion label is handed to
     * TutorialImgPostModalActivity.
     */
    public static final String FROM_SCREEN_IMG_POST_MODAL = "img_post_modal";

    /**
     * For these labels shouldShowTabHome is set to false. Any other label, or no label, sets it to
     * true.
     */
    public static final String GA_LABEL_ALBUM_FOLLOW = "album_follow";
    public static final String GA_LABEL_COMMENT = "comment";
    public static final String GA_LABEL_REPORT = "report";
    public static final String GA_LABEL_MYCOLLE = "mycolle";
    public static final String GA_LABEL_MYPAGE_ALBUM_FOLLOWER_LIST = "mypage_album_follower_list";
    public static final String GA_LABEL_MYPAGE_FOLLOWER_LIST = "mypage_follower_list";
    public static final String GA_LABEL_MYPAGE_FOLLOW_LIST = "mypage_follow_list";
    public static final String GA_LABEL_BLOCK = "block";
    public static final String GA_LABEL_TALK_CREATE = "talk_create";
    public static final String GA_LABEL_TALK_JOIN = "talk_join";
    public static final String GA_LABEL_TALK_SHARE_FOLLOWER = "talk_share_follower";
    public static final String GA_LABEL_TALK_REPORT = "talk_report";

    @BindView(R.id.textView1)
    FontFitTextView textView1;
    @BindView(R.id.twitter_login)
    PrcmTwitterLoginButton prcmTwitterLoginButton;

    /**
     * These fields are filled before super.onCreate, from the intent on first creation or from the
     * saved bundle on recreation. They are written back in onSaveInstanceState.
     */
    private String analyticsScreenName;
    private String title;
    private String fromScreen;
    /** 一連の登録イベントを表すラベル */
    private String analyticsEventLabel;

    @Override
    public void finish() {
        super.finish();
        // This call has to follow super.finish() to replace this exit's transition with the fixed
        // and fadeout animations.
        overridePendingTransition(R.anim.fixed, R.anim.fadeout);
    }

    @Override
    public String getAnalyticsScreenName() {
        // Returns null when the launching intent had no screen-name extra.
        return analyticsScreenName;
    }

    /**
     * Requires the bound views, so onCreate calls it only after ButterKnife.bind.
     */
    public void initialize() {
        textView1.setText(title);

        // Both events are sent only when the label is non-empty. For example, the label "comment"
        // gives the Firebase event "regist_show_modal_login_comment".
        if (StringUtils.isNotEmpty(analyticsEventLabel)) {
            AnalyticsUtils.getInstance(getContext()).trackEvent(this, "mypage", "create_album", analyticsEventLabel, null);
            FirebaseUtils.logEvent(getContext(), "regist_show_modal_login_" + analyticsEventLabel);
        }

        prcmTwitterLoginButton.setCallback(new Callback<TwitterSession>() {

            @Override
            public void failure(TwitterException exception) {
                Log.printStackTrace(exception);
                CrashlyticsUtils.recordException(exception);
            }

            @Override
            public void success(Result<TwitterSession> result) {
                Intent intent = new Intent(getContext(), TwitterSdkLoginActivity.class);

                TwitterAuthToken authToken = result.data.getAuthToken();
                String accessToken = authToken.token;
                String authTokenSecret = authToken.secret;

                intent.putExtra("accessToken", accessToken);
                intent.putExtra("authTokenSecret", authTokenSecret);

                // Carries this dialog's redirect data over to the new intent through
                // LoginCheckAndLoginActivityV2.
                LoginCheckAndLoginActivityV2.copyRedirectIntent(getIntent(), intent);

                startActivity(intent);
                // Closes the dialog once the login activity has started, so pressing back does not
                // return here.
                finish();
            }
        });

    }

    public boolean isFromPush() {
        Intent intent = getIntent();
        // Defaults to false when the extra is absent. When it is true, onCreate leaves the root
        // background unchanged.
        return intent.getBooleanExtra("fromPush", false);
    }

    /**
     * 検索画面から呼ばれたかどうかを取得
     */
    public boolean isFromSearchScreen() {
        Intent intent = getIntent();
        return intent.getBooleanExtra(EXTRA_FROM_SEARCH, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The button is null until ButterKnife.bind runs. Forwarding the result lets the button
        // handle the Twitter login response.
        if (prcmTwitterLoginButton != null) {
            prcmTwitterLoginButton.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onClickClose(View targetView) {
        finish();
    }

    @OnClick
    public void onClickEmailRegistBtn(View targetView) {
        Intent intent = getActivityLauncher().showLoginCheckAndLoginActivityIntent();
        intent.putExtra("show_regist", true);
        // Sets the static LoginCheckAndLoginActivityV2.shouldShowTabHome before the login screen
        // is started.
        setShouldShowTabHomeAfterLogin();

        // From search, the search flag is copied into the login intent and only Treasure Data is
        // notified. Otherwise, Firebase click and completion labels built from fromScreen are
        // used.
        if (isFromSearchScreen()) {
            // 検索からの場合はTreasure Dataにイベント送信
            intent.putExtra(EXTRA_FROM_SEARCH, true);
            TreasureDataUtils.getInstance(this).uploadEventsToActivity("grid_modal_regi_mail_login");
        } else {
            // Google Analyticsのイベント送信
            sendClickButtonEventToFirebase(BUTTON_TYPE_MAIL);
            setLoginCompleteEventForFirebase(BUTTON_TYPE_MAIL);
        }

        startActivity(intent);

        // This guard keeps finish() from running twice when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @OnClick
    public void onClickLineLoginBtn(View targetView) {

        Intent intent = getActivityLauncher().showLoginCheckAndLoginActivityIntent();
        intent.putExtra("show_login_line", true);

        setShouldShowTabHomeAfterLogin();

        if (isFromSearchScreen()) {
            // 検索からの場合はTreasure Dataにイベント送信
            intent.putExtra(EXTRA_FROM_SEARCH, true);
            TreasureDataUtils.getInstance(this).uploadEventsToActivity("grid_modal_line_login");
        } else {
            // Google Analyticsのイベント送信
            sendClickButtonEventToFirebase(BUTTON_TYPE_LINE);
            setLoginCompleteEventForFirebase(BUTTON_TYPE_LINE);
        }

        startActivity(intent);

        if (!isFinishing()) {
            finish();
        }
    }

    @OnClick
    public void onClickLoginBtn(View targetView) {
        // Unlike the email and LINE buttons, this one adds no mode extra to the intent.
        Intent intent = getActivityLauncher().showLoginCheckAndLoginActivityIntent();
        setShouldShowTabHomeAfterLogin();

        if (isFromSearchScreen()) {
            // 検索からの場合はTreasure Dataにイベント送信
            intent.putExtra(EXTRA_FROM_SEARCH, true);
            TreasureDataUtils.getInstance(this).uploadEventsToActivity("grid_modal_login");
        } else {
            // Google Analyticsのイベント送信
            sendClickButtonEventToFirebase(BUTTON_TYPE_LOGIN);
            setLoginCompleteEventForFirebase(BUTTON_TYPE_LOGIN);
        }

        startActivity(intent);

        if (!isFinishing()) {
            finish();
        }
    }

    @OnClick
    public void onClickTwitterLoginBtn(View targetView) {
        // Only sets the flag and logs. No activity is started or finished here, so the dialog
        // stays open until the success path of the Twitter callback finishes it.
        setShouldShowTabHomeAfterLogin();
        if (isFromSearchScreen()) {
            // 検索からの場合はTreasure Dataにイベント送信
            TreasureDataUtils.getInstance(this).uploadEventsToActivity("grid_modal_twitter_login");
        } else {
            // Google Analyticsのイベント送信
            sendClickButtonEventToFirebase(BUTTON_TYPE_TWITTER);
            setLoginCompleteEventForFirebase(BUTTON_TYPE_TWITTER);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Restores the same four values that onNewIntent reads. This lets the dialog keep its
        // title and labels after recreation. All of this happens before super.onCreate is called.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            analyticsScreenName = savedInstanceState.getString(EXTRA_ANALYTICS_SCREEN_NAME);
            analyticsEventLabel = savedInstanceState.getString(EXTRA_ANALYTICS_EVENT_LABEL);
            title = savedInstanceState.getString(EXTRA_TITLE);
            fromScreen = savedInstanceState.getString(EXTRA_FROM_SCREEN);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_tuto_register_dialog);
        ButterKnife.bind(this);

        // Launches from a push notification keep the layout's own background. All other launches
        // get the alert background.
        if (!isFromPush()) {
            setRootViewAlertBackgroudColor();
        }

        initialize();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Overwrites all four fields, and any missing extra becomes null.
        analyticsScreenName = intent.getStringExtra(EXTRA_ANALYTICS_SCREEN_NAME);
        analyticsEventLabel = intent.getStringExtra(EXTRA_ANALYTICS_EVENT_LABEL);
        title = intent.getStringExtra(EXTRA_TITLE);
        fromScreen = intent.getStringExtra(EXTRA_FROM_SCREEN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves under the extra keys so that onCreate can read the bundle back with the same
        // names.
        outState.putString(EXTRA_ANALYTICS_SCREEN_NAME, analyticsScreenName);
        outState.putString(EXTRA_ANALYTICS_EVENT_LABEL, analyticsEventLabel);
        outState.putString(EXTRA_TITLE, title);
        outState.putString(EXTRA_FROM_SCREEN, fromScreen);
    }

    private void sendClickButtonEventToFirebase(String type) {
        // If fromScreen is null, the name becomes "click_null_mail", because string concatenation
        // prints null as text.
        FirebaseUtils.logEvent(getContext(), "click_" + fromScreen + "_" + type);
    }

    private void setLoginCompleteEventForFirebase(String type) {
        // The label is built before the null check. For fromScreen "img_post_modal" and type
        // "twitter" it is "login_img_post_modal_twitter", and it is stored in a static field of
        // TutorialImgPostModalActivity.
        String loginCompleteEventLabel = "login_" + fromScreen + "_" + type;

        // A switch on a null String throws NullPointerException, so this early return has to come
        // first.
        if (fromScreen == null) {
            return;
        }
        // Other source screens leave the static completion label unchanged.
        switch (fromScreen) {
            case FROM_SCREEN_IMG_POST_MODAL:
                TutorialImgPostModalActivity.tutorialLoginCompletionEvent = loginCompleteEventLabel;
                break;
        }
    }

    /**
     * ログイン後にホームタブを表示すべきかどうかを設定
     */
    private void setShouldShowTabHomeAfterLogin() {
        // Also prevents a NullPointerException from switching on a null String. A missing label
        // means the home tab is shown.
        if (analyticsEventLabel == null) {
            LoginCheckAndLoginActivityV2.shouldShowTabHome = true;
            return;
        }
        // For example, "talk_join" sets the flag to false, while an unlisted label such as
        // "mypage" sets it to true.
        switch (analyticsEventLabel) {
            case GA_LABEL_ALBUM_FOLLOW:
            case GA_LABEL_COMMENT:
            case GA_LABEL_REPORT:
            case GA_LABEL_MYCOLLE:
            case GA_LABEL_MYPAGE_ALBUM_FOLLOWER_LIST:
            case GA_LABEL_MYPAGE_FOLLOWER_LIST:
            case GA_LABEL_MYPAGE_FOLLOW_LIST:
            case GA_LABEL_BLOCK:
            case GA_LABEL_TALK_CREATE:
            case GA_LABEL_TALK_JOIN:
            case GA_LABEL_TALK_SHARE_FOLLOWER:
            case GA_LABEL_TALK_REPORT:
                LoginCheckAndLoginActivityV2.shouldShowTabHome = false;
                break;
            default:
                LoginCheckAndLoginActivityV2.shouldShowTabHome = true;
                break;
        }
    }
}
