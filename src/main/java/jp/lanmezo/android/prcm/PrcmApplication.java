/*
 * Application subclass that stores itself as a static instance, sets up SDKs, logging and caches
 * in onCreate, and exposes static getters for version, build date, user agent and backend hosts.
 * ApplicationMode, fixed in BuildTypesConstants, decides apiMode in the static initializer. Every
 * host getter first checks the prcm.server system property, which overrides everything. Otherwise
 * it branches on apiMode and on the tHost/tSecure values that are read from preferences only in
 * debug builds. The build date and user agent stay unset until onCreate fills them, and a
 * non-debuggable build aborts startup unless the mode is PRODUCTION. Two inner classes run at
 * startup: a lifecycle callback that sends launch events when the main activity appears, and a
 * background task that caches ad status.
 */
package jp.lanmezo.android.prcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import bootstrap.AppBootstrap;

import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.AdApi;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.TimelineApi;
import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.service.AppInstallStatusManager;
import jp.lanmezo.android.prcm.task.ApiAsyncTask;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.NotificationUtil;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.util.ad.AppLovinMAXAdHolder;
import jp.lanmezo.imagedecoration.ImageDecorationApplication;

import sdk.SdkBootstrap;

/**
 * Applicationに置き換わるクラスです。
 *
 */
@SuppressWarnings("deprecation")
public final class PrcmApplication extends ImageDecorationApplication {
    /**
     * Chosen at compile time. PRODUCTION and DEVELOPMENT_PRODUCTION_API both map to
     * ApiMode.PRODUCTION in the static initializer and the other two map to ApiMode.TEST; only
     * PRODUCTION passes checkProductionMode in a non-debuggable build.
     */
    public static enum ApplicationMode {
        PRODUCTION, //本番
        DEVELOPMENT_PRODUCTION_API, //開発
        DEVELOPMENT_TEST_API, //開発
        TEST //テスト
    }

    /**
     * Selects which backend family the host getters address; the default is held in the mutable
     * static apiMode, and getApiHost(ApiMode) lets a caller pick either value without changing
     * that default.
     */
    public static enum ApiMode {
        PRODUCTION, TEST
    }

    // Applicationの動作モードを定義しています。
    public static final ApplicationMode applicationMode = BuildTypesConstants.applicationMode;

    // デフォルトのAPIのモード
    public static ApiMode apiMode;

    static {
        //N-03E は低性能、それ以外はデフォルトを中程度にしておく
        String model = Build.PRODUCT;
        // Runs once at class load, before onCreate; it must stay below the applicationMode field,
        // whose value it reads further down.
        Log.d("Build.PRODUCT=", model);
        if (model.equals("N-03E")) {
            PrcmApplication.PERFORMANCE_MODE = PerformanceModeTypes.LOW;
        } else {
            PrcmApplication.PERFORMANCE_MODE = PerformanceModeTypes.MIDDLE; //デフォルト
        }

        // Example: with BuildTypesConstants set to PRODUCTION, apiMode becomes PRODUCTION, so
        // getApiHost() returns the production host; DEVELOPMENT_TEST_API or TEST would select the
        // test hosts built from tHost.
        if (applicationMode == ApplicationMode.PRODUCTION || applicationMode == ApplicationMode.DEVELOPMENT_PRODUCTION_API) {
            PrcmApplication.apiMode = ApiMode.PRODUCTION;
        } else {
            PrcmApplication.apiMode = ApiMode.TEST;
        }
    }

    // 性能のタイプ
    public static enum PerformanceModeTypes {
        LOW, //低性能
        MIDDLE, //中くらい
        HIGH //高い
    }

    /**
     * 端末の性能モード
     **/
    public static PerformanceModeTypes PERFORMANCE_MODE;

    /**
     * インスタンス
     */
    private static PrcmApplication instance;

    /**
     * デバグ可能アプリかどうかメンバ変数
     */
    private static boolean isDebuggable;

    private static boolean addedPresetTheme;

    /**
     * アプリのバージョンコード
     */
    private static int versionCode = 404;

    /**
     * アプリのバージョン名
     */
    private static String versionName = "8.6.38";

    /**
     * 端末のアプリビルド日付
     */
    private static Date buildDate;

    /**
     * テスト環境のAPI/WEBホストに差し込まれる値（デバッグ時にプリファレンスから読み込む）
     */
    @NonNull
    private static String tHost = "";

    /**
     * テスト環境のSECUREホストに差し込まれる値（デバッグ時にプリファレンスから読み込む）
     */
    private static String tSecure = "";

    /**
     * HTTPクライアントUserAgent文字列
     */
    private static String HttpClientUserAgent;

    /** Manifest receivers may be created before onCreate (the Robolectric host does so), and they read the instance. */
    @Override
    protected void attachBaseContext(Context base) {
        // Calling super first attaches the base context, so code that reaches getInstance() from
        // here on gets an object whose Context methods work.
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned again before any SDK setup; the Pangle config below reads the app name through
        // getInstance(), so this must come first.
        instance = this;

        // Twitter SDK の初期化
        TwitterAuthConfig authConfig = new TwitterAuthConfig(PrcmApplication.this.getString(R.string.twitter_consumer_key), PrcmApplication.this.getString(R.string.twitter_consumer_secret));
        // The consumer key and secret come from string resources and are wrapped in the auth
        // config passed to this builder.
        TwitterConfig.Builder twitterConfigBuilder = new TwitterConfig.Builder(this);
        twitterConfigBuilder.logger(new DefaultLogger(0));
        twitterConfigBuilder.twitterAuthConfig(authConfig);
        twitterConfigBuilder.debug(true);
        Twitter.initialize(twitterConfigBuilder.build());

        PackageManager pm = getPackageManager();
        try {
            // Masking flags with FLAG_DEBUGGABLE isolates that one bit, so other flags in the same
            // word don't affect the result; isDebuggable then picks between the debug setup and
            // the production-only guard below.
            if ((pm.getApplicationInfo(getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                //android:debuggable属性を見ています。
                isDebuggable = true;
            } else {
                isDebuggable = false;
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.printStackTrace(e1);
            // If the app's own package can't be found, the app is treated as a release build, so
            // checkProductionMode below still applies.
            isDebuggable = false;
        }

        // The instance is fetched unconditionally; in debug builds the same singleton is then
        // switched to dry-run mode with verbose logging.
        GoogleAnalytics.getInstance(this);
        // Debug builds skip the production guard, so any ApplicationMode runs. Release builds
        // reach checkProductionMode, whose exception ends onCreate before AppBootstrap and
        // everything after it is initialised.
        if (isDebuggable) {
            // デバッグ用の設定
            GoogleAnalytics.getInstance(this).setDryRun(true);
            GoogleAnalytics.getInstance(this).getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.VERBOSE);
            // Raising the java.util.logging levels and setting the commons-logging properties
            // makes Apache HTTP client wire and header traffic visible, in debug builds only.
            Logger wireLogger = Logger.getLogger("org.apache.http.wire");
            wireLogger.setLevel(Level.FINEST);
            Logger headersLogger = Logger.getLogger("org.apache.http.headers");
            headersLogger.setLevel(Level.FINEST);
            System.setProperty("org.apache.commons.logging.Log","org.apache.commons.logging.impl.SimpleLog");
            System.setProperty("org.apache.commons.logging.simplelog.showdatetime","true");
            System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire","debug");
            System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http","debug");
            System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers","debug");
            // Logs screen width, height and relative density; the density is turned into text with
            // Float.toString to fill the %s placeholder.
            Log.df("PrcmDisplay: w=%d, h=%d, d=%s",
                    PrcmDisplay.getWidth(this), PrcmDisplay.getHeight(this), Float
                    .toString(PrcmDisplay.getRelativeDensity(this)));

            // 開発モード時のAPIホスト環境をプリファレンスからロード
            if (StringUtils.isNotEmpty(Preferences.getString(this, "t_host"))) {
                // Overrides only when the stored value is non-empty, so otherwise tHost keeps its
                // empty default; this value feeds the test host names and the staging check.
                tHost = Preferences.getString(this, "t_host");
            }

            // 開発モード時のSECUREホスト環境をプリファレンスからロード
            if (StringUtils.isNotEmpty(Preferences.getString(this, "t_secure"))) {
                // The same rule applies to tSecure; staging is detected only when both tHost and
                // tSecure equal s.
                tSecure = Preferences.getString(this, "t_secure");
            }

        } else {
            // リリースビルドではプロダクションモード以外を許さない
            checkProductionMode();
        }

        // Everything from here on runs in the same order for every build type. The lifecycle
        // callback is registered within Application.onCreate, before any activity is created, so
        // the first main activity is seen by it.
        AppBootstrap.init(this);

        //// アプリビルド日付を計算
        buildDate = getBuildDate(this);
        //// ユーザーエージェント作成
        HttpClientUserAgent = String.format("Apache-HttpClient/%s-v%s (SDK%d)",
                getPackageName(),
                getVersionName(),
                Build.VERSION.SDK_INT
        );

        //// 通知ユーティリティの初期化
        NotificationUtil.createInstance(getApplicationContext());

        //// キャッシュ系
        ImageCache.createInstances(getApplicationContext());

        //// Treasure Dataログ群のセットアップ
        TreasureDataUtils.getInstance(getApplicationContext());

        //// Activityライフサイクルイベントを受け取る設定
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksForAppStart());

        //// 広告ステータスをキャッシュ
        new ApiAsyncTaskAdStatusCacheAll().execute();

        // AppLovin MAX の初期化
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        // Application.onCreate()でSdkを初期化する
        AppLovinSdk.initializeSdk(this);
        // 広告の事前読み込み
        AppLovinMAXAdHolder.shared.preLoad();

        SdkBootstrap.init(this);

        // GoogleMobileAdsの初期化
        MobileAds.initialize(this);

        // Pangle SDK の初期化
        TTAdSdk.init(this, new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .appName(PrcmApplication.getInstance().getString(R.string.app_name))
                .titleBarTheme(1)
                .setGDPR(1)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .supportMultiProcess(false)
                .useTextureView(true)
                .coppa(0)
                .build(), null);

        // Updating the security provider is best effort: both Play Services failures are logged
        // and reported to Crashlytics, and startup continues.
        try {
            // セキュリティプロバイダの更新
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            Log.printStackTrace(e);
            CrashlyticsUtils.recordException(e);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.printStackTrace(e);
            CrashlyticsUtils.recordException(e);
        }
    }

    /**
     * プロダクションモードでなければ例外を投げます。
     */
    private static void checkProductionMode() {
        // Called from onCreate only for non-debuggable builds. Because applicationMode is a
        // constant copied from BuildTypesConstants, a release built with any other mode fails on
        // every launch.
        if (!isProductionMode()) {
            throw new RuntimeException("ApplicationMode is not PRODUCTION!!");
        }
    }

    /**
     * APKのMANIFEST.MFの時刻をビルド日時として取得します。
     */
    private static Date getBuildDate(Context context) {
        // Opens the installed APK at sourceDir as a zip and takes the modification time of its
        // manifest entry as the build time.
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(new File(context.getApplicationInfo().sourceDir));
            // If the entry is missing, getEntry returns null and getTime throws; the broad catch
            // turns that into a null date.
            return new Date(zipFile.getEntry("META-INF/MANIFEST.MF").getTime());
        } catch (Exception e) {
            Log.printStackTrace(e);
            return null;
        } finally {
            // The zip is closed on every path, including the early return; a failing close is only
            // logged.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    /**
     * インスタンスの取得
     */
    public static PrcmApplication getInstance() {
        // Null before attachBaseContext runs.
        return instance;
    }

    /**
     * デバグ可能アプリかどうか
     */
    public static boolean isDebuggable() {
        // False until onCreate computes it, and also false when the package lookup failed.
        return isDebuggable;
    }

    /**
     * バージョンコードを取得します。
     */
    public static int getVersionCode() {
        // The version code and name are fixed in fields here rather than read from the package
        // manager, so they change only when those field values are edited.
        return versionCode;
    }

    /**
     * バージョン名を取得します。
     */
    public static String getVersionName() {
        return versionName;
    }

    /** ☆以後、初期化後の実行時環境整備 */

    /**
     * アプリのビルド日時を取得します。
     */
    public static Date getBuildDate() {
        // Null before onCreate, and also null when the APK or its manifest entry couldn't be read.
        return buildDate;
    }

    /**
     * アプリケーション端末のキャッシュディレクトリを取得します。
     */
    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    /**
     * アプリのヒープ上限を取得します(byte単位)
     */
    public static int getHeapMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        // getMemoryClass reports megabytes; for example, a memory class of 256 becomes 256 × 1024
        // × 1024 = 268435456 bytes.
        int memoryClassByByte = memoryClass * 1024 * 1024;
        return memoryClassByByte;
    }

    /**
     * HTTPクライアントUserAgent文字列を取得します。
     */
    public static String getHttpClientUserAgent() {
        // Null until onCreate. For package name P on API level 33 it reads
        // Apache-HttpClient/P-v8.6.38 (SDK33), with the version taken from versionName.
        return HttpClientUserAgent;
    }

    /** ☆以後、現在の動作モード */

    /**
     * プロダクションモードかを判定します。
     */
    public static boolean isProductionMode() {
        return applicationMode == ApplicationMode.PRODUCTION;
    }

    /**
     * 開発モードかどうかを判定します。
     */
    public static boolean isDevelopmentMode() {
        // True for both DEVELOPMENT modes; TEST and PRODUCTION return false, so TEST doesn't count
        // as a development mode here.
        return isDevelopmentProductionMode() || applicationMode == ApplicationMode.DEVELOPMENT_TEST_API;
    }

    /**
     * プロダクション環境向けの開発用(？)モードかどうか
     */
    public static boolean isDevelopmentProductionMode() {
        return applicationMode == ApplicationMode.DEVELOPMENT_PRODUCTION_API;
    }

    /**
     * テスト環境を向いていたらtrueを返します
     */
    public static boolean isTestMode() {
        return applicationMode == ApplicationMode.TEST;
    }

    /** ☆ 以後、各計算物 */

    /**
     * PrcmApiのホストを取得します。
     */
    public static String getApiHost() {
        // Uses the default apiMode set by the static initializer.
        return getApiHost(apiMode);
    }

    /**
     * The backend stand-in (stubs/server) this run talks to instead of the app's own hosts: the
     * system property prcm.server, e.g. "http://127.0.0.1:8080". Unset, the hosts below stay.
     */
    public static String getServerUrl() {
        String server = System.getProperty("prcm.server");
        // An empty property is treated as unset, so every getter that checks for null falls back
        // to its normal host.
        return server == null || server.isEmpty() ? null : server;
    }

    /** "host:port" of the prcm.server setting, returned by the host getters when it is set. */
    private static String getServerAuthority() {
        return java.net.URI.create(getServerUrl()).getRawAuthority();
    }

    /** A URL's scheme prefix the code names itself ("https://"): the stand-in's scheme when prcm.server is set. */
    public static String getUrlPrefix(String prefix) {
        return getServerUrl() == null ? prefix : getApiScheme() + "://";
    }

    /**
     * PrcmApiのスキーム部分(http か https)を取得します。
     */
    public static String getApiScheme() {
        // When prcm.server is set its scheme wins regardless of apiMode; otherwise PRODUCTION uses
        // https and TEST uses plain http.
        if (getServerUrl() != null) return java.net.URI.create(getServerUrl()).getScheme();
        return (apiMode == ApiMode.PRODUCTION) ? "https" : "http";
    }

    /**
     * Novel API のホストを取得します
     */
    public static String getNovelHost() {
        if (getServerUrl() != null) return getServerAuthority();
        // Staging shares the production novel host; only a TEST apiMode outside staging goes to
        // the development host.
        return (apiMode == ApiMode.PRODUCTION || isStagingEnvironment()) ? "novel.photoapp.example" : "novel-dev2.photoapp.example";
    }

    /**
     * 旧(Compatible!!)PrcmAPIのホストを取得します。
     */
    public static String getLegacyApiHost() {
        // Unlike the other host getters, this returns a full URL with scheme, so with prcm.server
        // set it returns the whole property value rather than just host:port.
        if (getServerUrl() != null) return getServerUrl();
        // In TEST mode outside staging, the label is tlegacy-api followed by the normalized tHost:
        // tHost 02 gives tlegacy-api02, and 01 gives plain tlegacy-api.
        return (apiMode == ApiMode.PRODUCTION || isStagingEnvironment()) ? "http://legacy-api.photoapp.example" : String.format("http://tlegacy-api%s.photoapp.example", getNormalizedTHost());
    }

    /**
     * Maps tHost 01 to an empty suffix so the first test environment uses the bare t-prefixed
     * names; any other value, including empty, is used as is.
     */
    private static String getNormalizedTHost() {
        return tHost.equals("01") ? "" : tHost;
    }

    /**
     * PrcmAPIのホストを取得します。
     *
     * @param apiMode
     */
    public static String getApiHost(ApiMode apiMode) {
        // The ApiMode argument is ignored when prcm.server is set.
        if (getServerUrl() != null) return getServerAuthority();
        if (apiMode == ApiMode.PRODUCTION) {
            return "api.photoapp.example";
        }
        // In staging, tHost becomes a prefix (s gives stapi). Otherwise the normalized tHost
        // becomes a suffix: 03 gives tapi03, and 01 or empty gives tapi.
        if (isStagingEnvironment()) {
            return String.format("%stapi%s.photoapp.example", tHost, "");
        } else {
            return String.format("%stapi%s.photoapp.example", "", getNormalizedTHost());
        }
    }

    /**
     * ステージング環境モードかどうかを判定します
     */
    private static boolean isStagingEnvironment() {
        // Requires both values to be exactly s. Both default to empty and are assigned only in the
        // debug branch of onCreate, so a non-debuggable run is never staging.
        return tHost.equals("s") && tSecure.equals("s");
    }

    /**
     * SECUREホストを取得します。
     */
    public static String getSecureHost() {
        if (getServerUrl() != null) return getServerAuthority();
        // Unlike the web and API hosts, the non-staging case uses tSecure directly without the 01
        // mapping, so tSecure 01 gives tsecure01; staging with s gives stsecure.
        return (apiMode == ApiMode.PRODUCTION) ? "secure.photoapp.example" : (isStagingEnvironment() ? String.format("%stsecure%s.photoapp.example", tSecure, "") : String.format("%stsecure%s.photoapp.example", "", tSecure));
    }

    /**
     * WEBホストを取得します。
     */
    public static String getWebHost() {
        if (getServerUrl() != null) return getServerAuthority();
        // Follows the same pattern as getApiHost with the label t: staging gives st, tHost 02
        // gives t02, and 01 or empty gives t.
        return (apiMode == ApiMode.PRODUCTION) ? "photoapp.example" : (isStagingEnvironment() ? String.format("%st%s.photoapp.example", tHost, "") : String.format("%st%s.photoapp.example", "", getNormalizedTHost()));
    }

    /**
     * OutOfMemoryError検出時に呼び出し、ActivityとImageCacheのメモリ解放処理を行います。
     */
    public static void onOutOfMemoryErrorHandler() {
        // Activity周り
        PrcmActivityV2.onOutOfMemoryErrorHandler();

        // ImageCache周りの管轄するところ
        ImageCache.onOutOfMemoryErrorHandler();
    }

    /**
     * アプリ起動時のイベント送信を行うActivityライフサイクルコールバック
     */
    public class ActivityLifecycleCallbacksForAppStart implements ActivityLifecycleCallbacks {

        /**
         * Belongs to each callback instance. onCreate registers one instance, so the launch events
         * go out at most once per process, and only after an access key exists.
         */
        private boolean sentAppStartEvent = false;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Until the launch event is sent, every creation of the main activity repeats this
            // block, including the timeline check below; after that both are skipped.
            if (!sentAppStartEvent && activity instanceof PrcmActivityMainV2) {
                final PrcmActivityMainV2 act = (PrcmActivityMainV2) activity;
                // Without an access key nothing is sent and the flag stays false, so a later
                // creation of the main activity retries.
                if (StringUtils.isNotEmpty(act.getApiAccessKey().accessKey)) {
                    AppInstallStatusManager manager = new AppInstallStatusManager(getApplicationContext(), activity);
                    // The order is: version-up handling, then the first-start step only when the
                    // preference reports a first start, then the launch log upload.
                    manager.versionUpProcedure();
                    if (Preferences.getFirstAppStarted(act.getPrcmContext())) {
                        manager.firstAppStart();
                    }
                    manager.uploadApplaunchEventLog();
                    sentAppStartEvent = true; // 起動イベントは一回だけ送ればいい。

                }

                //タイムラインの最新投稿がユーザが最後にタイムラインを見た時刻より後なら通知ドットを表示する
                TimelineApi.getLatestPicture(new ApiWorker.Callback<PictureDetailResult>() {
                    // Apart from onFinish, the callbacks only log, so a failed request leaves the
                    // badge flag and the badge untouched.
                    @Override
                    public void onQueued() {
                    }

                    @Override
                    public void onAuthorizationRequired(AuthorizationRequiredException exception) {
                        Log.printStackTrace(exception);
                    }

                    @Override
                    public void onException(Exception exception) {
                        Log.printStackTrace(exception);
                    }

                    @Override
                    public void onFinish(PictureDetailResult result) {
                        Boolean isExistNotify = Preferences.getBool(act.getPrcmContext(), "pref_timeline_notification_badge_flag");
                        //タイムラインへの新着通知がまだないときのみ処理する
                        if (result != null && act.getPrcmContext().isLoggedIn() && !isExistNotify) {
                            // Parses createdAt as local-time text in the default time zone, giving
                            // epoch milliseconds to compare with the stored last-view timestamp.
                            @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            try {
                                long latestTimeLineTime = df.parse(result.getCreatedAt()).getTime();
                                long lastShowTimelineTime = Preferences.getLastShowTimelineTimestamp(PrcmApplication.this.getApplicationContext());
                                // Stores true only when the newest post is strictly later than the
                                // last timeline view; once it is true, the guard above skips this
                                // branch on later runs.
                                Preferences.addBool(act.getPrcmContext(), "pref_timeline_notification_badge_flag", latestTimeLineTime > lastShowTimelineTime);
                                //タイムライン新着の通知ドットを更新
                                act.updateTimelineNotificationBadge();
                            } catch (ParseException e) {
                                // An unparsable createdAt leaves both the flag and the badge
                                // unchanged.
                                Log.printStackTrace(e);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }


        public ActivityLifecycleCallbacksForAppStart() {
        }
    }

    /**
     * Non-static, so the background work can use PrcmApplication.this as the Context for reading
     * the viewing user's access key.
     */
    public class ApiAsyncTaskAdStatusCacheAll extends ApiAsyncTask<Void> {


        @Override
        public void __onAuthorizationRequired(final AuthorizationRequiredException e) {

        }

        @Override
        public Void __doInBackground() throws Throwable {
            // Runs through ApiAsyncTask and returns null. Its authorization, exception and
            // post-execute hooks are empty, so nothing here reacts to a failure and onCreate
            // doesn't wait for the result.
            AdApi.adStatusCacheAll(Preferences.getApiAccessKeyForViewUser(PrcmApplication.this));
            return null;
        }

        @Override

        public void __onPostExecute(Void result) {

        }

        @Override

        public void __onException(Exception e) {
        }

        /**
         * Private, yet onCreate can construct it, because an outer class may call its inner
         * class's private constructor.
         */
        private ApiAsyncTaskAdStatusCacheAll() {
            super();
        }
    }
}
