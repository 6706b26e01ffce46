/*
 * Runs a home-screen app widget that shows one image per widget id. The widget type stored for
 * each id picks the source: a random file from the local download folder, a random thumbnail from
 * a keyword search, or a random thumbnail from the logged-in user's favorites feed. onUpdate
 * builds a fresh RemoteViews for each id and hands it to the matching loader. The search and feed
 * loaders fetch a picture list on AsyncTask threads. factoryRequest then picks one picture, and
 * AsyncTaskGetThumbnails loads it and pushes the view through updateDisplayState. Per-widget
 * settings live in Preferences under PreferenceKey names; onReceive arms repeating update alarms,
 * and onDeleted cancels them and clears the keys.
 */
package jp.lanmezo.android.prcm.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.ListPicturesApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.api.data.list.PicturesResult;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.service.IntentAnalyticsActivity;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.BitmapResize;
import jp.lanmezo.android.prcm.util.FileUtils;
import jp.lanmezo.android.prcm.util.StringUtils;

public final class ImagesWidgetProvider extends AppWidgetProvider {

    /** 詳細ログ出力（無効化済み） **/
    private static void LogV(String msg) {}

//region members
    final private String DOWNLOAD_PATH = FileUtils.getDownloadPath();
    /**
     * Last bitmap given to the widget image. onUpdateLocal and
     * AsyncTaskGetThumbnails.onPostExecute detach and recycle it before replacing it, and
     * updateDisplayState locks on it and skips the push once it is recycled.
     */
    private Bitmap drawingBitmap = null;
//endregion

//region constants
    private static final String LOG_TAG = ImagesWidgetProvider.class.getSimpleName();
    /**
     * Custom broadcast action. onReceive routes it to onHandleAction for the id in
     * EXTRA_APPWIDGET_ID, and ignores it when that extra is missing.
     */
    private static final String ACTION_WIDGET_CONTROL = "jp.lanmezo.android.prcm.widget.WIDGET_CONTROL";

    /** Widget URIのScheme */
    public static final String URI_SCHEME = "images_widget";
//endregion

//region Widget Callbacks.

    private static <T> T randomElement(List<T> list) {
        // Uniform pick. The list must not be empty, because nextInt(0) throws
        // IllegalArgumentException, so callers check for zero results or zero files first.
        return list.get(new Random().nextInt(list.size()));
    }

    /**
     * Reads the three stored values for this id and packs them into a State. The boxed results are
     * unboxed when they are passed to the State constructor.
     */
    private static State getState(Context context, int appWidgetId) {
        LogV("getState callback ");
        Boolean controlsActive = Preferences.getBool(context, PreferenceKey.getControlsActiveFieldKey(appWidgetId));
        Boolean paused = Preferences.getBool(context, PreferenceKey.getPausedFieldKey(appWidgetId));
        Integer updateRateSeconds = Preferences.getInt(context, PreferenceKey.getUpdateRateSecondsKey(appWidgetId));

        return new State(paused, updateRateSeconds, controlsActive);
    }
    /**
     * Removes all five keys that PreferenceKey defines for this id. A reused id then starts with
     * no type, keyword, timing or flags from the old widget.
     */
    private static void deleteStateForId(Context context, int appWidgetId) {
        LogV("deleteStateForId");
        Preferences.remove(context, PreferenceKey.getUpdateRateSecondsKey(appWidgetId));
        Preferences.remove(context, PreferenceKey.getPausedFieldKey(appWidgetId));
        Preferences.remove(context, PreferenceKey.getControlsActiveFieldKey(appWidgetId));
        Preferences.remove(context, PreferenceKey.getWidgetTypeKey(appWidgetId));
        Preferences.remove(context, PreferenceKey.getSearchWordKey(appWidgetId));
    }

    /**
     * Handles each id in the batch in turn: choose a loader from the stored type, then push the
     * view at once. Search and feed widgets therefore first show their loading or searching text,
     * and their background tasks push again when they finish.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogV("onUpdate(): ");

        for (int appWidgetId : appWidgetIds) {
            final RemoteViews remoteView;
            // Each id gets its own RemoteViews, so settings made for one widget do not carry over
            // into the next.
            remoteView = new RemoteViews(context.getPackageName(), R.layout.widget);

            // ウィジェットの種類ごとに更新処理を分ける
            String widgetType = Preferences.getString(context, PreferenceKey.getWidgetTypeKey(appWidgetId));
            // The type string is read from WidgetType-<id>. When the type is missing or unknown,
            // no loader runs, but the view is still pushed below with the layout's defaults.
            if ("widget_type_search".equals(widgetType)) {
                onUpdateSearch(context, appWidgetManager, appWidgetId, remoteView);
            } else if ("widget_type_local".equals(widgetType)) {
                onUpdateLocal(context, appWidgetManager, appWidgetId, remoteView);
            } else if ("widget_type_feed".equals(widgetType)) {
                onUpdateFeed(context, appWidgetManager, appWidgetId, remoteView);
            } else {
                // includes null
                Log.d(LOG_TAG, "invalid widgetType! " + widgetType);
            }

            // State
            State state = getState(context, appWidgetId);
            updateDisplayState(context, remoteView, state, appWidgetId);
        }
    }

    /**
     * Sets the loading text and starts the favorites fetch only for a logged-in user. Otherwise
     * nothing changes the view again, so it keeps the loading text that onUpdate pushes.
     */
    private void onUpdateFeed(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteView) {
        AnalyticsUtils.getInstance(context).trackEvent(context, "Widget","widget","update", "feed",null);
        remoteView.setTextViewText(R.id.image_not_found, context.getString(R.string.message_loading));
        PrcmContextWrapper contextWrapper = new PrcmContextWrapper(context);
        if (contextWrapper.isLoggedIn()) {
            new AsyncTaskFavoritePics(remoteView, context, appWidgetId, contextWrapper).execute();
        }
    }

    // 検索： 設定されたキーワードに蓄積されたイメージ画像を、ランダムで表示。
    private void onUpdateSearch(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteView) {
        // Unlike the feed path, the search task starts with no login check and uses whatever
        // access key the wrapper returns.
        LogV("appWidgetId " + Integer.toString(appWidgetId));
        AnalyticsUtils.getInstance(context).trackEvent(context, "Widget","widget","update", "search", null);

        remoteView.setTextViewText(R.id.image_not_found, context.getString(R.string.searching));
        PrcmContextWrapper contextWrapper = new PrcmContextWrapper(context);
        new AsyncTaskSearchPics(context, appWidgetId, remoteView, contextWrapper).execute();
    }

    /** 取得した画像一覧からランダムに1枚選び、サムネイルを読み込む。 */
    private void factoryRequest(Context context, PicturesResult pics, RemoteViews remoteView, int id) {
        // Called from the background thread of the search or feed task. With zero results it
        // pushes the not-found text right away. Otherwise one picture is picked, and a further
        // task loads its thumbnail and does the push.
        if (pics.getCount() == 0) {
            // 画像が見つかりませんでした。
            remoteView.setTextViewText(R.id.image_not_found, context.getString(R.string.picture_not_found));
            remoteView.setViewVisibility(R.id.image_not_found, View.VISIBLE);
            updateDisplayState(context, remoteView, getState(context, id), id);
        } else {
            // イメージをランダムに取得
            PictureDetailResult pic = randomElement(pics.getObjects());
            new AsyncTaskGetThumbnails(pic, remoteView, context, id).execute();
        }
    }
    /** 「検索」時のインテントの設定 **/
    private PendingIntent getSearchPicsPendingIntent(Context context, int id, String searchWord) {
        // Searchを実行するIntent設定をラップ
        PrcmActivityLauncher prcmLauncher = new PrcmActivityLauncher(context);
        // The intent opens the search grid for this widget's stored keyword, so a tap repeats the
        // search behind the image.
        Intent intent = prcmLauncher.showSearchGridActivityIntent(searchWord);

        // The widget id is the request code, so each widget gets its own PendingIntent. Without
        // it, FLAG_UPDATE_CURRENT would let one widget's keyword overwrite another's, because
        // PendingIntent matching ignores extras.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The returned PendingIntent, built from the activity intent and the event labels, is what
        // a tap on the widget image fires.
        return IntentAnalyticsActivity.createIntent(context, pending, "widget", "click", "search", null);
    }
    /** 「フィード」時のインテントの設定 **/
    private PendingIntent getFeedPendingIntent(Context context, int id) {
        PrcmActivityLauncher prcmLauncher = new PrcmActivityLauncher(context);
        Intent intent = prcmLauncher.showFavoriteTimelineActivityIntent();
        // Same request-code rule as the search intent: one PendingIntent per widget id.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return IntentAnalyticsActivity.createIntent(context, pending, "widget", "click", "timeline", null);
    }
    /** 「ローカルイメージ」時のインテントの設定 **/
    private PendingIntent getHomePendingIntent(Context context) {
        PrcmActivityLauncher prcmLauncher = new PrcmActivityLauncher(context);
        // Home画面に戻る
        Intent intent = prcmLauncher.showTabHomeActivityIntent();

        // Request code 0 for every widget. All local widgets share one home PendingIntent, which
        // FLAG_UPDATE_CURRENT refreshes in place.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return IntentAnalyticsActivity.createIntent(context, pending, "widget", "click", "home", null);
    }

    /**
     * 「ローカルイメージ」設定時の挙動
     */
    private void onUpdateLocal(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteView) {
        AnalyticsUtils.getInstance(context).trackEvent(context, "Widget","widget","update", "local", null);

        // 見つからなかった場合のメッセージ表示非表示。
        remoteView.setTextViewText(R.id.image_not_found, context.getString(R.string.picture_not_found));
        // This click target is set on the main thread before the push. The search and feed paths
        // set theirs from their background tasks.
        remoteView.setOnClickPendingIntent(R.id.widget_image, this.getHomePendingIntent(context));

        final File dir = new File(DOWNLOAD_PATH);
        // ダウンロードフォルダを作成。
        FileUtils.makeDownloadDir();

        // listFiles returns null when the folder is missing or cannot be read, which is why null
        // is tested before length.
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            LogV("FileCount---" + files.length);
            // The path is rebuilt from the folder path and the name of a randomly chosen entry.
            // Any listed entry may be picked.
            String imageInSD = DOWNLOAD_PATH + "/" + randomElement(Arrays.asList(files)).getName();
            Bitmap pic = BitmapResize.decodeLargeFile(imageInSD);
            // A null decode falls to the same placeholder image and not-found text as an empty
            // folder.
            if (pic != null) {
                // 前回のBitmapがnullではなかったらRecycleする。
                if (drawingBitmap != null) {
                    // The view is detached from the old bitmap before recycle(), so this
                    // RemoteViews never refers to a recycled bitmap.
                    remoteView.setImageViewBitmap(R.id.widget_image, null);
                    drawingBitmap.recycle();
                }

                // Configが取得できない場合はARGB_8888でコピーする。
                Bitmap.Config config = pic.getConfig();
                // getConfig() can return null for bitmaps whose format has no public Config.
                // ARGB_8888 keeps full color in that case.
                if (config == null)
                    config = Bitmap.Config.ARGB_8888;

                // The copy becomes drawingBitmap, the one the next update recycles. It stays
                // separate from the decoded bitmap.
                drawingBitmap = pic.copy(config, pic.isMutable());
                remoteView.setImageViewBitmap(R.id.widget_image, drawingBitmap);
                remoteView.setViewVisibility(R.id.image_not_found, View.GONE);
            } else {
                // 画像が見つかりませんでした
                remoteView.setImageViewResource(R.id.widget_image, R.drawable.no_image_prezo);
                remoteView.setViewVisibility(R.id.image_not_found, View.VISIBLE);
            }
        } else {
            // 画像が見つかりませんでした
            remoteView.setImageViewResource(R.id.widget_image, R.drawable.no_image_prezo);
            remoteView.setViewVisibility(R.id.image_not_found, View.VISIBLE);
        }

    }

//endregion

//region interactions.

    public void onHandleAction(Context context, int appWidgetId, Uri data) {
        // Flips controlsActive, re-arms the alarm when the widget is not paused, stores the flags
        // and redraws through onUpdate.
        LogV("onHandleAction");
        // Read from the shared preferences
        final State state = getState(context, appWidgetId);
        final RemoteViews remoteView;
        remoteView = new RemoteViews(context.getPackageName(), R.layout.widget);
        // Do actions
        state.controlsActive = !state.controlsActive;
        if (!state.paused) {
            // setAlarm starts the repeating schedule again from the current time, using the stored
            // rate.
            setAlarm(context, appWidgetId, state.updateRateSeconds);
        }
        // Update state
        storeState(context, appWidgetId, state);
        onUpdate(context, AppWidgetManager.getInstance(context), new int[]{appWidgetId});
    }

    /** remoteViewの状態を更新メソッド。 */
    public void updateDisplayState(Context context, RemoteViews remoteView, State state, int appWidgetId) {

        LogV(String.format("updateDisplayState remoteView=%s state=%s appWidgetId=%s", remoteView, state, appWidgetId));

        if (state.controlsActive) {
            final Intent configIntent = new Intent(context, ImagesWidgetConfigurationActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The per-id data Uri keeps intents for different widgets distinct under
            // Intent.filterEquals, which ignores extras.
            configIntent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
        }

        // Before any bitmap has been drawn, the push goes straight through. After that, it runs
        // under the bitmap's lock.
        if (drawingBitmap == null) {
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteView);
        } else {
            // recycle済みのBitmapでウィジェットを更新しない。
            synchronized (drawingBitmap) {
                // If the current bitmap is already recycled, no push happens; an
                // IllegalStateException from the push is sent to Crashlytics instead of
                // propagating.
                if (!drawingBitmap.isRecycled()) {
                    try {
                        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteView);
                    } catch (IllegalStateException e) {
                        Crashlytics.logException(new IllegalStateException("ImagesWidgetProvider updateDisplayState updateAppWidget()"));
                    }
                }
            }
        }
    }

    /**
     * Writes only paused and controlsActive. updateRateSeconds keeps the value stored for it.
     */
    private void storeState(Context context, int appWidgetId, State state) {
        LogV("storeState");
        Preferences.addBool(context, PreferenceKey.getPausedFieldKey(appWidgetId), state.paused);
        Preferences.addBool(context, PreferenceKey.getControlsActiveFieldKey(appWidgetId), state.controlsActive);

    }
//endregion

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        String action = intent.getAction();
        LogV("onReceive " + action);

        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // The deletion of a single id is forwarded to onDeleted, which cancels that id's alarm
            // and clears its stored keys.
            int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                onDeleted(context, new int[]{appWidgetId});
            }
        } else if (ACTION_WIDGET_CONTROL.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                LogV("ACTION_WIDGET_CONTROL ++clicked ");
                onHandleAction(context, appWidgetId, intent.getData());
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) && !URI_SCHEME.equals(intent.getScheme())) {
            LogV("ACTION_APPWIDGET_UPDATE --clicked ");
            // When we're reenabled or given the update intent, schedule the alarms.
            if (intent.getExtras() != null) {
                int[] appWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (appWidgetIds != null) {
                    for (int appWidgetId : appWidgetIds) {
                        State state = getState(context, appWidgetId);
                        // -1 means no schedule. A paused widget also gets no alarm here, though
                        // its stored rate is kept.
                        if (state.updateRateSeconds != -1 && !state.paused) {
                            setAlarm(context, appWidgetId, state.updateRateSeconds);
                        }
                    }
                }
            }
            // AppWidgetProvider.onReceive turns the update broadcast into an onUpdate call for the
            // listed ids.
            super.onReceive(context, intent);
        } else {
            // Other actions, including the alarm's own scheme-tagged updates, go to
            // AppWidgetProvider, which calls onUpdate for update broadcasts that carry ids.
            super.onReceive(context, intent);
        }
    }

    private void setAlarm(Context context, int appWidgetId, int updateRateSeconds) {
        LogV(String.format("setAlarm %s %s %s", context, appWidgetId, updateRateSeconds));
        Intent widgetUpdate = new Intent(context, ImagesWidgetProvider.class);
        widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        // All widgets share request code 0 and the same action, so this per-id Uri is what keeps
        // their PendingIntents apart. Without it, one widget's alarm would replace another's.
        widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
        PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The rate is in seconds: 1800 becomes an interval of 1,800,000 ms, with the first firing
        // now. A negative rate cancels the alarm matched by the same intent. ELAPSED_REALTIME
        // alarms do not wake a sleeping device.
        if (updateRateSeconds >= 0) {
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), updateRateSeconds * 1000, newPending);
        } else {
            alarms.cancel(newPending);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // A rate of -1 makes setAlarm cancel this id's repeating alarm before the id's keys
            // are removed.
            setAlarm(context, appWidgetId, -1);
            deleteStateForId(context, appWidgetId);
        }

        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Snapshot of one widget's stored settings. Only controlsActive is mutable, because
     * onHandleAction flips it before storing.
     */
    private final static class State {
        final boolean paused;
        final int updateRateSeconds;
        boolean controlsActive;

        public State(boolean paused, int updateRateSeconds, boolean controlsActive) {
            this.paused = paused;
            this.updateRateSeconds = updateRateSeconds;
            this.controlsActive = controlsActive;
        }

        @Override
        public String toString() {
            return "ImagesWidgetProvider.State(paused=" + paused + ", updateRateSeconds=" + updateRateSeconds + ", controlsActive=" + controlsActive + ")";
        }
    }

//region member class

    /** 「feed」画像を取得 **/
    private class AsyncTaskFavoritePics extends AsyncTask<Void, Void, Void> {

        private final RemoteViews remoteView;
        private final Context context;
        private final int appWidgetId;
        private final PrcmContextWrapper contextWrapper;

        public AsyncTaskFavoritePics(RemoteViews remoteView, Context context, int appWidgetId, PrcmContextWrapper contextWrapper) {
            this.remoteView = remoteView;
            this.context = context;
            this.appWidgetId = appWidgetId;
            this.contextWrapper = contextWrapper;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // set up
            remoteView.setOnClickPendingIntent(R.id.widget_image, getFeedPendingIntent(context, appWidgetId));

            try {
                ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
                limiter.defaultEmpty();
                PicturesResult.addRequiredApiFieldParameters(limiter);
                // Adds thumbnails to the picture fields the API returns, on top of the fields
                // PicturesResult requires.
                limiter.get("pictures").addAll("thumbnails");

                // The access key is cast to the account-specific type. A key of another type
                // throws ClassCastException, which the catch below handles like any other failure.
                PicturesResult pics = ListPicturesApi.favoritePics((ApiAccessKeyForAccount) contextWrapper.getApiAccessKey(), limiter
                        , 1);

                factoryRequest(context, pics, remoteView, appWidgetId);
            } catch (Exception e) {
                jp.lanmezo.android.prcm.util.Log.printStackTrace(e);
                remoteView.setTextViewText(R.id.image_not_found, context.getString(R.string.picture_not_found));
                remoteView.setViewVisibility(R.id.image_not_found, View.VISIBLE);
                updateDisplayState(context, remoteView, getState(context, appWidgetId), appWidgetId);
            }
            return null;
        }
        // no post execute...
    }

    /** 「検索」画像を取得 */
    private class AsyncTaskSearchPics extends AsyncTask<Void, Void, Void> {

        private final Context context;
        private final int appWidgetId;
        private final RemoteViews remoteView;
        private final PrcmContextWrapper contextWrapper;

        public AsyncTaskSearchPics(Context context, int appWidgetId, RemoteViews remoteView, PrcmContextWrapper contextWrapper) {
            this.context = context;
            this.appWidgetId = appWidgetId;
            this.remoteView = remoteView;
            this.contextWrapper = contextWrapper;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String searchWord = Preferences.getString(context, PreferenceKey.getSearchWordKey(appWidgetId));
                // When StringUtils.isEmpty is true for the stored word, nothing is fetched and
                // nothing is pushed, so the widget keeps the searching text.
                if (!StringUtils.isEmpty(searchWord)) {
                    /** 「検索」時のインテントの設定 **/
                    remoteView.setOnClickPendingIntent(R.id.widget_image, getSearchPicsPendingIntent(context, appWidgetId, searchWord));

                    ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
                    limiter.defaultEmpty();
                    SearchPicturesResult.addRequiredApiFieldParameters(limiter);
                    limiter.get("pictures").get("thumbnails").addAll("m");
                    // The result goes through the same pick-and-load path as the feed, including
                    // the zero-result check in factoryRequest.
                    PicturesResult pics = ListPicturesApi.searchPicsForResult(contextWrapper.getApiAccessKey(), limiter, searchWord, 1, false);
                    factoryRequest(context, pics, remoteView, appWidgetId);
                }

            } catch (Exception e) {
                jp.lanmezo.android.prcm.util.Log.printStackTrace(e);
                remoteView.setTextViewText(R.id.image_not_found, context.getString(R.string.picture_not_found));
                remoteView.setViewVisibility(R.id.image_not_found, View.VISIBLE);
                updateDisplayState(context, remoteView, getState(context, appWidgetId), appWidgetId);
            }

            return null;
        }
    }

    /** サムネイル画像を取得してウィジェットに表示 */
    private class AsyncTaskGetThumbnails extends AsyncTask<Void, Void, Bitmap> {
        private final PictureDetailResult pic;
        private final RemoteViews remoteView;
        private final Context context;
        private final int id;

        public AsyncTaskGetThumbnails(PictureDetailResult pic, RemoteViews remoteView, Context context, int id) {
            this.pic = pic;
            this.remoteView = remoteView;
            this.context = context;
            this.id = id;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // Any failure, such as missing thumbnails or a network error, yields null. The
                // widget then says the picture was not found.
                return pic.getThumbnails().middle.getBitmap();
            } catch (Exception e) {
                jp.lanmezo.android.prcm.util.Log.printStackTrace(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // Runs on the UI thread and follows the same detach, recycle, copy and show sequence
            // as onUpdateLocal.
            if (image != null) {
                // 前回のBitmapがnullではなかったらRecycleする。
                if (drawingBitmap != null) {
                    remoteView.setImageViewBitmap(R.id.widget_image, null);
                    drawingBitmap.recycle();
                }
                Bitmap.Config config = image.getConfig();
                if (config == null)
                    config = Bitmap.Config.ARGB_8888;
                drawingBitmap = image.copy(config, image.isMutable());

                remoteView.setImageViewBitmap(R.id.widget_image, drawingBitmap);
                remoteView.setViewVisibility(R.id.image_not_found, View.GONE);
            } else {
                remoteView.setTextViewText(R.id.image_not_found, context.getString(R.string.picture_not_found));
                remoteView.setViewVisibility(R.id.image_not_found, View.VISIBLE);
            }

            // State is read fresh at push time rather than carried over from onUpdate.
            State state = getState(context, id);
            updateDisplayState(context, remoteView, state, id);
        }
    }
//endregion
}
