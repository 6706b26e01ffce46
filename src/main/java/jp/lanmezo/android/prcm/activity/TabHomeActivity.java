/*
 * Runs the home tab screen and decides at launch whether the user may stay on it. onCreate
 * installs a process-wide crash handler once, then branches on the stored access key. With a key,
 * it sets up push registration, the notification icon and the picture fragment, and shows prompts;
 * it also resends stored inquiry messages, reports analytics and may ask for notification
 * permission. Without a key, it forwards the launch intent to a login check screen and closes. The
 * unread count reaches the title bar icon either from the shared NotificationApiScores cache
 * through a listener or from a background API call.
 */
package jp.lanmezo.android.prcm.activity;

import org.greenrobot.eventbus.EventBus;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmFileException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.InquiryApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.NotificationApiScores;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.NotificationApi;
import jp.lanmezo.android.prcm.api.ok.WordApi;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.model.MaintenanceInquiryMessage;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.service.PrcmFirebaseMessagingService;
import jp.lanmezo.android.prcm.util.AAIDRecorder;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.DialogUtils;
import jp.lanmezo.android.prcm.util.FileUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.RealmUtils;
import jp.lanmezo.android.prcm.util.ReviewDialogPrompter;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.buttons.NotificationTitlebarIconView;
import jp.lanmezo.android.prcm.view.fragment.TabHomePicFragment;

public class TabHomeActivity extends PrcmActivityMainV2 {
    /**
     * Passed as the request tag to NotificationApi.updateScores in
     * updateNotificationCountInBackground.
     */
    private static final String API_TAG = "MypageActivity.updateNotificationCountInBackground";
    /**
     * The login tutorial opens once the stored search count reaches this value, so with 5 the
     * fifth search qualifies but the fourth does not.
     */
    private static final int NO_LOGIN_SEARCH_COUNT = 5;

    /**
     * Read when the class loads, before onCreate replaces the default handler, so it keeps the
     * earlier handler that the custom one delegates to.
     */
    private static final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Static, so the handler is built and installed only by the first onCreate in the process;
     * later instances see it non-null and skip that block.
     */
    private static Thread.UncaughtExceptionHandler customUncaughtExceptionHandler = null;

    private NotificationTitlebarIconView mNotifyIconView = null;

    private ApiResultCache.ApiResultCacheListener<NotificationApiScores> mApiResultCacheListener = null;

    String analyticsScreenName = "";

    /**
     * Static, so the count keeps growing across activity instances for the life of the process; it
     * is incremented before each quit dialog and sent as the event label.
     */
    private static int finishDialogShowCount;

    /**
     * Kept so a back press while the quit dialog is showing dismisses it instead of opening a
     * second one.
     */
    private Dialog quitDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Returned by getAnalyticsScreenName.
        analyticsScreenName = "Home";
        if (customUncaughtExceptionHandler == null) {
            customUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
                // These volatile flags make the preference write and the delegation each run at
                // most once, even if several threads reach the handler.
                private volatile boolean setPreferences = false;
                private volatile boolean throwedDefaultUncaughtException = false;

                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    try {
                        if (!setPreferences) {
                            setPreferences = true;
                            Date now = DateUtil.currentDate();
                            Long lastCrashTimeStamp = Preferences.getLong(getContext(), "pref_crash_timestamp");
                            // One day is 24*60*60*1000 = 86,400,000 ms, and ten days is
                            // 864,000,000 ms, which still fits in an int. A crash nine days after
                            // the stored crash time changes nothing. A crash ten or more days
                            // later sets the flag and moves the stored time, so the survey is
                            // armed at most once per ten days.
                            if (now.getTime() - lastCrashTimeStamp >= 24 * 60 * 60 * 1000 /* == 1day */ * 10 /* 10日経過した場合に1回だけアンケート表示 */) {
                                Preferences.addBool(getContext(), "pref_crash_frag", true);
                                Preferences.addLong(getContext(), "pref_crash_timestamp", now.getTime());
                            }
                        }
                    } finally {
                        // Because this runs in finally, the previous handler still receives the
                        // crash when reading or writing preferences throws.
                        if (!throwedDefaultUncaughtException) {
                            throwedDefaultUncaughtException = true;
                            defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                        }
                    }
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(customUncaughtExceptionHandler);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_home);
        // Sends the launching intent through the same onNewIntent path that handles later intents.
        onNewIntent(getIntent());

        SearchHistoryUtil.HistoryList list = SearchHistoryUtil.getHistories(getContext(), 1);
        // When no search history exists, the default word list is fetched and saved as a starting
        // list.
        if (list.isEmpty()) getDefaultWordList();
        EventBus.getDefault().register(this);

        setNavigationIconStateHome(true);

        // AppsFlyer
        AppsFlyerLib.getInstance().startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY");
        if (PrcmApplication.isDevelopmentMode()) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        // .nomediaファイルを削除
        cleanupDotNomediaFile();

        PrcmApplication.isDebuggable();

        // An empty access key means the user is not authenticated, which leads to the redirect
        // branch at the end.
        if (!TextUtils.isEmpty(getApiAccessKey().accessKey)) {
            Log.df("viewUserId: %d", getApiAccessKey().viewUserId);
            if (getApiAccessKey().type == ApiAccessKey.TYPE.ACCOUNT) {
                Log.d("authType: account");
            }
            if (getApiAccessKey().type == ApiAccessKey.TYPE.OPEN_ID) {
                Log.d("authType: open_id");
            }
            // The raw key and the generated X-WSSE header are logged only in development mode.
            if (PrcmApplication.isDevelopmentMode()) {
                Log.df("ApiAccessKey: %s", getApiAccessKey().accessKey);
                Log.df("X-WSSE: %s", ApiAuth.generateAuthHeader(getApiAccessKey()));
            }

            // Push通知を初期化
            initializePushNotification();
            initTitlebarIcon();
            // Binding happens after setContentView so the views already exist in the layout.
            ButterKnife.bind(this);

            // A fresh fragment is added only on first creation; on recreation the fragment manager
            // restores the one it saved.
            if (savedInstanceState == null) {
                setFragment();
            }

            // アプリレビューを促す機能
            boolean show_dialog = ReviewDialogPrompter.showDialogIfNeeded(this, ReviewDialogPrompter.PresentType.SEARCH_IMAGE_LAUNCH_APP);
            // ログインしていないユーザーで5回以上検索画面から画像検索を行っているユーザーのみ
            // ログインチュートリアルを表示
            if (!Preferences.isTutorialSearchLaunchModalShown(getContext())
                    && !getContext().isLoggedIn()
                    && Preferences.getSearchCountForSearchLaunchModal(getContext()) >= NO_LOGIN_SEARCH_COUNT
                    && !show_dialog) {
                // The review dialog result is checked first, so a launch that shows the review
                // prompt never also opens this tutorial.
                startActivity(getActivityLauncher().getTutorialSearchLaunchModalActivity());
                overridePendingTransition(R.anim.fadein, R.anim.fixed);
            }

            try {
                // Inside one transaction, each stored message is sent as an inquiry with fixed
                // category and about values. A message is deleted only if the call does not throw,
                // so a failed message stays for the next launch.
                final Realm realm = RealmUtils.getRealm(getApplicationContext(), "maintenance_inquiry_message");
                realm.executeTransaction(new Realm.Transaction() { // トランザクションのメソッド
                    @Override
                    public void execute(Realm realm) {
                        RealmResults<MaintenanceInquiryMessage> messages = realm.where(MaintenanceInquiryMessage.class).findAll();
                        for (final MaintenanceInquiryMessage message : messages) {
                            try {
                                final ApiAccessKey accessKey = getApiAccessKey();
                                final int categoryId = 8;
                                final int about = 12;
                                InquiryApi.inquiry(accessKey, categoryId, about, message.getMessage());
                                message.deleteFromRealm();
                            } catch (Exception e) {
                                Log.printStackTrace(e);
                            }
                        }
                    }
                });
            } catch (RealmFileException | RealmError | UnsatisfiedLinkError e) {
                // If Realm cannot be opened, whether from a file or native library failure, the
                // error is logged and reported, and startup continues.
                Log.printStackTrace(e);
                CrashlyticsUtils.recordException(e);
            }

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // viewUserId becomes the analytics user id as a decimal string.
            String userId = String.valueOf(getApiAccessKey().viewUserId);
            mFirebaseAnalytics.setUserId(userId);

            AppsFlyerLib.getInstance().sendDeepLinkData(this);

            FirebaseUtils.getInstance().fetchConfig();

            // The crash handler set this flag in an earlier run. It is cleared before the dialog
            // is built, so each armed flag produces the dialog only once.
            if (Preferences.getBool(getContext(), "pref_crash_frag")) {
                Preferences.addBool(getContext(), "pref_crash_frag", false);
                DialogUtils.showConfirmDialog(getContext(), null,
                        "ご協力おねがいします！\nプリ画像アプリで不具合をみつけたら教えてください。",
                        "はい", "いいえ",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing yes opens the inquiry form in the in-app browser and
                                // records "yes". Choosing no and cancelling both record "no"
                                // through appFeedbackDialogTdUploadEvents.
                                String inquiryUrl = String.format("http://%s%s", PrcmApplication.getWebHost(), "/inquiry/form?mode=app&about=9&app-crash=1");
                                startActivity(getActivityLauncher().showSimpleWebBrowseActivityIntent(inquiryUrl, "お問い合わせ"));
                                TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_feedback_dialog", "yes");
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                appFeedbackDialogTdUploadEvents();
                            }
                        }, true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                appFeedbackDialogTdUploadEvents();
                            }
                        }
                );
            }

            // Runs last in the signed-in branch, after the other prompts have been started.
            showNotificationPermissionDialogIfNeeded();
        } else {
            Intent startupActivityIntent = getIntent();
            // The original launch intent is wrapped, so the login check screen gets it along with
            // fixed in and out animations and the splash flag.
            Intent loginCheckActivityIntent = getActivityLauncher().showLoginCheckActivityIntent(
                    startupActivityIntent);
            loginCheckActivityIntent.putExtra("redirect_transition_in", R.anim.fixed); // in
            loginCheckActivityIntent.putExtra("redirect_transition_out", R.anim.fixed); // out
            loginCheckActivityIntent.putExtra("use_splash_screen", 1);
            startActivity(loginCheckActivityIntent);
            // Calls super.finish directly, which skips this class's finish override, so the image
            // cache is not cleared on this path.
            super.finish();
            return;
        }

    }

    /**
     * Shared by the no button and the cancel listener, so both paths record the same "no" event.
     */
    private void appFeedbackDialogTdUploadEvents() {
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_feedback_dialog", "no");
    }

    private void getDefaultWordList() {
        // Queue, exception and authorization callbacks do nothing; only a finished list is saved.
        WordApi.getDefaultWordList(new ApiWorker.Callback<ArrayList<String>>() {
            @Override
            public void onQueued() {
            }

            @Override
            public void onException(Exception e) {

            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {

            }

            @Override
            public void onFinish(ArrayList<String> pr) {
                SearchHistoryUtil.saveWordList(getApplicationContext(), pr);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Every back press vibrates for 100 ms, including the one that only dismisses the dialog.
        final Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(100);
        // A back press while the quit dialog is showing closes it. Otherwise the press is logged
        // and the dialog is shown. With the pre-increment, the first dialog in a process sends
        // label "1", the next sends "2", and so on.
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.dismiss();
        } else {
            FirebaseUtils.logEvent(getContext(), "ad_back_ad");
            AnalyticsUtils.getInstance(this).trackEvent(this, "ad", "back_ad", Integer.toString(++finishDialogShowCount), null);
            quitDialog = DialogUtils.showYesNoDialog(this, null, getString(R.string.message_application_close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Goes through this class's finish override, so confirming the quit also
                    // starts the image cache deletion.
                    finish();
                }
            }, null, true, /* onCancelListener */null);
        }
    }

    public void initializePushNotification() {
        // The application context is passed rather than the activity.
        PrcmFirebaseMessagingService.intervalRegist(this.getApplicationContext());
    }

    public void cleanupDotNomediaFile() {
        File file = new File(FileUtils.getDownloadPath());
        // Deleting .nomedia lets the download folder be indexed by the media scanner. The
        // media-scan broadcast is sent even if the delete fails.
        if (file.exists()) {
            // The work runs only when both the download folder and its .nomedia file exist;
            // otherwise the method does nothing.
            File nomedia = new File(file.getPath() + File.separator + ".nomedia");
            if (nomedia.exists()) {
                boolean deleted = nomedia.delete();
                if (!deleted) {
                    Log.d(".nomedia file deletion failed");
                }
                FileUtils.mediaMountedIntent(this);
            }
        }
    }

    private void setFragment() {
        TabHomePicFragment fragment = new TabHomePicFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        // commitAllowingStateLoss lets the commit go ahead instead of throwing if the activity
        // state has already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result, whatever its request or result code, opens the search tooltip
        // tutorial until the preference marks it as shown.
        if (Preferences.getShownTutorialSearch(getContext())) {
            return;
        }
        Intent intent = getActivityLauncher().showTutorialSearchToolTipActivityIntent();
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isShownOverlapContentLoadingView()) {
            // Clears any loading overlay left over when the user returns to this screen.
            hideOverlappedContentLoadingView();
        }
        // If a cached score exists, a listener is registered once and the cached value is pushed
        // to the icon right away. If not, a network fetch fills the count.
        NotificationApiScores notificationApiScores = NotificationApiScores.cache.get();
        if (notificationApiScores != null) {
            if (mApiResultCacheListener == null) {
                mApiResultCacheListener = new NotificationApiScoresApiResultCacheListener();
                NotificationApiScores.cache.addListener(mApiResultCacheListener);
            }
            mApiResultCacheListener.onUpdateApiResultCache(notificationApiScores);
        } else {
            updateNotificationCountInBackground();
        }
        // The shared activity stack is emptied each time the home screen resumes.
        PrcmActivityV2.activityStack.clear();

        // AAID
        AAIDRecorder.record(this, String.valueOf(getApiAccessKey().viewUserId), false);
    }

    @Override
    public void finish() {
        // Image cache deletion runs on a separate thread, so super.finish proceeds without waiting
        // for it to complete.
        new Thread() {
            public void run() {
                ImageCache.deleteAll();

            }
        }.start();

        super.finish();
    }

    @Override
    public String getAnalyticsScreenName() {
        return analyticsScreenName;
    }

    private void initTitlebarIcon() {
        // The cast result can be null when the layout has no such view; in that case no click
        // handler or cache listener is attached here.
        mNotifyIconView = (NotificationTitlebarIconView) findViewById(R.id.titlebar_notification_btn);
        if (mNotifyIconView != null) {
            mNotifyIconView.setOnClickListener(new NotifyIconViewOnClickListener());

            // This null check and the one in onResume share the same field, so at most one cache
            // listener is added per activity instance.
            if (mApiResultCacheListener == null) {
                mApiResultCacheListener = new NotificationApiScoresApiResultCacheListener();
                NotificationApiScores.cache.addListener(mApiResultCacheListener);
            }
        }
    }

    public class NotifyIconViewOnClickListener implements View.OnClickListener {

        private NotifyIconViewOnClickListener() {
        }

        @Override
        public void onClick(final View v) {
            // Taps are ignored while the overlapping loading view is shown.
            if (isShownOverlapContentLoadingView()) {
                return;
            }
            Intent intent = getActivityLauncher().showNotificationListActivityIntent();
            startActivity(intent);
        }
    }

    public class NotificationApiScoresApiResultCacheListener implements ApiResultCache.ApiResultCacheListener<NotificationApiScores> {

        private NotificationApiScoresApiResultCacheListener() {
        }

        @Override
        public void onUpdateApiResultCache(final NotificationApiScores newData) {
            // runOnUiThread runs the update immediately when already on the UI thread and posts it
            // otherwise, so views are touched only from the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mNotifyIconView != null) {
                        mNotifyIconView.setCount(newData.unread);
                    }
                }
            });
        }
    }

    private void updateNotificationCountInBackground() {
        // The limiter starts empty and then receives only the fields NotificationApiScores
        // declares as required, so the request asks for just those fields.
        final ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
        limiter.defaultEmpty();
        NotificationApiScores.addRequiredApiFieldParameters(limiter);
        NotificationApi.updateScores(
                API_TAG,
                limiter,
                new ApiWorker.Callback<NotificationApiScores>() {
                    @Override
                    public void onQueued() {
                    }

                    @Override
                    public void onException(Exception e) {
                        // Errors and authorization failures are only logged, so the icon keeps its
                        // previous count.
                        Log.printStackTrace(e);
                    }

                    @Override
                    public void onAuthorizationRequired(AuthorizationRequiredException e) {
                        Log.printStackTrace(e);
                    }

                    @Override
                    public void onFinish(final NotificationApiScores data) {
                        // The icon may be absent if initTitlebarIcon found no view, so the count
                        // is set only when it exists.
                        if (mNotifyIconView != null) {
                            mNotifyIconView.setCount(data.unread);
                        }
                    }
                });
    }

    /**
     * 通知許可ダイアログを表示する
     */
    private void showNotificationPermissionDialogIfNeeded() {
        // Android 13 (API 33) 未満だったらダイアログを表示しない
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below API 33 the notification permission is not requested at runtime, so nothing is
            // shown.
            return;
        }
        // 通知が有効になっていたら表示しない
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // すでに拒否している場合は表示しない
        if (Preferences.getBool(this, "pref_denied_notification")) {
            return;
        }

        // The launcher is registered and launched in this one call. The result callback only
        // stores a denial, which makes later launches return before this point.
        final ActivityResultLauncher<String> launcher =
                registerForActivityResult(
                        new ActivityResultContracts.RequestPermission(),
                        isGranted -> {
                            if (!isGranted) {
                                Preferences.addBool(this, "pref_denied_notification", true);
                            }
                        });
        // Asks for POST_NOTIFICATIONS; a grant stores nothing, and the earlier permission check
        // then stops the prompt on later launches.
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }
}
