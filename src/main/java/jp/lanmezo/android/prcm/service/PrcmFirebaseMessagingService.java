/*
 * Handles incoming push messages and keeps this device's push token registered with the app's push
 * server. onMessageReceived copies a fixed set of payload keys into an Intent, and onHandleIntent
 * dispatches on its "action" code to one handler per message kind. A handler may fetch details
 * through the blocking API classes, then builds a notification whose tap target is wrapped by
 * createActivityPendingIntent, and shows it. Registration runs from doRegist, doReRegistToServer,
 * intervalRegist, onNewToken and serviceTokenVerify, all of which end in doRegistToServer. The
 * static registRetryTimer serialises registration attempts and schedules their retries, and
 * Preferences keep the accepted token and the time it was registered.
 */
package jp.lanmezo.android.prcm.service;

import org.greenrobot.eventbus.EventBus;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.Metadata;
import com.google.firebase.iid.StoredToken;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.TalkContentActivity;
import jp.lanmezo.android.prcm.activity.UrlIntentActivity;
import jp.lanmezo.android.prcm.activity.WebBrowserActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.ListPicturesApi;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.PushApi;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.NotificationApiScores;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.PicturesResult;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.NotificationApi;
import jp.lanmezo.android.prcm.exception.AnonymousDataException;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.json.PrcmOnlineThumbnail;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.task.ApiAsyncTask;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.NotificationUtil;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class PrcmFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Preferences key for the token the push server last accepted; __onPostExecute writes it and
     * getRegistrationId reads it back.
     */
    public static final String REG_ID = "regId";
    private static final String TAG = "Firebase";
    /**
     * Tag handed to NotificationApi.updateScores so that background request can be told apart from
     * others.
     */
    private static final String API_TAG = "FirebaseMessagingService.updateNotificationCountInBackground";
    /**
     * Null when no registration chain is running; otherwise the Timer of the current chain, which
     * holds any pending 15-second retry. Tasks compare it by identity with the timer they were
     * created under to learn whether a newer chain has replaced them.
     */
    private static Timer registRetryTimer = null;
    /**
     * Values compared with the payload's "action" extra in onHandleIntent; GD is handled exactly
     * like FL, including its notification id and analytics.
     */
    public static final String ACTION_COMMENT_ADDED_TO_MY_IMAGE = "PA2";
    public static final String ACTION_LIKE_ADDED_TO_MY_IMAGE = "LK";
    public static final String ACTION_COMMENT_REPLIED = "CR2";
    public static final String ACTION_NOTIFICATION_WEBVIEW = "NW";
    public static final String ACTION_NOTIFICATION_VIEW = "NV";
    public static final String ACTION_SEARCH_BY_KEYWORD = "SK";
    public static final String ACTION_USER_FOLLOWED = "FL";
    public static final String ACTION_USER_FOLLOWED_SPARE = "GD";
    public static final String ACTION_ALBUM_FOLLOWED = "AF";
    public static final String ACTION_ALBUM_UPDATE = "AU";
    public static final String ACTION_SERVICE_TOKEN_VERIFY = "STV";
    public static final String ACTION_TALK_COMMENTED = "TC";
    public static final String ACTION_TALK_COMMENT_REPLIED = "TCR";
    public static final String ACTION_TIMELINE_UPDATED = "TU";

    /**
     * Page keys passed to createActivityPendingIntent and to some TreasureDataUtils impressions to
     * label the screen a notification opens.
     */
    public static final String SCREEN_NAME_PROFILE = "Profile";
    public static final String SCREEN_NAME_WEB = "Web";
    public static final String SCREEN_NAME_IMAGE_DETAIL = "Image Detail";
    public static final String SCREEN_NAME_ALBUM_DETAIL = "Album Detail";
    public static final String SCREEN_NAME_KEYWORD_SEARCH_RESULT = "Keyword Search Result";
    public static final String SCREEN_NAME_TALK_CONTENT = "Talk Content";
    public static final String SCREEN_NAME_TIMELINE_UPDATED = "Timeline Detail";

    public PrcmFirebaseMessagingService() {
    }

    /**
     * Uses the stored token when there is one; with no stored token it falls back to reading the
     * token kept by FirebaseInstanceId.
     */
    public static void doRegist(Context context) {
        String gcmRegId = getRegistrationId(context);

        if (gcmRegId == null) {
            generateTokenToRegister(context);
            return;
        }

        Log.d("FCM already registered");

        doRegistToServer(context, gcmRegId);
    }

    /**
     * Reads the token FirebaseInstanceId keeps for the default sender and sends it to the push
     * server, if one exists.
     */
    private static void generateTokenToRegister(Context context) {
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance(FirebaseApp.getInstance());

        FirebaseApp firebaseApp = firebaseInstanceId.app;
        // checkRequiredOptions runs before getStoredToken so the app's Firebase options are
        // validated before the sender id is read from them.
        FirebaseInstanceId.checkRequiredOptions(firebaseApp);
        StoredToken tokenEntry = firebaseInstanceId.getStoredToken(Metadata.getDefaultSenderId(firebaseApp), "*");
        // refreshToken only starts a refresh; this method still sends the token read above, and if
        // nothing was stored, nothing is sent here.
        if (firebaseInstanceId.tokenNeedsRefresh(tokenEntry)) {
            firebaseInstanceId.refreshToken();
        }

        final String token = tokenEntry != null ? tokenEntry.token : null;

        if (token != null) {
            doRegistToServer(context, token);
        }
    }

    /**
     * Forces a new server registration of the stored token even if one happened recently; with no
     * stored token it behaves like doRegist.
     */
    public static void doReRegistToServer(Context context) {
        String gcmRegId = getRegistrationId(context);

        if (gcmRegId == null) {
            doRegist(context);
            return;
        }

        // Setting the registered time to 0 makes it look very old, so until the new registration
        // succeeds intervalRegist's 72-hour test fails and it registers again.
        Preferences.setPushNotificationRegistered(context, 0L);
        doRegistToServer(context, gcmRegId);
    }

    /**
     * Entry point for every server registration: it drops any running chain and starts a new one
     * with 12 retries.
     */
    public static void doRegistToServer(Context context, final String regId) {
        // Cancelling discards a retry already scheduled for an older token; setting the field to
        // null lets _doRegistToServerRetry start the new chain.
        if (registRetryTimer != null) {
            registRetryTimer.cancel();
            registRetryTimer = null;
        }

        // The previously stored token goes along with the new one. After onNewToken they can
        // differ, which lets the server relate the old registration to the new token.
        String nowRegId = getRegistrationId(context);

        // 12 is the number of retries after the first attempt, so up to 13 requests are made, 15
        // seconds apart.
        _doRegistToServerRetry(context, regId, nowRegId, 12);
    }

    /**
     * Starts one registration attempt, unless a chain already owns registRetryTimer.
     */
    private static void _doRegistToServerRetry(final Context context, final String regId, final String nowRegId, int leftRetryCount) {
        // A non-null timer means an attempt is in flight or a retry is waiting, so a second
        // concurrent chain is refused rather than queued.
        if (registRetryTimer != null) {
            return;
        }

        // The timer must be assigned before the task is constructed, because the task's retryTimer
        // field captures registRetryTimer at construction. It is a daemon Timer, so it does not
        // keep the process alive.
        registRetryTimer = new Timer(true);
        ApiAccessKey apiAccessKey = PrcmContextWrapper.getApiAccessKey(context);
        final ApiAsyncTaskRegistPushServer apiAsyncTaskRegistPushServer = new ApiAsyncTaskRegistPushServer(apiAccessKey, regId, nowRegId, context, leftRetryCount);
        apiAsyncTaskRegistPushServer.execute();
    }

    /**
     * Background call that registers a token with the push server. On success it records the token
     * locally; on failure it schedules the next retry or reports the final failure in a toast.
     */
    public static class ApiAsyncTaskRegistPushServer extends ApiAsyncTask<Void> {
        final private ApiAccessKey apiKey;
        final private String registrationId;
        final private int retryCount;
        private final String currentToken;
        private final Context context;
        /**
         * Captured when the task is built; the callbacks compare it with the static field so a
         * task from a cancelled chain does nothing.
         */
        private final Timer retryTimer = registRetryTimer;

        public ApiAsyncTaskRegistPushServer(ApiAccessKey key, String registrationId, String nowRegId, Context context, int retryCount) {
            apiKey = key;
            this.registrationId = registrationId;
            currentToken = nowRegId;
            this.context = context;
            this.retryCount = retryCount;
        }

        /**
         * An authorization failure goes through the same retry path as any other error.
         */
        @Override
        public void __onAuthorizationRequired(AuthorizationRequiredException e) {
            __onException(e);
        }

        /**
         * Retries on the chain's own timer while retries remain; otherwise ends the chain and
         * tells the user that registration failed.
         */
        @Override
        public void __onException(Exception e) {
            // The chain was replaced by a newer doRegistToServer call, so this failure is ignored.
            if (registRetryTimer != retryTimer) {
                return;
            }
            if (retryCount > 0) {
                if (registRetryTimer != null) {
                    // The retry waits 15000 ms on the current timer. For example, retryCount 12
                    // schedules a retry that runs with 11, and the chain stops once a failure
                    // arrives with 0.
                    registRetryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The field is cleared first because _doRegistToServerRetry returns
                            // early while it is non-null; that call then installs a fresh Timer
                            // for the next attempt.
                            registRetryTimer = null;
                            _doRegistToServerRetry(context, registrationId, currentToken, retryCount - 1);
                        }
                    }, 15000L);
                }
            } else {
                // Clearing the field ends the chain, so a later doRegist or intervalRegist can
                // start over.
                registRetryTimer = null;

                String errorMessage;
                // A PrcmException's own message is shown; any other failure is shown as the
                // generic network error string.
                if (e instanceof PrcmException) {
                    errorMessage = e.getMessage();
                } else {
                    errorMessage = context.getString(R.string.network_error);
                }

                errorMessage = context.getString(R.string.notification_registration_failure) + "\n" + errorMessage;
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public Void __doInBackground() throws AuthorizationRequiredException, ApiAccessException, PrcmException {
            PushApi.registPushServer(apiKey, registrationId, currentToken);

            return null;
        }

        /**
         * 登録に成功したことの記録を行う。
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void __onPostExecute(Void result) {
            // Results from a superseded chain are dropped, so a late success cannot overwrite the
            // token stored by a newer registration.
            if (registRetryTimer != retryTimer) {
                return;
            }
            registRetryTimer = null;

            // Stores the registration time that intervalRegist checks, then saves the accepted
            // token as the current one.
            Preferences.setPushNotificationRegistered(context);
            Log.d("POSTが終わったらREG_IDを更新する");
            Preferences.addString(context, REG_ID, registrationId);
            Preferences.setGcmDeviceIdRegistInDb(context, true);
        }
    }

    /**
     * 端末に記録した情報からRegistrationIDを取得する
     */
    public static String getRegistrationId(Context context) {
        // Values that StringUtils.isNotEmpty rejects come back as null, so callers only need to
        // test for null.
        String gcmRegId = Preferences.getString(context, REG_ID);
        if (!StringUtils.isNotEmpty(gcmRegId)) {
            return null;
        }

        return gcmRegId;
    }

    /**
     * Re-registers only if no token is stored or the last registration is at least 72 hours old.
     */
    public static void intervalRegist(Context context) {
        String gcmRegId = getRegistrationId(context);

        // すで登録済みで登録から72時間以内
        if (gcmRegId != null
                && (System.currentTimeMillis() / 1000L
                - Preferences.getPushNotificationRegistered(context) < 3 * 24 * 60 * 60)) {
            Log.d("GCM already registered");
            return;
        }

        doRegist(context);
    }

    @Override
    public void onNewToken(String token) {
        // The new token is sent at once, while the token currently stored becomes nowRegId inside
        // doRegistToServer.
        doRegistToServer(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every failure in parsing or handling, such as a non-numeric id that makes Long.valueOf
        // throw, is recorded and swallowed here, so one bad payload only loses its own
        // notification.
        try {

            Log.d(TAG, "From: " + remoteMessage.bundle.getString("from"));
            Log.d(TAG, "MessageType: " + remoteMessage.bundle.getString("message_type"));

            onHandleIntent(convertHashMapToIntent(remoteMessage.getData()));
        } catch (Exception e) {
            CrashlyticsUtils.recordException(e);
        }
    }

    /**
     * Only the keys listed below are copied, and other payload keys are dropped.
     */
    private Intent convertHashMapToIntent(Map<String, String> extras) {
        // A key that is missing from the map is still put here with a null value; the loop below
        // takes such keys out again.
        Intent intent = new Intent();
        intent.putExtra("action", extras.get("action"));
        intent.putExtra("open_link_in_browser", extras.get("open_link_in_browser"));
        intent.putExtra("ignore_link", extras.get("ignore_link"));
        intent.putExtra("no_navigation_buttons", extras.get("no_navigation_buttons"));
        intent.putExtra("notification_title", extras.get("notification_title"));
        intent.putExtra("unique", extras.get("unique"));
        intent.putExtra("url", extras.get("url"));
        intent.putExtra("title", extras.get("title"));
        intent.putExtra("message", extras.get("message"));
        intent.putExtra("gazo_id", extras.get("gazo_id"));
        intent.putExtra("user_name", extras.get("user_name"));
        intent.putExtra("gazo_title", extras.get("gazo_title"));
        intent.putExtra("view_user_id", extras.get("view_user_id"));
        intent.putExtra("sys_id", extras.get("sys_id"));
        intent.putExtra("album_title", extras.get("album_title"));
        intent.putExtra("style", extras.get("style"));
        intent.putExtra("k", extras.get("k"));
        intent.putExtra("no_history", extras.get("no_history"));
        intent.putExtra("check_newest_post_id_larger_by_history", extras.get("check_newest_post_id_larger_by_history"));
        intent.putExtra("push_notification_devices_id", extras.get("push_notification_devices_id"));
        intent.putExtra("token_sha1", extras.get("token_sha1"));
        intent.putExtra("talk_id", extras.get("talk_id"));
        intent.putExtra("res_id", extras.get("res_id"));
        intent.putExtra("talk_title", extras.get("talk_title"));
        intent.putExtra("nlid", extras.get("nlid"));
        intent.putExtra("big_picture_url", extras.get("big_picture_url"));
        intent.putExtra("big_picture_id", extras.get("big_picture_id"));
        intent.putExtra("message_id", extras.get("message_id"));
        intent.putExtra("contents_type", extras.get("contents_type"));
        // A key the payload lacks is removed again, so the handlers' hasExtra checks see it as absent.
        for (String key : new ArrayList<>(intent.getExtras().keySet())) {
            if (!extras.containsKey(key)) {
                intent.removeExtra(key);
            }
        }

        // Example: the payload {action: "LK", gazo_id: "42"} comes out as an Intent with only
        // those two extras, so hasExtra("style") is false.
        return intent;
    }

    private void onHandleIntent(Intent intent) {
        // Handlers run synchronously on the calling thread, including their API fetches and bitmap
        // reads, before the notification is shown.
        String action = intent.getStringExtra("action");
        Log.d("GCM message: " + action);

        if (ACTION_COMMENT_ADDED_TO_MY_IMAGE.equals(action)) {
            actionCommentAddedToMyImage(action, intent);
        } else if (ACTION_LIKE_ADDED_TO_MY_IMAGE.equals(action)) {
            actionLikeAdded(action, intent);
        } else if (ACTION_COMMENT_REPLIED.equals(action)) { // レプライが来た
            actionCommentReplied(action, intent);
        } else if (ACTION_NOTIFICATION_WEBVIEW.equals(action)) { // 管理者が強制 Activity を表示する
            // message
            // open_link_in_browser
            // url
            actionNotificationWebview(action, intent);
        } else if (ACTION_NOTIFICATION_VIEW.equals(action)) { // 管理者が Notification を単純に表示させる
            // message
            // url
            actionNotificationView(action, intent);
        } else if (ACTION_SEARCH_BY_KEYWORD.equals(action)) { // 検索結果を表示するもの
            actionSsearchByKeyword(action, intent);
        } else if (ACTION_USER_FOLLOWED.equals(action)) { // フォローされた
            actionUserFollowed(action, intent);
        } else if (ACTION_USER_FOLLOWED_SPARE.equals(action)) { // フォローされたパラレル
            // Passing ACTION_USER_FOLLOWED instead of "GD" gives both codes the same notification
            // id, so a GD notification replaces a pending FL one and the other way round.
            actionUserFollowed(ACTION_USER_FOLLOWED, intent);
        } else if (ACTION_ALBUM_FOLLOWED.equals(action)) { // アルバムがフォローされた
            actionAlbumFollowed(action, intent);
        } else if (ACTION_ALBUM_UPDATE.equals(action)) { // アルバムに画像が追加された
            actionAlbumUpdate(action, intent);
        } else if (ACTION_SERVICE_TOKEN_VERIFY.equals(action)) { // 登録されたトークンが古い場合の再生成
            serviceTokenVerify(action, intent);
        } else if (ACTION_TALK_COMMENTED.equals(action)) { // トークにコメントが付けられた
            actionTalkCommented(action, intent);
        } else if (ACTION_TALK_COMMENT_REPLIED.equals(action)) { // あなたの投稿にレスが来た
            actionTalkCommentReplied(action, intent);
        } else if (ACTION_TIMELINE_UPDATED.equals(action)) {
            setActionTimelineUpdated(action, intent);
        } else {
            Log.d("Unknown action code, skip.");
            // Only a missing or empty action is reported as an error; an unknown non-empty code is
            // just logged and skipped.
            if (TextUtils.isEmpty(action)) {
                CrashlyticsUtils.recordException(new NullPointerException("action must be not null: " + intent.toString()));
            }
        }

        // Every action except NV triggers a refresh of the notification counts, including unknown
        // actions and handlers that returned early.
        if (!ACTION_NOTIFICATION_VIEW.equals(action)) {
            // Looper.prepare throws if the thread already has a Looper, so it is called only when
            // myLooper returns null, before the callback-based request starts.
            if (null == Looper.myLooper()) {
                Looper.prepare();
            }
            updateNotificationCountInBackground();
        }
    }

    /**
     * Requests fresh notification scores without waiting for them; the result is not used here,
     * and errors are only logged.
     */
    public void updateNotificationCountInBackground() {
        ApiFieldParameterLimiter apiFieldParameterLimiter = new ApiFieldParameterLimiter();
        // The field limiter is emptied first, so the request asks for exactly the fields
        // NotificationApiScores declares as required.
        apiFieldParameterLimiter.defaultEmpty();
        NotificationApiScores.addRequiredApiFieldParameters(apiFieldParameterLimiter);
        NotificationApi.updateScores(API_TAG, apiFieldParameterLimiter,
                new ApiWorker.Callback<NotificationApiScores>() {

                    @Override
                    public void onQueued() {
                    }

                    @Override
                    public void onFinish(NotificationApiScores result) {
                    }

                    @Override
                    public void onAuthorizationRequired(
                            AuthorizationRequiredException e) {
                        Log.printStackTrace(e);
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.printStackTrace(e);
                    }
                });
    }

    /**
     * Shows the notification for a comment on the user's image; it needs gazo_id, and the picture
     * details fetched here are optional.
     */
    private void actionCommentAddedToMyImage(String action, Intent intent) {
        if (!intent.hasExtra("gazo_id")) {
            return;
        }

        PrcmContextWrapper prcmContextWrapper = new PrcmContextWrapper(this.getApplicationContext());
        PrcmActivityLauncher prcmActivityLauncher = new PrcmActivityLauncher(this.getApplicationContext());

        // A non-numeric gazo_id throws here and is caught in onMessageReceived, so no notification
        // is shown.
        long gazoId = Long.valueOf(intent.getStringExtra("gazo_id"));

        FirebaseUtils.logEvent(getApplicationContext(), "push_receive_comment");
        AnalyticsUtils.getInstance(this).trackEvent(this, null, "push receive", "receive_comment", Long.toString(gazoId), null);
        TreasureDataUtils.getInstance(this).uploadImpEvent("push_receive_comment", "Image Detail", Long.toString(gazoId));

        PictureDetailResult pictureDetailResult;
        try {
            // A failed fetch is logged and the method goes on with null: the detail screen is
            // opened by id, and the title falls back to the payload's gazo_title.
            pictureDetailResult = PictureApi.get(prcmContextWrapper.getApiAccessKey(), gazoId);
        } catch (Exception e) {
            Log.printStackTrace(e);
            pictureDetailResult = null;
        }

        Intent activityIntent;

        if (pictureDetailResult == null) {
            activityIntent = prcmActivityLauncher.showPicDetailActivityIntent(gazoId);
        } else {
            activityIntent = prcmActivityLauncher.showPicDetailActivityIntent(pictureDetailResult);
        }

        String title = String.format("%sさんがあなたの画像「%s」にコメントしました！",
                intent.getStringExtra("user_name"),
                (pictureDetailResult == null ? intent.getStringExtra("gazo_title") : pictureDetailResult.getTitle()));

        // Example: action "PA2" with gazo_id 42 hashes "PA242", so further comments on image 42
        // replace that notification, while a like on it ("LK42") gets its own.
        int notificationId = (action + Long.toString(gazoId)).hashCode();


        // The data URI carries the notification id. PendingIntents that match on everything but
        // extras are treated as the same, and this keeps a comment, a like and a reply for one
        // image, which share a request code, apart.
        activityIntent.setData(Uri.parse(String.format("prepics://prepics.com/pic?gazo_id=%d&unique=%d", gazoId, notificationId)));
        NotificationCompat.Builder builder = getNotificationBuilder("プリ画像 - コメントがつきました！", title, "プリ画像 - コメントがつきました！");
        if (builder != null) {
            FirebaseUtils.logEvent(getApplicationContext(), "push_open_comment");
            setNotificationActivityIntent(builder, createActivityPendingIntent(intent, "open_comment", SCREEN_NAME_IMAGE_DETAIL, Long.toString(gazoId), activityIntent));
            setNotificationPictureIcon(builder, pictureDetailResult);

            // A style is tried only when the payload names one. If the payload's own big picture
            // cannot be built, the fetched picture's large thumbnail is used. If that also fails,
            // the notification stays plain.
            if (intent.hasExtra("style")) {
                NotificationCompat.Style style = generateNotificationStyleFromIntent(intent, "プリ画像 - コメントがつきました！", title);
                if (style == null) {
                    if (pictureDetailResult != null) {
                        try {
                            style = generateBigPictureNotificationStyleFromPictureDetail("プリ画像 - コメントがつきました！", title, pictureDetailResult);
                        } catch (Exception e) {
                            // TODO Log
                        }
                    }
                }
                if (style != null) {
                    builder.setStyle(style);
                }
            }

            NotificationUtil.showNotification(notificationId, builder.build());
        }
    }

    /**
     * Same flow as the comment handler but with like texts and analytics; the notification id uses
     * "LK", so it never replaces a comment notification for the same image.
     */
    private void actionLikeAdded(String action, Intent intent) {
        if (!intent.hasExtra("gazo_id")) {
            return;
        }

        PrcmContextWrapper prcmContextWrapper = new PrcmContextWrapper(this.getApplicationContext());
        PrcmActivityLauncher prcmActivityLauncher = new PrcmActivityLauncher(this.getApplicationContext());

        long gazoId = Long.valueOf(intent.getStringExtra("gazo_id"));
        FirebaseUtils.logEvent(getApplicationContext(), "push_receive_like");
        AnalyticsUtils.getInstance(this).trackEvent(this, null, "push receive", "receive_like", Long.toString(gazoId), null);
        TreasureDataUtils.getInstance(this).uploadImpEvent("push_receive_like", "Image Detail", Long.toString(gazoId));

        PictureDetailResult pictureDetailResult;
        try {
            pictureDetailResult = PictureApi.get(prcmContextWrapper.getApiAccessKey(), gazoId);
        } catch (Exception e) {
            Log.printStackTrace(e);
            pictureDetailResult = null;
        }

        Intent activityIntent;

        if (pictureDetailResult == null) {
            activityIntent = prcmActivityLauncher.showPicDetailActivityIntent(gazoId);
        } else {
            activityIntent = prcmActivityLauncher.showPicDetailActivityIntent(pictureDetailResult);
        }

        String title = String.format("%sさんがあなたの画像「%s」に『いいね』しました！",
                intent.getStringExtra("user_name"),
                (pictureDetailResult == null ? intent.getStringExtra("gazo_title") : pictureDetailResult.getTitle()));

        int notificationId = (action + Long.toString(gazoId)).hashCode();


        activityIntent.setData(Uri.parse(String.format("prepics://prepics.com/pic?gazo_id=%d&unique=%d", gazoId, notificationId)));
        NotificationCompat.Builder builder = getNotificationBuilder("プリ画像 - 『いいね』されました！", title, "プリ画像 - 『いいね』されました！");
        if (builder != null) {
            FirebaseUtils.logEvent(getApplicationContext(), "push_open_like");
            setNotificationActivityIntent(builder, createActivityPendingIntent(intent, "open_like", SCREEN_NAME_IMAGE_DETAIL, Long.toString(gazoId), activityIntent));
            setNotificationPictureIcon(builder, pictureDetailResult);

            if (intent.hasExtra("style")) {
                NotificationCompat.Style style = generateNotificationStyleFromIntent(intent, "プリ画像 - 『いいね』されました！", title);
                if (style == null) {
                    if (pictureDetailResult != null) {
                        try {
                            style = generateBigPictureNotificationStyleFromPictureDetail("プリ画像 - 『いいね』されました！", title, pictureDetailResult);
                        } catch (Exception e) {
                            // TODO Log
                        }
                    }
                }
                if (style != null) {
                    builder.setStyle(style);
                }
            }

            NotificationUtil.showNotification(notificationId, builder.build());
        }
    }

    /**
     * Same flow as the comment handler, for a reply to the user's comment on an image; the id
     * prefix "CR2" keeps it separate per image.
     */
    private void actionCommentReplied(String action, Intent intent) { // レプライが来た
        if (!intent.hasExtra("gazo_id")) {
            return;
        }

        PrcmContextWrapper prcmContextWrapper = new PrcmContextWrapper(this.getApplicationContext());
        PrcmActivityLauncher prcmActivityLauncher = new PrcmActivityLauncher(this.getApplicationContext());

        long gazoId = Long.valueOf(intent.getStringExtra("gazo_id"));
        FirebaseUtils.logEvent(getApplicationContext(), "push_receive_comment_res");
        AnalyticsUtils.getInstance(this).trackEvent(this, null, "push receive", "receive_comment_res", Long.toString(gazoId), null);
        TreasureDataUtils.getInstance(this).uploadImpEvent("push_receive_comment_res", "Image Detail", Long.toString(gazoId));

        PictureDetailResult pictureDetailResult;
        try {
            pictureDetailResult = PictureApi.get(prcmContextWrapper.getApiAccessKey(), gazoId);
        } catch (Exception e) {
            Log.printStackTrace(e);
            pictureDetailResult = null;
        }

        Intent activityIntent;

        if (pictureDetailResult == null) {
            activityIntent = prcmActivityLauncher.showPicDetailActivityIntent(gazoId);
        } else {
            activityIntent = prcmActivityLauncher.showPicDetailActivityIntent(pictureDetailResult);
        }

        // Unlike the comment and like titles, this one names only the sender, so it does not
        // depend on the picture fetch.
        String title = String.format("%sさんがあなたのコメントに返信しました！",
                intent.getStringExtra("user_name"));

        int notificationId = (action + Long.toString(gazoId)).hashCode();


        activityIntent.setData(Uri.parse(String.format("prepics://prepics.com/pic?gazo_id=%d&unique=%d", gazoId, notificationId)));
        NotificationCompat.Builder builder = getNotificationBuilder("プリ画像 - コメントに返信がつきました！", title, "プリ画像 - コメントに返信がつきました！");
        if (builder != null) {
            FirebaseUtils.logEvent(getApplicationContext(), "push_open_comment_res");
            setNotificationActivityIntent(builder, createActivityPendingIntent(intent, "open_comment_res", SCREEN_NAME_IMAGE_DETAIL, Long.toString(gazoId), activityIntent));
            setNotificationPictureIcon(builder, pictureDetailResult);

            if (intent.hasExtra("style")) {
                NotificationCompat.Style style = generateNotificationStyleFromIntent(intent, "プリ画像 - コメントに返信がつきました！", title);
                if (style == null) {
                    if (pictureDetailResult != null) {
                        try {
                            style = generateBigPictureNotificationStyleFromPictureDetail("プリ画像 - コメントに返信がつきました！", title, pictureDetailResult);
                        } catch (Exception e) {
                            // TODO Log
                        }
                    }
                }
                if (style != null) {
                    builder.setStyle(style);
                }
            }

            NotificationUtil.showNotification(notificationId, builder.build());
        }
    }

    /**
     * Shows an admin notification that opens the payload URL in WebBrowserActivity; it also serves
     * as the fallback for NV URLs that UrlIntentActivity does not handle.
     */
    private void actionNotificationWebview(String action, Intent intent) { // 管理者が強制 Activity を表示する
        if (!intent.hasExtra("url")) {
            return;
        }

        FirebaseUtils.logEvent(getApplicationContext(), "push_receive_admin");
        AnalyticsUtils.getInstance(this).trackEvent(this, null, "push receive", "receive_admin", intent.getStringExtra("unique"), null);
        TreasureDataUtils.getInstance(this).uploadImpEvent("push_receive_admin", "Web", intent.getStringExtra("unique"));

        String url = intent.getStringExtra("url");
        Intent webActivityIntent = new Intent(this, WebBrowserActivity.class);
        if (intent.hasExtra("title")) {
            webActivityIntent.putExtra("title", intent.getStringExtra("title"));
        }
        webActivityIntent.putExtra("url", url);
        // These three options are presence flags: any payload value, even "false", sets 1, because
        // only keys present in the payload survive convertHashMapToIntent.
        if (intent.hasExtra("open_link_in_browser")) {
            webActivityIntent.putExtra("open_link_in_browser", 1);
        }
        if (intent.hasExtra("ignore_link")) {
            webActivityIntent.putExtra("ignore_link", 1);
        }
        if (intent.hasExtra("no_navigation_buttons")) {
            webActivityIntent.putExtra("no_navigation_buttons", 1);
        }

        String title = getString(R.string.app_name);
        if (intent.hasExtra("notification_title")) {
            title = intent.getStringExtra("notification_title");
        }
        String message = intent.getStringExtra("message");

        // With no "unique" in the payload the concatenation reads "NWnull", so all such
        // notifications share one id and replace each other.
        int notificationId = (action + intent.getStringExtra("unique")).hashCode();


        FirebaseUtils.logEvent(getApplicationContext(), "push_open_admin");
        // The tap target goes to the builder directly instead of through
        // setNotificationActivityIntent; the title doubles as ticker text.
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(title, message, title, createActivityPendingIntent(intent, "open_admin", SCREEN_NAME_WEB, intent.getStringExtra("unique"), webActivityIntent));
        if (intent.hasExtra("style")) {
            NotificationCompat.Style style = generateNotificationStyleFromIntent(intent, title, message);
            if (style != null) {
                notificationBuilder.setStyle(style);
            }
        }

        NotificationUtil.showNotification(notificationId, notificationBuilder.build());
    }

    /**
     * Shows an admin notification for a URL. News URLs open an in-app news screen and are
     * remembered in Preferences; other URLs open through UrlIntentActivity, or WebBrowserActivity
     * when it does not handle them.
     */
    private void actionNotificationView(String action, Intent intent) { // 管理者が Notification を単純に表示させる
        if (!intent.hasExtra("url")) {
            return;
        }

        // コレクション送客の場合
        if ("collection_recommend".equals(intent.getStringExtra("unique"))) {
            FirebaseUtils.logEvent(getApplicationContext(), "push_receive_collection");
            TreasureDataUtils.getInstance(this).uploadImpEvent("push_receive_collection", PrcmFirebaseMessagingService.SCREEN_NAME_PROFILE, intent.getStringExtra("unique"));
        } else {
            FirebaseUtils.logEvent(getApplicationContext(), "push_receive_admin");
            AnalyticsUtils.getInstance(this).trackEvent(this, null, "push receive", "receive_admin", intent.getStringExtra("unique"), null);
            TreasureDataUtils.getInstance(this).uploadImpEvent("push_receive_admin", "Web", intent.getStringExtra("unique"));
        }

        boolean is_collect = false;

        String url = "";
        Pattern yurekaPattern = Pattern.compile("^((http|https)://(\\w+.)?prcm.jp/news/.*)\\?.*$");
        Matcher matcher = yurekaPattern.matcher(intent.getStringExtra("url"));
        if (matcher.find() == true) {
            url = matcher.group(1);
            is_collect = true;
        } else {
            Pattern tNews45Pattern = Pattern.compile("^((http|https)://t?news(\\d+)?.prcm.jp/.*)\\?.*$");
            matcher = tNews45Pattern.matcher(intent.getStringExtra("url"));
            if (matcher.find() == true) {
                url = matcher.group(1);
                is_collect = true;
            }
        }

        if (is_collect) {
            String appName = getString(R.string.app_name);

            String title = appName;
            if (intent.hasExtra("notification_title")) {
                title = intent.getStringExtra("notification_title");
            }
            String message = intent.getStringExtra("message");

            int notificationId = (action + intent.getStringExtra("unique")).hashCode();
            // The news screen is opened with the message as its title and the URL without its
            // query string.
            Intent activitySendIntent = new PrcmActivityLauncher(this).showWebNewsDetailActivityIntent(message, url, true);
            PendingIntent pendingIntent = createActivityPendingIntent(intent, "open_admin", SCREEN_NAME_WEB, intent.getStringExtra("unique"), activitySendIntent);

            FirebaseUtils.logEvent(getApplicationContext(), "push_open_admin");
            NotificationCompat.Builder notificationBuilder = getNotificationBuilder(title, message, title, pendingIntent);
            if (intent.hasExtra("style")) {
                NotificationCompat.Style style = generateNotificationStyleFromIntent(intent, title, message);
                if (style != null) {
                    notificationBuilder.setStyle(style);
                }
            }
            // The stripped URL and the message are saved as the last pushed news item before the
            // notification is shown.
            Preferences.setPushedNewsUrl(getApplicationContext(), url);
            Preferences.setPushedNewsTitle(getApplicationContext(), message);

            NotificationUtil.showNotification(notificationId, notificationBuilder.build());
        } else {
            Intent resultIntent;

            try {
                // processURL is called only to test whether UrlIntentActivity handles this URL;
                // its result is not used to open anything.
                resultIntent = UrlIntentActivity.processURL(this, intent.getStringExtra("url"));
                if (resultIntent == null) {
                    // Unhandled URLs go to the webview handler with action "NV". That handler logs
                    // its own receive events and builds its id as "NV" plus unique.
                    actionNotificationWebview(action, intent);
                    return;
                }
            } catch (URISyntaxException e){
                CrashlyticsUtils.recordException(e);
                Log.printStackTrace(e);
                return;
            }

            // The tap opens UrlIntentActivity with the raw URL, query included, and fromPush set,
            // so the URL is handled again when the user taps.
            resultIntent = new Intent(this, UrlIntentActivity.class);
            resultIntent.setData(Uri.parse(intent.getStringExtra("url")));
            resultIntent.putExtra("fromPush", true);

            String appName = getString(R.string.app_name);

            String title = appName;
            if (intent.hasExtra("notification_title")) {
                title = intent.getStringExtra("notification_title");
            }
            String message = intent.getStringExtra("message");

            int notificationId = (action + intent.getStringExtra("unique")).hashCode();


            PendingIntent pendingIntent;

            // コレクション送客の場合
            if ("collection_recommend".equals(intent.getStringExtra("unique"))) {
                FirebaseUtils.logEvent(getApplicationContext(), "push_open_collection");
                pendingIntent = createActivityPendingIntent(intent, "open_collection", PrcmFirebaseMessagingService.SCREEN_NAME_PROFILE, intent.getStringExtra("unique"), resultIntent);
            } else {
                FirebaseUtils.logEvent(getApplicationContext(), "push_open_admin");
                pendingIntent = createActivityPendingIntent(intent, "open_admin", SCREEN_NAME_WEB, intent.getStringExtra("unique"), resultIntent);
            }

            NotificationCompat.Builder notificationBuilder = getNotificationBuilder(title, message, title, pendingIntent);
            if (notificationBuilder != null) {
                if (intent.hasExtra("style")) {
                    NotificationCompat.Style style = generateNotificationStyleFromIntent(intent, title, message);
                    if (style != null) {
                        notificationBuilder.setStyle(style);
                    }
                }

                NotificationUtil.showNotification(notificationId, notificationBuilder.build());
            }
        }
    }

    @Nullable
    private NotificationCompat.Style generateNotificationStyleFromIntent(Intent intent, CharSequence title, CharSequence summaryText) {
        String style = intent.getStringExtra("style");
        if ("big_picture".equals(style)) {
            return generateBigPictureNotificationStyleFromIntent(intent, title, summaryText);
        }

        return null;
    }

    @Nullable
    private NotificationCompat.BigPictureStyle generateBigPictureNotificationStyleFromIntent(Intent intent, CharSequence title, CharSequence summaryText) {
        if (intent.hasExtra("big_picture_url")) {
            String bigPictureUrl = intent.getStringExtra("big_picture_url");
            if (StringUtils.isNotEmpty(bigPictureUrl)) {
                try {
                    return generateBigPictureNotificationStyleFromUrl(title, summaryText, bigPictureUrl);
                } catch (Exception e) {
                    // TODO: Log
                    e.printStackTrace();
                }
            }
        }

        if (intent.hasExtra("big_picture_id")) {
            String pictureId = intent.getStringExtra("big_picture_id");
            if (StringUtils.isNotEmpty(pictureId)) {
                try {
                    return generateBigPictureNotificationStyleFromPictureId(title, summaryText, pictureId);
                } catch (Exception e) {
                    // TODO: Log
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Builds a big-picture style from an image URL; reading the bitmap can throw
     * PrcmThumbnailReadException.
     */
    private NotificationCompat.BigPictureStyle generateBigPictureNotificationStyleFromUrl(CharSequence title, CharSequence summaryText, String url) throws PrcmThumbnail.PrcmThumbnailReadException {
        PrcmOnlineThumbnail thumbnail = new PrcmOnlineThumbnail(url);
        return generateBigPictureNotificationStyleFromPrcmThumbnail(title, summaryText, thumbnail);
    }

    @Nullable
    private NotificationCompat.BigPictureStyle generateBigPictureNotificationStyleFromPictureId(CharSequence title, CharSequence summaryText, String pictureId) throws ApiResultReducedException, AuthorizationRequiredException, PrcmException, PrcmThumbnail.PrcmThumbnailReadException, ApiAccessException {
        PictureDetailResult pictureDetailResult = PictureApi.get((new PrcmContextWrapper(this.getApplicationContext()).getApiAccessKey()), pictureId);
        return generateBigPictureNotificationStyleFromPictureDetail(title, summaryText, pictureDetailResult);
    }

    private NotificationCompat.BigPictureStyle generateBigPictureNotificationStyleFromPictureDetail(CharSequence title, CharSequence summaryText, PictureDetailResult pictureDetailResult) throws PrcmThumbnail.PrcmThumbnailReadException, ApiResultReducedException {
        // The large thumbnail is the expanded image; setNotificationPictureIcon uses the small one
        // for the icon.
        PrcmOnlineThumbnail thumbnail = pictureDetailResult.getThumbnails().large;
        return generateBigPictureNotificationStyleFromPrcmThumbnail(title, summaryText, thumbnail);
    }

    private NotificationCompat.BigPictureStyle generateBigPictureNotificationStyleFromPrcmThumbnail(CharSequence title, CharSequence summaryText, PrcmOnlineThumbnail prcmThumbnail) throws PrcmThumbnail.PrcmThumbnailReadException {
        // The expanded view gets its own title and summary, because the collapsed text is hidden
        // when a big picture is shown.
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        Bitmap bitmap = prcmThumbnail.getBitmap();

        style.bigPicture(bitmap);
        style.setBigContentTitle(title);
        style.setSummaryText(summaryText);

        return style;
    }

    /**
     * Shows an admin notification that opens keyword search results for the payload's "k".
     */
    private void actionSsearchByKeyword(String action, Intent intent) { // 検索結果を表示するもの
        if (!intent.hasExtra("k")) {
            return;
        }

        FirebaseUtils.logEvent(getApplicationContext(), "push_receive_admin");
        AnalyticsUtils.getInstance(this).trackEvent(this, null, "push receive", "receive_admin", intent.getStringExtra("unique"), null);

        TreasureDataUtils.getInstance(this).uploadImpEvent("push_receive_admin", PrcmFirebaseMessagingService.SCREEN_NAME_KEYWORD_SEARCH_RESULT, intent.getStringExtra("unique"));

        PrcmActivityLauncher prcmActivityLauncher = new PrcmActivityLauncher(this);
        Intent activityIntent = prcmActivityLauncher.showSearchGridActivityIntent(intent.getStringExtra("k"));

        try {
            // no_history is parsed as a JSON boolean, so "true" sets the flag and "false" does
            // not. Text that fails to parse, or the literal null, whose unboxing throws, is logged
            // and leaves the flag unset.
            if (intent.hasExtra("no_history") && (new ObjectMapper().readValue(intent.getStringExtra("no_history"), Boolean.class))) {
                activityIntent.putExtra("no_history", true);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        String title = getString(R.string.app_name);
        if (intent.hasExtra("notification_title")) {
            title = intent.getStringExtra("notification_title");
        }
        String message = intent.getStringExtra("message");

        int notificationId = (action + intent.getStringExtra("unique")).hashCode();


        FirebaseUtils.logEvent(getApplicationContext(), "push_open_admin");
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(title, message, title, createActivityPendingIntent(intent, "open_admin", SCREEN_NAME_KEYWORD_SEARCH_RESULT, intent.getStringExtra("unique"), activityIntent));
        if (intent.hasExtra("style")) {
            NotificationCompat.Style style = generateNotificationStyleFromIntent(intent, title, message);
            if (style != null) {
                notificationBuilder.setStyle(style);
            }
        }

        NotificationUtil.showNotification(notificationId, notificationBuilder.build());
    }

    /**
     * Shows a new-follower notification that opens the follower's profile; it needs a numeric
     * view_user_id.
     */
    private void actionUserFollowed(String action, Intent intent) { // フォローされた
        if (!intent.hasExtra("view_user_id")) {
            return;
        }

        PrcmActivityLauncher prcmActivityLauncher = new PrcmActivityLauncher(this.getApplicationContext());

        int viewUserId = Integer.valueOf(intent.getStringExtra("view_user_id"));
        FirebaseUtils.logEvent(getApplicationContext(), "push_receive_follow");
        AnalyticsUtils.getInstance(this).trackEvent(this, null, "push receive", "receive_follow", Integer.toString(viewUserId), null);
        TreasureDataUtils.getInstance(this).uploadImpEvent("push_receive_follow", "Profile", Integer.toString(viewUserId));

        Intent activityIntent;

        // When showProfileActivityIntent throws AnonymousDataException, the tap opens the user's
        // own page instead.
        try {
            activityIntent = prcmActivityLauncher.showProfileActivityIntent(viewUserId);
        } catch (AnonymousDataException e) {
            Log.printStackTrace(e);
            activityIntent = prcmActivityLauncher.showMypageActivityIntent();
        }

        String title = String.format("%sさんがあなたをフォローしました！",
                intent.getStringExtra("user_name"));

        // The id depends only on the action, so each follow replaces the previous follow
        // notification whoever the follower is.
        int notificationId = action.hashCode();

        NotificationCompat.Builder builder = getNotificationBuilder("プリ画像 - フォローされました！", title, "プリ画像 - フォローされました！");
        if (builder != null) {
            FirebaseUtils.logEvent(getApplicationContext(), "push_open_follow");
            setNotificationActivityIntent(builder, createActivityPendingIntent(intent, "open_follow", SCREEN_NAME_PROFILE, Integer.toString(viewUserId), activityIntent));
            if (intent.hasExtra("style")) {
                NotificationCompat.Style style = generateNotificationStyleFromIntent(intent, "プリ画像 - フォローされました！", title);
                if (style != null) {
                    builder.setStyle(style);
                }
            }

            NotificationUtil.showNotification(notificationId, builder.build());
        }
    }

    /**
     * Shows the notification for a follow of the user's album, opening that album's detail on page
     * 0; it needs a numeric sys_id.
     */
    private void actionAlbumFollowed(String action, Intent intent) { // アルバムがフォローされた
        if (!intent.hasExtra("sys_id")) {
            return;
        }

        PrcmActivityLauncher prcmActivityLauncher = new PrcmActivityLauncher(this.getApplicationContext());

        int albumId = Integer.valueOf(intent.getStringExtra("sys_id"));
        FirebaseUtils.logEvent(getApplicationContext(), "push_receive_album_follow");
        AnalyticsUtils.getInstance(this).trackEvent(this, null, "push receive", "receive_album_follow", Integer.toString(albumId), null);
        TreasureDataUtils.getInstance(this).uploadImpEvent("push_receive_album_follow", PrcmFirebaseMessagingService.SCREEN_NAME_ALBUM_DETAIL, Integer.toString(albumId));

        Intent activityIntent = prcmActivityLauncher.showMyAlbumDetailActivityIntent(albumId);
        activityIntent.putExtra("page", 0);

        String title = String.format("%sさんがあなたのアルバム「%s」をフォローしました！",
                intent.getStringExtra("user_name"),
                intent.getStringExtra("album_title"));

        // As with user follows, a single notification slot is shared by all album follows.
        int notificationId = action.hashCode();

        NotificationCompat.Builder builder = getNotificationBuilder("プリ画像 - アルバムがフォローされました！", title, "プリ画像 - アルバムがフォローされました！");
        if (builder != null) {
            FirebaseUtils.logEvent(getApplicationContext(), "push_open_album_follow");
            setNotificationActivityIntent(builder, createActivityPendingIntent(intent, "open_album_follow", SCREEN_NAME_ALBUM_DETAIL, Integer.toString(albumId), activityIntent));
            if (intent.hasExtra("style")) {
                NotificationCompat.Style style = generateNotificationStyleFromIntent(intent, "プリ画像 - アルバムがフォローされました！", title);
                if (style != null) {
                    builder.setStyle(style);
                }
            }

            NotificationUtil.showNotification(notificationId, builder.build());
        }
    }

    /**
     * Shows a new-picture notification for album sys_id, with one notification slot per album; the
     * album's first picture supplies the icon and the fallback big picture.
     */
    private void actionAlbumUpdate(String action, Intent intent) { // アルバムに画像が追加された
        if (!intent.hasExtra("sys_id")) {
            return;
        }

        PrcmContextWrapper prcmContextWrapper = new PrcmContextWrapper(this.getApplicationContext());
        PrcmActivityLauncher prcmActivityLauncher = new PrcmActivityLauncher(this.getApplicationContext());

        int albumId = Integer.valueOf(intent.getStringExtra("sys_id"));
        FirebaseUtils.logEvent(getApplicationContext(), "push_receive_album_update");
        AnalyticsUtils.getInstance(this).trackEvent(this, null, "push receive", "receive_album_update", Integer.toString(albumId), null);
        TreasureDataUtils.getInstance(this).uploadImpEvent("push_receive_album_update", PrcmFirebaseMessagingService.SCREEN_NAME_ALBUM_DETAIL, Integer.toString(albumId));

        ApiFieldParameterLimiter apiFieldParameterLimiter = new ApiFieldParameterLimiter();
        apiFieldParameterLimiter.defaultEmpty();
        PicturesResult.addRequiredApiFieldParameters(apiFieldParameterLimiter);

        PicturesResult pictures;
        try {
            // A failed listing is logged and treated as no pictures, so the notification still
            // appears, without an icon or picture fallback.
            pictures = ListPicturesApi.albumPics(prcmContextWrapper.getApiAccessKey(), apiFieldParameterLimiter, albumId, -1);
        } catch (Exception e) {
            Log.printStackTrace(e);
            pictures = null;
        }

        Intent activityIntent = prcmActivityLauncher.showAlbumDetailIntent(albumId);

        String title = String.format("アルバム「%s」に新しい画像が追加されました！",
                intent.getStringExtra("album_title"));

        int notificationId = (action + Integer.toString(albumId)).hashCode();


        NotificationCompat.Builder builder = getNotificationBuilder("プリ画像 - アルバムに画像が追加されました！", title, "プリ画像 - アルバムに画像が追加されました！");
        if (builder != null) {
            FirebaseUtils.logEvent(getApplicationContext(), "push_open_album_update");
            setNotificationActivityIntent(builder, createActivityPendingIntent(intent, "open_album_update", SCREEN_NAME_ALBUM_DETAIL, Integer.toString(albumId), activityIntent));
            // The first listed picture is used only when the result holds at least one; otherwise
            // null, which setNotificationPictureIcon skips.
            setNotificationPictureIcon(builder, pictures != null && pictures.getCount() > 0 ? pictures.getAt(0) : null);
            if (intent.hasExtra("style")) {
                NotificationCompat.Style style = generateNotificationStyleFromIntent(intent, "プリ画像 - アルバムに画像が追加されました！", title);
                if (style == null) {
                    if (pictures != null && pictures.getCount() > 0) {
                        try {
                            style = generateBigPictureNotificationStyleFromPictureDetail("プリ画像 - アルバムに画像が追加されました！", title, pictures.getAt(0));
                        } catch (Exception e) {
                            // TODO Log
                        }
                    }
                }
                if (style != null) {
                    builder.setStyle(style);
                }
            }

            NotificationUtil.showNotification(notificationId, builder.build());
        }
    }

    /**
     * Checks whether the token the server holds matches the stored one and asks the server to
     * clear a mismatching record, then registers again. Both payload keys and a stored token are
     * required.
     */
    private void serviceTokenVerify(String action, Intent intent) { // 登録されたトークンが古い場合の再生成
        if (!intent.hasExtra("token_sha1") || !intent.hasExtra("push_notification_devices_id")) {
            return;
        }

        String regId = getRegistrationId(this.getApplicationContext());
        if (TextUtils.isEmpty(regId)) {
            return;
        }

        PrcmContextWrapper prcmContextWrapper = new PrcmContextWrapper(this.getApplicationContext());

        String targetPushNotificationDevicesId = intent.getStringExtra("push_notification_devices_id");
        String currentTokenSha1 = StringUtils.sha1(regId);
        String whatServerTokenSha1 = intent.getStringExtra("token_sha1");
        // Both hashes are lowercased first, so a hex digest sent in upper case still equals the
        // local one.
        if (currentTokenSha1.toLowerCase().equals(whatServerTokenSha1.toLowerCase()) == false) {
            Log.w("Wrong GCM token hash: " + whatServerTokenSha1.toLowerCase() + " : " + currentTokenSha1.toLowerCase());
            try {
                // Failures of the clean-up call are only logged; registration below goes ahead
                // either way.
                PushApi.tokenCleanForce(prcmContextWrapper.getApiAccessKey(), targetPushNotificationDevicesId, whatServerTokenSha1);
            } catch (ApiAccessException | AuthorizationRequiredException | PrcmException e) {
                Log.printStackTrace(e);
            }
        }
        // The stored token is non-empty at this point, so doRegist sends it straight to
        // doRegistToServer whether or not the hashes matched.
        doRegist(this.getApplicationContext());
    }

    /**
     * Shows a notification for a comment in a talk and tells open talk screens to reload; it needs
     * a numeric talk_id.
     */
    private void actionTalkCommented(String action, Intent intent) {
        if (!intent.hasExtra("talk_id")) {
            return;
        }

        PrcmContextWrapper prcmContextWrapper = new PrcmContextWrapper(this.getApplicationContext());
        PrcmActivityLauncher prcmActivityLauncher = new PrcmActivityLauncher(this.getApplicationContext());

        long talkId = Long.valueOf(intent.getStringExtra("talk_id"));
        // res_id is optional, and 0 stands for "none given" in the reload event.
        int resId = intent.hasExtra("res_id") ? Integer.valueOf(intent.getStringExtra("res_id")) : 0;

        FirebaseUtils.logEvent(getApplicationContext(), "push_receive_talk_comment");
        AnalyticsUtils.getInstance(this).trackEvent(this, null, "push receive", "receive_talk_comment", Long.toString(talkId), null);
        TreasureDataUtils.getInstance(this).uploadImpEvent("push_receive_talk_comment", PrcmFirebaseMessagingService.SCREEN_NAME_TALK_CONTENT, Long.toString(talkId));

        TalkDetailResult talkDetailResult;
        try {
            // Unlike the picture handlers, a failed talk fetch ends the method, so neither a
            // notification nor a reload event is produced.
            talkDetailResult = TalkApi.get(prcmContextWrapper.getApiAccessKey(), talkId, null);
        } catch (Exception e) {
            Log.printStackTrace(e);
            return;
        }

        Intent activityIntent = prcmActivityLauncher.showTalkContentActivityIntent(talkId);

        String title = String.format("%sさんがトーク「%s」にコメントしました！",
                intent.getStringExtra("user_name"),
                talkDetailResult.getTitle());

        int notificationId = (action + Long.toString(talkId)).hashCode();

        // The data URI keeps this talk's PendingIntent apart from a reply notification for the
        // same talk, which uses the same request code.
        activityIntent.setData(Uri.parse(String.format("prepics://prepics.com/talk_content?talk_id=%d&unique=%d", talkId, notificationId)));
        NotificationCompat.Builder builder = getNotificationBuilder("プリ画像 - トークにコメントがつきました！", title, "プリ画像 - トークにコメントがつきました！");
        if (builder != null) {
            FirebaseUtils.logEvent(getApplicationContext(), "push_open_talk_comment");
            setNotificationActivityIntent(builder, createActivityPendingIntent(intent, "open_talk_comment", PrcmFirebaseMessagingService.SCREEN_NAME_TALK_CONTENT, Long.toString(talkId), activityIntent));
            setNotificationTalkIcon(builder, talkDetailResult);
            if (intent.hasExtra("style")) {
                NotificationCompat.Style style = generateNotificationStyleFromIntent(intent, "プリ画像 - トークにコメントがつきました！", title);
                if (style != null) {
                    builder.setStyle(style);
                }
            }

            NotificationUtil.showNotification(notificationId, builder.build());
        }

        // Posted after the notification, so a TalkContentActivity listening on the default
        // EventBus can reload comments of this talk, pointing at resId.
        TalkContentActivity.TalkCommentReloadEvent talkCommentReloadEvent = new TalkContentActivity.TalkCommentReloadEvent(talkId, resId);
        EventBus.getDefault().post(talkCommentReloadEvent);
    }

    /**
     * Same flow as actionTalkCommented for a reply to the user's talk comment; the "TCR" prefix
     * gives it its own slot per talk.
     */
    private void actionTalkCommentReplied(String action, Intent intent) {
        if (!intent.hasExtra("talk_id")) {
            return;
        }

        PrcmContextWrapper prcmContextWrapper = new PrcmContextWrapper(this.getApplicationContext());
        PrcmActivityLauncher prcmActivityLauncher = new PrcmActivityLauncher(this.getApplicationContext());

        long talkId = Long.valueOf(intent.getStringExtra("talk_id"));
        int resId = intent.hasExtra("res_id") ? Integer.valueOf(intent.getStringExtra("res_id")) : 0;
        FirebaseUtils.logEvent(getApplicationContext(), "push_open_talk_comment_res");
        AnalyticsUtils.getInstance(this).trackEvent(this, null, "push receive", "open_talk_comment_res", Long.toString(talkId), null);
        TreasureDataUtils.getInstance(this).uploadImpEvent("push_receive_talk_comment_res", PrcmFirebaseMessagingService.SCREEN_NAME_TALK_CONTENT, Long.toString(talkId));

        TalkDetailResult talkDetailResult;
        try {
            talkDetailResult = TalkApi.get(prcmContextWrapper.getApiAccessKey(), talkId, null);
        } catch (Exception e) {
            Log.printStackTrace(e);
            return;
        }

        Intent activityIntent = prcmActivityLauncher.showTalkContentActivityIntent(talkId);

        String title = String.format("%sさんがトーク「%s」であなたのコメントに返信しました！",
                intent.getStringExtra("user_name"),
                talkDetailResult.getTitle());

        int notificationId = (action + Long.toString(talkId)).hashCode();

        activityIntent.setData(Uri.parse(String.format("prepics://prepics.com/talk_content?talk_id=%d&unique=%d", talkId, notificationId)));
        NotificationCompat.Builder builder = getNotificationBuilder("プリ画像 - トークのコメントに返信がつきました！", title, "プリ画像 - トークのコメントに返信がつきました！");
        if (builder != null) {
            FirebaseUtils.logEvent(getApplicationContext(), "push_open_talk_comment_res");
            setNotificationActivityIntent(builder, createActivityPendingIntent(intent, "open_talk_comment_res", PrcmFirebaseMessagingService.SCREEN_NAME_TALK_CONTENT, Long.toString(talkId), activityIntent));
            setNotificationTalkIcon(builder, talkDetailResult);

            if (intent.hasExtra("style")) {
                NotificationCompat.Style style = generateNotificationStyleFromIntent(intent, "プリ画像 - トークのコメントに返信がつきました！", title);
                if (style != null) {
                    builder.setStyle(style);
                }
            }

            NotificationUtil.showNotification(notificationId, builder.build());
        }

        TalkContentActivity.TalkCommentReloadEvent talkCommentReloadEvent = new TalkContentActivity.TalkCommentReloadEvent(talkId, resId);
        EventBus.getDefault().post(talkCommentReloadEvent);
    }

    /**
     * Shows a timeline update notification that opens the favourite timeline; gazo_id must be
     * present but is used only as analytics and request-code text.
     */
    private void setActionTimelineUpdated(String action, Intent intent) {
        if (!intent.hasExtra("gazo_id")) {
            return;
        }
        String gazo_id = intent.getStringExtra("gazo_id");
        String contents_type = intent.getStringExtra("contents_type");

        FirebaseUtils.logEvent(getApplicationContext(), "push_open_timeline_updated");
        AnalyticsUtils.getInstance(this).trackEvent(this, null, "push receive", "open_timeline_updated", gazo_id, null);
        // This impression is labelled with contents_type, while the analytics events above use
        // gazo_id.
        TreasureDataUtils.getInstance(this).uploadImpEvent("push_open_timeline_updated", PrcmFirebaseMessagingService.SCREEN_NAME_TIMELINE_UPDATED, contents_type);

        // Both parts go through string concatenation, so a missing "title" or "notification_title"
        // shows up as the text "null".
        String title = intent.getStringExtra("title") + " - " + intent.getStringExtra("notification_title");

        String message = intent.getStringExtra("message");

        // One slot for all timeline updates; each new one replaces the last.
        int notificationId = action.hashCode();

        PrcmActivityLauncher prcmActivityLauncher = new PrcmActivityLauncher(this.getApplicationContext());
        NotificationCompat.Builder builder = getNotificationBuilder(title, message, title);

        if (builder != null) {
            FirebaseUtils.logEvent(getApplicationContext(), "push_open_timeline_updated");
            setNotificationActivityIntent(builder, createActivityPendingIntent(intent, "open_timeline_updated", PrcmFirebaseMessagingService.SCREEN_NAME_TIMELINE_UPDATED, gazo_id, prcmActivityLauncher.showFavoriteTimelineActivityIntent(1)));

            if (intent.hasExtra("style")) {
                NotificationCompat.Style style = generateNotificationStyleFromIntent(intent, title, message);
                if (style != null) {
                    builder.setStyle(style);
                }
            }

            NotificationUtil.showNotification(notificationId, builder.build());
        }
    }

    /**
     * Builds the tap target for a notification: a one-shot PendingIntent for activityIntent,
     * wrapped by mark-read helpers when the payload has nlid or message_id, and finally by the
     * analytics wrapper.
     */
    public PendingIntent createActivityPendingIntent(Intent sourceIntent, @Nullable String actionKey, @Nullable String pageKey, @Nullable String opt1, Intent activityIntent) {
        int uniqueKey;
        // The request code is opt1's hash, or 0 without it. Handlers pass the content id, so one
        // image's comment and like share a code and rely on distinct intent data to stay apart.
        if (opt1 == null) {
            uniqueKey = 0;
        } else {
            uniqueKey = opt1.hashCode();
        }
        // FLAG_ONE_SHOT lets the PendingIntent fire once; FLAG_IMMUTABLE exists from API 23 on and
        // keeps holders of the PendingIntent from filling in its intent.
        int flags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueKey, activityIntent, flags);
        // Each wrapper takes the previous PendingIntent, so the chain is analytics, then message
        // mark-read, then notification mark-read, then the target, from outermost to innermost.
        if (sourceIntent.hasExtra("nlid") && (sourceIntent.getStringExtra("nlid") != null)) {
            pendingIntent = NotificationIntentMarkReadActivity.createIntent(this, pendingIntent, sourceIntent.getStringExtra("nlid"));
        }
        if (sourceIntent.hasExtra("message_id") && (sourceIntent.getStringExtra("message_id") != null)) {
            pendingIntent = MessageNotificationIntentMarkReadActivity.createIntent(this, pendingIntent, sourceIntent.getStringExtra("message_id"));
        }
        // Events use category "push open" and name "push_" plus actionKey, e.g. "push_open_like";
        // the payload's unique, when present, replaces opt1 as the last argument.
        return IntentAnalyticsActivity.createIntent(this, pendingIntent, "push open", actionKey, opt1, null, "push_" + actionKey, pageKey, sourceIntent.hasExtra("unique") ? sourceIntent.getStringExtra("unique") : opt1);
    }

    public NotificationCompat.Builder getNotificationBuilder(String contentTitle, String contentMessage, String tickerText) {
        // No tap target yet; the caller must add one with setNotificationActivityIntent before
        // building.
        return this.getNotificationBuilder(contentTitle, contentMessage, tickerText, null);
    }

    public NotificationCompat.Builder getNotificationBuilder(String contentTitle, String contentMessage, String tickerText, PendingIntent activityPendingIntent) {
        NotificationCompat.Builder builder = NotificationUtil.createDefaultNotificationBuilder(contentTitle, contentMessage, tickerText, activityPendingIntent, this.getApplicationContext());
        // Sound and vibration come from the user's settings: sound on and vibrate off gives
        // DEFAULT_SOUND only, and both off give 0, so the notification is silent.
        int defaultFlag = Preferences.getUseNotificationSound(this.getApplicationContext()) ? Notification.DEFAULT_SOUND : 0;
        defaultFlag = defaultFlag | (Preferences.getUseNotificationVibrate(this.getApplicationContext()) ? Notification.DEFAULT_VIBRATE : 0);
        builder.setDefaults(defaultFlag);

        return builder;
    }

    public void setNotificationActivityIntent(NotificationCompat.Builder builder, PendingIntent activityIntent) {
        builder.setContentIntent(activityIntent);
    }

    /**
     * Puts the picture's small thumbnail in as the large icon. Any Throwable, including a failed
     * bitmap read, is logged so the notification still appears without an icon.
     */
    public void setNotificationPictureIcon(NotificationCompat.Builder builder, PictureDetailResult pictureDetailResult) {
        try {
            if (pictureDetailResult != null) {
                if (pictureDetailResult.getThumbnails().small != null) {
                    builder.setLargeIcon(pictureDetailResult.getThumbnails().small.getBitmap());
                }
            }
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }
    }

    /**
     * Uses the talk's image thumbnail as the large icon; any failure, including a null thumbnail,
     * is caught and logged so the notification still appears.
     */
    public void setNotificationTalkIcon(NotificationCompat.Builder builder, TalkDetailResult talkDetailResult) {
        try {
            if (talkDetailResult != null) {
                builder.setLargeIcon(talkDetailResult.getImageThumbnail().getBitmap());
            }
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }
    }
}
