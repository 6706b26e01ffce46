/*
 * Checks and sets up this app's API keys at launch, then leads the user through whichever login
 * path the launching Intent asks for. onCreate queues a view-user key check; when it finishes, the
 * next step is one of these: an account key check, an OpenID login from pid/t/s extras, the LINE
 * login flow, registration, the login form, or returning the view-user key as the result. Each
 * network step is an ApiChannelTask put on Channel's API request channel at HIGH priority, and
 * each task's onFinish or onException moves the screen on. Credentials and keys live in
 * Preferences, and ApiResultCache is cleared whenever a stored key is replaced or login state
 * changes. Redirect extras are copied into sub-activities by copyRedirectIntent and fired by
 * finishSuccess once login succeeds.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import lineauth.LineLoginHelper;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.List;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityIsSingleton;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.api.SignatureApi;
import jp.lanmezo.android.prcm.api.WordApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.SignatureApiResult;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.service.PrcmFirebaseMessagingService;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.DataTransferConversionManager;
import jp.lanmezo.android.prcm.util.DialogUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.MyProfile;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.buttons.PrcmTwitterLoginButton;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * ログイン状態を確認し、必要に応じてログインさせる画面
 * <p/>
 * 遷移先を引き継ぐ場合は
 * copyRedirectIntent(Intent, Intent)
 * でリダイレクト情報をコピーし、完了時に
 * finishSuccess()
 * でリダイレクトする
 * <p>
 * apiAccessは全てchannelで処理
 * 起動時はviewUserのAPIキーを確認し、ログインしているときはaccountのAPIキーも確認する
 * <p>
 */
public class LoginCheckAndLoginActivityV2 extends PrcmActivityMainV2 implements ActivityIsSingleton {
    /**
     * Request code used to start the LINE login Intent; onActivityResult's switch acts only on
     * this code, after first passing every result to the Twitter button.
     */
    private static final int LINE_REQUEST_CODE = 1;
    // Result codes
    public final static int RESULT_VIEW_USER = 0;
    /**
     * Result codes set through setResult: RESULT_VIEW_USER (0) when only the view-user key was
     * checked, RESULT_ACCOUNT (1) when an account key passed checkAuth, and RESULT_ERROR (-1) from
     * the error handlers.
     */
    public final static int RESULT_ACCOUNT = 1;
    public final static int RESULT_ERROR = -1;
    /**
     * Extra key under which the checked access key is returned in the result Intent, for both
     * view-user and account results.
     */
    public final static String RESULT_EXTRA_KEY_API_ACCESS_KEY = "apiKey";
    /**
     * Boolean extras read in onCreate only when no account key is stored, tested in the order
     * OPENID, SHOW_LOGIN_LINE, SHOW_REGIST, SHOW_LOGIN_FORM; the first one set to true wins and
     * the rest are ignored.
     */
    public final static String EXTRA_SHOW_REGIST = "show_regist";
    public final static String EXTRA_SHOW_LOGIN_FORM = "show_login_form";
    public final static String EXTRA_SHOW_LOGIN_LINE = "show_login_line";
    /**
     * Only the presence of this extra is tested (hasExtra), so even a false value selects the
     * splash layout.
     */
    public final static String EXTRA_SPLASH_SCREEN = "use_splash_screen";
    /**
     * When true, onCreate clears account data before the key checks are queued, so the flow then
     * takes the path for a user with no account key.
     */
    public final static String EXTRA_LOGOUT = "logout";
    public final static String EXTRA_REDIRECT_TRANSITION_IN = "redirect_transition_in";
    public final static String EXTRA_REDIRECT_TRANSITION_OUT = "redirect_transition_out";
    /**
     * Holds a PendingIntent fired by finishSuccess; the two transition extras hold the enter and
     * exit animation ids passed to overridePendingTransition, defaulting to 0 when absent.
     */
    public final static String EXTRA_REDIRECT_INTENT = "redirect_intent";
    /**
     * OpenID extras: INTENT_EXTRA_OPENID is a boolean switch, and the PID, T and S extras are
     * strings passed unchanged to ApiAuth.authOpenId.
     */
    public final static String INTENT_EXTRA_OPENID = "openid";
    public final static String INTENT_EXTRA_OPENID_PID = "openid_pid";
    public final static String INTENT_EXTRA_OPENID_T = "openid_t";
    public final static String INTENT_EXTRA_OPENID_S = "openid_s";
    /**
     * Static, so its value outlives any one instance; the account and OpenID success paths read it
     * to decide between opening the home tab and just finishing, and the template-tutorial branch
     * resets it to true.
     */
    public static boolean shouldShowTabHome = true;
    /**
     * Static reference to the Twitter button of the most recently shown login form;
     * onActivityResult passes every result to it when it is set so the Twitter SDK can complete
     * its login callback.
     */
    private static PrcmTwitterLoginButton prcmTwitterLoginButton;

    /**
     * Attached to the line_login button by showLoginForm; records a LINE login event before
     * starting the LINE SDK flow, whose result comes back in onActivityResult.
     */
    public class LineLoginOnClickListener implements View.OnClickListener {
        private LineLoginOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            DataTransferConversionManager.sendLoginEventIfNeeded(getContext(), DataTransferConversionManager.LOGIN_TYPE_LINE);
            doLineLogin();
        }
    }

    /**
     * Called after a successful account check; the keywords are written to local search history in
     * the task's onFinish.
     */
    private void getSearchHistoryAndMerge() {
        GetSearchHistoryKeywordsTask task = new GetSearchHistoryKeywordsTask();
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
    }

    /**
     * Opens the recommended-user modal only when the profile shows zero follows and an empty
     * description; a null result or null scores does nothing, and ApiResultReducedException is
     * only logged.
     */
    private void showRecommendUserIfNeeded() {
        MyProfile.get(getContext(), new MyProfile.Callback() {
            @Override
            public void onComplete(ProfileApiResult result) {
                try {
                    if (result == null || result.getScores() == null) {
                        return;
                    }
                    if (result.getScores().getFollow() == 0 && result.getDescription().isEmpty()) {
                        PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(getContext());
                        startActivity(activityLauncher.getRecommendUserListModalActivity());
                    }

                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Loads the account's server-side search keywords; failures, including authorization ones, are
     * only logged, so a failed fetch never affects the login flow.
     */
    public class GetSearchHistoryKeywordsTask extends ApiChannelTask<List<String>> {
        private GetSearchHistoryKeywordsTask() {
        }

        @Override
        public String getKey() {
            return "GetSearchHistoryKeywordsTask";
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            Log.printStackTrace(e);
        }

        @Override
        public List<String> doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return WordApi.wordSearchHistory(getApiAccessKey(), 0);
        }

        @Override
        public void onFinish(List<String> result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            // Each keyword is saved in the order the API returned it; merging with existing local
            // history is up to SearchHistoryUtil.
            for (String keyword : result) {
                SearchHistoryUtil.saveSearchWord(getContext(), keyword);
            }
        }
    }

    /**
     * Picks the channel id by production mode, builds the login Intent through LineLoginHelper and
     * starts it for LINE_REQUEST_CODE; any exception is only logged, so the screen stays as it
     * was.
     */
    private void doLineLogin() {
        try {
            String channelId = PrcmApplication.isProductionMode()
                    ? "YOUR_LINE_CHANNEL_ID_PRODUCTION"
                    : "YOUR_LINE_CHANNEL_ID_DEVELOPMENT";
            Intent loginIntent = LineLoginHelper.getLoginIntent(
                    getApplicationContext(),
                    channelId
            );
            startActivityForResult(loginIntent, LINE_REQUEST_CODE);
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * Copies redirect extras into the registration Intent so that screen can carry on to the
     * original target; when called from onCreate the caller finishes right after.
     */
    private void doRegist() {
        DataTransferConversionManager.sendLoginEventIfNeeded(getContext(), DataTransferConversionManager.LOGIN_TYPE_REGISTER);
        Intent intent = new Intent(this, WebRegisterActivity.class);
        copyRedirectIntent(getIntent(), intent);
        startActivity(intent);
    }

    /**
     * Sets content first, applies an optional logout, then queues the view-user check; all further
     * navigation happens in that task's onFinish.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(EXTRA_SPLASH_SCREEN)) {
            setContentView(R.layout.splash);
        } else {
            // A plain background View as root has no layout_login_form id, so a later
            // showLoginForm inflates the form rather than only revealing it.
            View view = new View(this);
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.v2_background));
            setContentView(view);
        }
        // Runs before the check is queued, so Preferences.hasAuthApiKey in onFinish sees no
        // account key and the account branch is skipped.
        if (getIntent().getBooleanExtra(EXTRA_LOGOUT, false)) {
            doLogout();
        }
        // Created on the main thread and passed to each task as its principal; the same handler
        // goes to the account or OpenID task queued next.
        final Handler handler = new Handler();
        CheckApiKeyForViewUser task = new CheckApiKeyForViewUser(handler) {
            @Override
            public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
                super.onFinish(result);
                // Example: no account key, OPENID false, SHOW_LOGIN_LINE true gives doLineLogin;
                // with every extra false, the view-user key is returned with RESULT_VIEW_USER.
                if (Preferences.hasAuthApiKey(LoginCheckAndLoginActivityV2.this)) {
                    //アカウント登録済み
                    checkAPIKeyForAccount(handler);
                } else {
                    if (getIntent().getBooleanExtra(INTENT_EXTRA_OPENID, false)) {
                        checkAPIKeyForOpenID(handler);
                    } else if (getIntent().getBooleanExtra(EXTRA_SHOW_LOGIN_LINE, false)) {
                        doLineLogin();
                    } else if (getIntent().getBooleanExtra(EXTRA_SHOW_REGIST, false)) {
                        doRegist();
                        // Finishes this screen once the registration screen is started, so it is
                        // not left underneath.
                        finish();
                    } else if (getIntent().getBooleanExtra(EXTRA_SHOW_LOGIN_FORM, false)) {
                        showLoginForm();
                    } else {
                        // Sets the result again on this thread before finishSuccess, which fires
                        // any redirect and then finishes.
                        Intent intent = new Intent();
                        intent.putExtra(
                                RESULT_EXTRA_KEY_API_ACCESS_KEY,
                                Preferences.getApiAccessKeyForViewUser(context)
                        );
                        setResult(RESULT_VIEW_USER, intent);
                        finishSuccess();
                    }
                }
            }
        };
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Login";
    }

    /**
     * Makes sure a valid view-user key is stored, creating one from the stored UUID when none
     * exists; context is taken from the outer activity when the task is built.
     */
    public class CheckApiKeyForViewUser extends ApiChannelTask<Void> {
        Context context = getApplicationContext();

        public CheckApiKeyForViewUser(Handler principal) {
            super(principal);
        }

        @Override
        public String getKey() {
            return "LoginCheckAndLoginActivityV2.CheckApiKeyForViewUser";
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            // The dialog shown here is dismissed in onFinish or onException, whichever ends the
            // task.
            showProgressDialog("サーバに接続しています");
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Tracks whether the key being checked was already stored; a stored key that fails is
            // replaced once, while a freshly created key that fails is an error.
            boolean useExistApiKey = true;
            // Trace: stored key rejected, so it is set to null and doTask runs again; the key is
            // now empty, so a new one is created and checked; if that one fails too,
            // useExistApiKey is false and ApiAccessException goes to onException, so there is at
            // most one retry.
            if (TextUtils.isEmpty(Preferences.getApiKeyForViewUser(context))) {
                useExistApiKey = false;
                ApiAccessKey apiAccessKey = ApiAuth.authViewUser(Preferences.getUuid(context));
                Preferences.setViewUserId(context, apiAccessKey.viewUserId);
                Preferences.setApiKeyForViewUser(context, apiAccessKey.accessKey);
                // Cached API results are dropped whenever the stored view-user key is replaced.
                ApiResultCache.clearAll();
            }
            if (ApiAuth.checkAuth(Preferences.getApiAccessKeyForViewUser(context)) == true) {
                Intent intent = new Intent();
                intent.putExtra(
                        RESULT_EXTRA_KEY_API_ACCESS_KEY,
                        Preferences.getApiAccessKeyForViewUser(context)
                );
                // The result is set from the task; the default branch of onCreate's onFinish sets
                // it again before finishing.
                setResult(RESULT_VIEW_USER, intent);
            } else {
                if (useExistApiKey == false) {
                    ApiResultCache.clearAll();
                    throw new ApiAccessException();
                } else {

                    Preferences.setApiKeyForViewUser(context, null);
                    return doTask();
                }
            }
            return null;
        }

        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            dismissProgressDialog();
        }

        /**
         * Any failure, authorization included, ends the screen with RESULT_ERROR after an error
         * dialog, and is also recorded to Crashlytics.
         */
        @Override
        public void onException(Exception e) {
            dismissProgressDialog();
            setResult(RESULT_ERROR);
            ApiResultCache.clearAll();
            CrashlyticsUtils.recordException(e);
            showErrorAlertDialogAndFinish(e);
        }
    }

    /**
     * Checks the account key, logging in with the stored email and password when none is stored;
     * the subclasses in checkAPIKeyForAccount and doLoginOrShowForm add their own finish steps.
     */
    public class CheckApiKeyForAccount extends ApiChannelTask<Void> {
        Context context = getApplicationContext();

        public CheckApiKeyForAccount(Handler principal) {
            super(principal);
        }

        @Override
        public String getKey() {
            return "LoginCheckAndLoginActivityV2.CheckApiKeyForAccount";
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onQueued() {
            showProgressDialog("認証しています");
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Same retry rule as the view-user check: a stored key that fails checkAuth is cleared
            // and re-authenticated once, but a newly created key that fails sends the user back to
            // the login form.
            boolean created = false;
            if (TextUtils.isEmpty(Preferences.getApiKeyForAccount(context))) {
                created = true;
                // Failed logins surface as exceptions handled by onException; on success the
                // returned viewUserId is stored as the account id and the user is tagged for
                // analytics before the key is checked.
                ApiAccessKey apiAccessKey = ApiAuth.authAccount(Preferences.getAccountEmail(context), Preferences.getAccountPassword(context));
                Preferences.setAccountId(context, apiAccessKey.viewUserId);
                Preferences.setApiKeyForAccount(context, apiAccessKey.accessKey);
                FirebaseUtils.setLoginUserProperty(context);
                AnalyticsUtils.getInstance(context).trackUserId(apiAccessKey.viewUserId);
                DataTransferConversionManager.sendEventIfNeeded(context, DataTransferConversionManager.DATA_TRANSFER_EVENT_DONE_LOGIN);
                ApiResultCache.clearAll();
            }
            if (ApiAuth.checkAuth(Preferences.getApiAccessKeyForAccount(context)) == true) {
                Intent intent = new Intent();
                intent.putExtra(
                        RESULT_EXTRA_KEY_API_ACCESS_KEY,
                        Preferences.getApiAccessKeyForAccount(context)
                );
                setResult(RESULT_ACCOUNT, intent);
            } else {
                //作ったばかりのapi_key 非対応なので終了
                if (created) {
                    ApiResultCache.clearAll();
                    // Cancelling here stops the navigation in onFinish from running after the form
                    // is shown.
                    doReLoginOnMainThread(this);
                } else {
                    ApiResultCache.clearAll();
                    Preferences.setApiKeyForAccount(context, null);
                    return doTask();
                }
            }
            return null;
        }

        /**
         * Order: dismiss progress, fetch search history, clear the web register and authenticate
         * screens from activityStack, then open the home tab or finish, and finally log any
         * tutorial login event.
         */
        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            dismissProgressDialog();

            // 検索履歴を取得に行く処理
            getSearchHistoryAndMerge();

            activityStack.clear(WebRegisterActivity.class);
            activityStack.clear(WebAuthenticateActivity.class);

            //ホーム画面へ
            if (shouldShowTabHome) {
                PrcmActivityLauncher launcher = new PrcmActivityLauncher(getActivity());
                Intent intent = launcher.showTabHomeActivityIntent();
                startActivity(intent);
            } else {
                finish();
            }
            sendLoginEventForLikeTutorialToFirebase();
        }

        /**
         * An authorization failure marks the user as a non-member (setAccountMember 0) and returns
         * to the form through doReLogin; any other error ends the screen with RESULT_ERROR after a
         * dialog.
         */
        @Override
        public void onException(Exception e) {
            dismissProgressDialog();
            if (e instanceof AuthorizationRequiredException) {
                ApiResultCache.clearAll();
                Preferences.setAccountMember(context, 0);
                doReLogin();
            } else {
                setResult(RESULT_ERROR);
                ApiResultCache.clearAll();
                showErrorAlertDialogAndFinish(e);
            }
        }
    }

    /**
     * In link-in-mode a valid account key leads straight to LINE login instead of the normal
     * success steps; onActivityResult then fetches a signature before opening the LINE web login.
     */
    private void checkAPIKeyForAccount(Handler handler) {
        CheckApiKeyForAccount task = new CheckApiKeyForAccount(handler) {
            @Override
            public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
                // Returning before super.onFinish skips the home-tab launch, finishSuccess and
                // device id registration for this path.
                if (getIntent().getBooleanExtra("link-in-mode", false)) {
                    LoginCheckAndLoginActivityV2.this.doLineLogin();
                    return;
                }
                super.onFinish(result);
                finishSuccess();
                registerGcmDeviceId();
            }
        };
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
    }

    /**
     * Logs at most one completion event per login, the template tutorial taking precedence; each
     * name is cleared after logging so a later login does not log it again.
     */
    private void sendLoginEventForLikeTutorialToFirebase() {
        // チュートリアルからきたeventの場合の計測
        if (StringUtils.isNotEmpty(TemplateTutorialModalActivity.loginCompletionEventName)) {
            FirebaseUtils.logEvent(getContext(), TemplateTutorialModalActivity.loginCompletionEventName);
            TemplateTutorialModalActivity.loginCompletionEventName = null;
            shouldShowTabHome = true;
        } else if (StringUtils.isNotEmpty(TutorialImgPostModalActivity.tutorialLoginCompletionEvent)) {
            FirebaseUtils.logEvent(getContext(), TutorialImgPostModalActivity.tutorialLoginCompletionEvent);
            TutorialImgPostModalActivity.tutorialLoginCompletionEvent = null;
        }
    }

    /**
     * Re-registers the messaging device id only while the preference says it is not yet in the
     * server DB; doLogout resets that flag to false.
     */
    private void registerGcmDeviceId() {
        if (!Preferences.getGcmDeviceIdRegistInDb(getContext())) {
            PrcmFirebaseMessagingService.doReRegistToServer(getApplicationContext());
        }
    }

    /**
     * The pid, t and s extras are read as strings and are null when absent; the subclass launches
     * the home tab before super.onFinish dismisses progress and finishSuccess fires any redirect.
     */
    private void checkAPIKeyForOpenID(Handler handler) {
        String pid = getIntent().getStringExtra(LoginCheckAndLoginActivityV2.INTENT_EXTRA_OPENID_PID);
        String t = getIntent().getStringExtra(LoginCheckAndLoginActivityV2.INTENT_EXTRA_OPENID_T);
        String s = getIntent().getStringExtra(LoginCheckAndLoginActivityV2.INTENT_EXTRA_OPENID_S);

        CheckApiKeyForOpenId task = new CheckApiKeyForOpenId(handler, pid, t, s) {
            @Override
            public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
                if (shouldShowTabHome) {
                    PrcmActivityLauncher launcher = new PrcmActivityLauncher(getActivity());
                    Intent intent = launcher.showTabHomeActivityIntent();
                    startActivity(intent);
                }
                sendLoginEventForLikeTutorialToFirebase();
                super.onFinish(result);
                finishSuccess();
                registerGcmDeviceId();
            }
        };
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
    }

    /**
     * Logs in with the OpenID values in place of email and password; unlike the account check, a
     * new key that fails checkAuth is not retried.
     */
    public class CheckApiKeyForOpenId extends ApiChannelTask<Void> {
        Context context = getApplicationContext();
        String pid;
        String t;
        String s;

        public CheckApiKeyForOpenId(Handler handler, String pid, String t, String s) {
            super(handler);
            this.pid = pid;
            this.t = t;
            this.s = s;
        }

        @Override
        public String getKey() {
            return "UrlIntentActivity.CheckApiKeyForOpenId";
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showProgressDialog("サーバに接続しています");
        }

        @Override
        public void onException(Exception e) {
            dismissProgressDialog();
            setResult(RESULT_ERROR);
            ApiResultCache.clearAll();
            showErrorAlertDialogAndFinish(e);
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            ApiAccessKey apiAccessKey;
            try {
                // An authorization failure here cancels the task and shows the login form; any
                // other exception from authOpenId reaches onException and ends the screen with an
                // error.
                apiAccessKey = ApiAuth.authOpenId(pid, t, s);
            } catch (AuthorizationRequiredException e) {
                Log.printStackTrace(e);
                ApiResultCache.clearAll();
                doReLoginOnMainThread(this);
                return null;
            }

            DataTransferConversionManager.sendEventIfNeeded(
                    context,
                    DataTransferConversionManager.DATA_TRANSFER_EVENT_DONE_LOGIN
            );

            Preferences.setAccountId(context, apiAccessKey.viewUserId);
            Preferences.setApiKeyForAccount(context, apiAccessKey.accessKey);
            // Every successful OpenID login marks the account as Twitter-linked; doLogout sets
            // this back to false.
            Preferences.setTwitterLinkForAccount(context, true);

            FirebaseUtils.setLoginUserProperty(context);
            AnalyticsUtils.getInstance(context).trackUserId(apiAccessKey.viewUserId);

            ApiResultCache.clearAll();

            // The key was just stored, so a failed check here means a fresh key was rejected, and
            // the user goes back to the form.
            if (ApiAuth.checkAuth(Preferences.getApiAccessKeyForAccount(context)) == false) {
                //作ったばかりのapi_key 非対応なので終了
                ApiResultCache.clearAll();
                doReLoginOnMainThread(this);
            } else {
                Intent intent = new Intent();
                intent.putExtra(
                        RESULT_EXTRA_KEY_API_ACCESS_KEY,
                        Preferences.getApiAccessKeyForAccount(context)
                );
                setResult(RESULT_ACCOUNT, intent);
            }

            return null;
        }

        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            dismissProgressDialog();
        }
    }

    /**
     * Static so other screens can forward redirect extras too; nothing is copied when input has no
     * redirect extra, and missing transition ids default to 0.
     */
    public static void copyRedirectIntent(Intent input, Intent output) {
        //リダイレクトIntentがあるか？
        if (input.hasExtra(LoginCheckAndLoginActivityV2.EXTRA_REDIRECT_INTENT)
                == true) {
            //リダイレクトIntentを保存
            output.putExtra(
                    LoginCheckAndLoginActivityV2.EXTRA_REDIRECT_INTENT,
                    true
            );
            // Stored under the same key as the boolean just above, so this value replaces it and
            // output ends up carrying the PendingIntent.
            output.putExtra(
                    LoginCheckAndLoginActivityV2.EXTRA_REDIRECT_INTENT,
                    (PendingIntent) input.getParcelableExtra(
                            LoginCheckAndLoginActivityV2.EXTRA_REDIRECT_INTENT
                    )
            );
            output.putExtra(
                    LoginCheckAndLoginActivityV2.EXTRA_REDIRECT_TRANSITION_IN,
                    input.getIntExtra(
                            LoginCheckAndLoginActivityV2.EXTRA_REDIRECT_TRANSITION_IN, 0
                    )
            );
            output.putExtra(
                    LoginCheckAndLoginActivityV2.EXTRA_REDIRECT_TRANSITION_OUT,
                    input.getIntExtra(
                            LoginCheckAndLoginActivityV2.EXTRA_REDIRECT_TRANSITION_OUT, 0
                    )
            );
        }
    }

    /**
     * Fires the redirect when one was given, applies its animations, then always finishes; when
     * the user is logged in, it then fetches the profile and may open the recommended-user modal.
     */
    public void finishSuccess() {
        if (getIntent().hasExtra(LoginCheckAndLoginActivityV2.EXTRA_REDIRECT_INTENT)
                == true) {
            try {
                //リダイレクト
                PendingIntent pendingIntent = getIntent().getParcelableExtra(
                        LoginCheckAndLoginActivityV2.EXTRA_REDIRECT_INTENT
                );
                // A cancelled PendingIntent is only logged, and the activity still finishes below
                // without redirecting.
                pendingIntent.send();
                //トランジション
                overridePendingTransition(
                        getIntent().getIntExtra(
                                LoginCheckAndLoginActivityV2.EXTRA_REDIRECT_TRANSITION_IN,
                                0
                        ),
                        getIntent().getIntExtra(
                                LoginCheckAndLoginActivityV2.EXTRA_REDIRECT_TRANSITION_OUT,
                                0
                        )
                );
            } catch (PendingIntent.CanceledException e) {
                Log.printStackTrace(e);
            }
        }
        finish();

        // Without a logged-in user there is no profile to check, so the recommendation step is
        // skipped.
        if (!getContext().isLoggedIn()) {
            return;
        }
        showRecommendUserIfNeeded();
    }

    public void onClickRegistButton(View v) {
        doRegist();
    }

    /**
     * Opens the reminder page through PrcmUrl's redirect URL for the path /reminder.
     */
    public void onClickReminderButton(View v) {
        openUrl(PrcmUrl.getRedirectUrl("/reminder"));
    }

    /**
     * The Twitter button gets every result, whatever its request code, before this class handles
     * its own LINE result.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (prcmTwitterLoginButton != null) {
            prcmTwitterLoginButton.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case LINE_REQUEST_CODE:
                try {
                    // If data or part of the parsed result is null, the NullPointerException is
                    // caught below and an inquiry prompt is shown in place of a login.
                    LineLoginResult result = LineLoginHelper.parseLoginResult(data);
                    switch (result.getResponseCode()) {
                        case SUCCESS:
                            // Login successful
                            // 成功

                            // Use Access Token
                            // 成功したときのアクセストークンの利用
                            final LineAccessToken accessToken = result.getLineCredential().getAccessToken();
                            final Intent intent = new Intent(getContext(), WebLineLoginActivity.class);
                            // Extras are added when the Runnable runs, so the signature and
                            // link-in-mode extras put on the same Intent earlier are included too.
                            Runnable showLineLoginActivity = new Runnable() {
                                @Override
                                public void run() {
                                    intent.putExtra("accessToken", accessToken.getAccessToken());
                                    // Absolute expiry in client time: issued at 1,000,000 ms with
                                    // 3,600,000 ms to live gives 4,600,000.
                                    intent.putExtra("expire", accessToken.getExpiresInMillis() + accessToken.getIssuedClientTimeMillis());
                                    copyRedirectIntent(getIntent(), intent);
                                    startActivity(intent);
                                    finish();
                                }
                            };

                            // In link-in-mode the signature is fetched first and the Runnable is
                            // posted from that task's onFinish; otherwise the Runnable is posted
                            // to the UI thread at once.
                            if (getIntent().getBooleanExtra("link-in-mode", false)) {
                                SignatureGetApiChannelTask task = new SignatureGetApiChannelTask(intent, showLineLoginActivity);
                                intent.putExtra("link-in-mode", true);
                                Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
                            } else {
                                getContext().getUiThreadHandler().post(showLineLoginActivity);
                            }

                            // Runs on every successful LINE result, in both modes, before the web
                            // login screen opens.
                            registerGcmDeviceId();
                            break;

                        // Any response other than SUCCESS falls back to the login form on the UI
                        // thread.
                        case CANCEL:
                        default:
                            // Login canceled, login error or other error
                            // ログインキャンセル、ログインエラー、もしくは他のエラー
                            getContext().getUiThreadHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoginForm();
                                }
                            });
                            break;
                    }
                } catch (NullPointerException e) {
                    // ログイン結果を取得できない場合は問い合わせを促すポップアップを表示させる
                    showInquiryFormConfirmDialog();
                    CrashlyticsUtils.recordException(e);
                }
                break;
        }
    }

    /**
     * Fetches a signature for the current key and attaches it to the LINE login Intent before
     * starting it; no Handler is passed to the base class.
     */
    public class SignatureGetApiChannelTask extends ApiChannelTask<SignatureApiResult> {
        private final Intent intent;
        private final Runnable showLineLoginActivity;

        public SignatureGetApiChannelTask(Intent intent, Runnable showLineLoginActivity) {
            this.intent = intent;
            this.showLineLoginActivity = showLineLoginActivity;
        }

        @Override
        public String getKey() {
            return "LoginCheckAndLoginActivityV2.doLineLogin.requestPrcmSignature";
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        /**
         * On any failure, account data is cleared and the form is shown on the UI thread, so the
         * LINE login screen is never opened.
         */
        @Override
        public void onException(Exception e) {
            getContext().getUiThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    doLogout();
                    showLoginForm();
                }
            });
        }

        @Override
        public SignatureApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return SignatureApi.get(getApiAccessKey());
        }

        /**
         * The result is stored under the signature extra before the Runnable is posted, so the
         * started screen receives it.
         */
        @Override
        public void onFinish(SignatureApiResult result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            intent.putExtra("signature", result);
            getContext().getUiThreadHandler().post(showLineLoginActivity);
        }
    }

    /**
     * Yes opens the inquiry form in the in-app browser; both No and cancelling the dialog record
     * the same no answer under line_login_error.
     */
    private void showInquiryFormConfirmDialog() {
        DialogUtils.showConfirmDialog(
                getContext(), null,
                "ご協力おねがいします！\nプリ画像アプリで不具合をみつけたら教えてください。",
                "はい", "いいえ",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Built with plain http and the app's web host from PrcmApplication.
                        String url = String.format("http://%s%s", PrcmApplication.getWebHost(), "/inquiry/form?mode=app&about=9");
                        startActivity(getActivityLauncher().showSimpleWebBrowseActivityIntent(url, "お問い合わせ"));
                        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("line_login_error", "yes");
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which
                    ) {
                        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("line_login_error", "no");
                    }
                },
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("line_login_error", "no");
                    }
                }
        );

    }

    /**
     * Returns the first child of the content frame, i.e. the view last passed to setContentView.
     */
    private View getRootView() {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        return viewGroup.getChildAt(0);
    }

    private View getLoginContentView() {
        return findViewById(R.id.content_view);
    }

    /**
     * When the form is already the root it only shows content_view again after
     * LoginOnClickListener hid it; otherwise it inflates the form, and click handlers are set
     * again each time.
     */
    public void showLoginForm() {
        dismissProgressDialog();
        if (getRootView().getId() == R.id.layout_login_form) {
            getLoginContentView().setVisibility(View.VISIBLE);
        } else {
            setContentView(R.layout.v2_login_form);
        }

        setTitle("ログイン/データ引継ぎ");

        findViewById(R.id.login).setOnClickListener(
                new LoginOnClickListener()
        );
        // Replaces the static reference, so onActivityResult always passes results to the button
        // of the latest form.
        prcmTwitterLoginButton = ((PrcmTwitterLoginButton) findViewById(
                R.id.twitter_login_button
        ));
        prcmTwitterLoginButton.setOnClickListener(
                new TwitterLoginOnClickListener()
        );
        prcmTwitterLoginButton.setCallback(new Callback<TwitterSession>() {

            @Override
            public void failure(TwitterException exception) {
                Log.printStackTrace(exception);
                CrashlyticsUtils.recordException(exception);
            }

            @Override
            public void success(Result<TwitterSession> session) {
                Intent intent = new Intent(getContext(), TwitterSdkLoginActivity.class);
                intent.putExtra("accessToken", session.data.getAuthToken().token);
                intent.putExtra("authTokenSecret", session.data.getAuthToken().secret);
                LoginCheckAndLoginActivityV2.copyRedirectIntent(getIntent(), intent);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.line_login).setOnClickListener(
                new LineLoginOnClickListener()
        );
    }

    /**
     * Needs both fields to be non-empty; example: an empty password shows an alert and sends no
     * request, while filled fields hide the form and start doLoginOrShowForm.
     */
    public class LoginOnClickListener implements View.OnClickListener {
        private LoginOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            DataTransferConversionManager.sendLoginEventIfNeeded(getContext(), DataTransferConversionManager.LOGIN_TYPE_MAIL);
            String email = ((EditText) findViewById(R.id.email)).getText().toString();
            String password = ((EditText) findViewById(R.id.password)).getText().toString();
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                getLoginContentView().setVisibility(View.GONE);
                setTitle("");
                doLoginOrShowForm(email, password);
            } else {
                showAlertDialog("メールアドレスとパスワードを入力してください。");
            }
        }
    }

    /**
     * Only records a Twitter login event; the login result comes back through the callback set in
     * showLoginForm.
     */
    public class TwitterLoginOnClickListener implements View.OnClickListener {
        private TwitterLoginOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            DataTransferConversionManager.sendLoginEventIfNeeded(getContext(), DataTransferConversionManager.LOGIN_TYPE_TWITTER);
        }
    }

    /**
     * Clears account data and shows the form; it changes views, so code on a task thread reaches
     * it through doReLoginOnMainThread.
     */
    public void doReLogin() {
        doLogout();
        showLoginForm();
    }

    /**
     * doReLogin for a task's doTask: the form is shown on the main thread, and the task's onFinish,
     * which would leave the screen, is dropped.
     */
    private void doReLoginOnMainThread(ApiChannelTask<?> task) {
        task.cancel();
        getContext().getUiThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                doReLogin();
            }
        });
    }

    /**
     * Clears only account data; the view-user id and key stay, so the app keeps working as a guest
     * after logout.
     */
    public void doLogout() {
        Preferences.setAccountEmail(this, null);
        Preferences.setAccountPassword(this, null);
        Preferences.setAccountId(this, 0);
        Preferences.setApiKeyForAccount(this, null);
        Preferences.setAccountAlbumId(this, null);
        Preferences.setTwitterLinkForAccount(this, false);
        // Resetting the flag before re-registering makes registerGcmDeviceId register again after
        // the next login.
        Preferences.setGcmDeviceIdRegistInDb(this, false);
        PrcmFirebaseMessagingService.doReRegistToServer(getContext());

        ApiResultCache.clearAll();
        FirebaseUtils.setNonLoginUserProperty(this);
    }

    /**
     * Logs out first, so the account task finds no account key, sets created to true and
     * authenticates with the new credentials.
     */
    public void doLoginOrShowForm(String email, String password) {
        //新しくemail/passwordでログインする際は、すでに登録しているものを削除
        doLogout();

        //email/passwordをセット
        Preferences.setAccountEmail(this, email);
        // Stored before the task is queued, because CheckApiKeyForAccount reads them from
        // Preferences in doTask.
        Preferences.setAccountPassword(this, password);

        final Handler handler = new Handler();
        // Unlike the base handler, failures keep this screen open: account data is cleared, the
        // form returns and an alert explains the failure.
        CheckApiKeyForAccount task = new CheckApiKeyForAccount(handler) {
            @Override
            public void onException(Exception e) {
                doLogout();
                //ログイン失敗時はフォームを再表示
                showLoginForm();
                if (e instanceof AuthorizationRequiredException) {
                    showAlertDialog("ログインできませんでした。メールアドレスとパスワードが正しく入力できているか確認してください。");
                } else {
                    showErrorAlertDialog(e);
                }
            }

            @Override
            public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
                // After the base steps, re-registers the device id, fires any redirect, then marks
                // the user as a member (setAccountMember 1).
                super.onFinish(result);
                PrcmFirebaseMessagingService.doReRegistToServer(getApplicationContext());
                finishSuccess();
                Preferences.setAccountMember(LoginCheckAndLoginActivityV2.this, 1);
            }
        };
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
    }
}
