/*
 * Runs a settings screen for two groups of notification switches, general and news, plus local
 * sound and vibration preferences. onCreate queues two load tasks on the shared API channel, and
 * each one fills its group of checkboxes when it finishes. Each finished load adds one to
 * loadedCount, so the screen knows when both are done. Any checkbox change calls dirty(), which
 * shows the apply button, and pressing it queues two save tasks. Each successful save adds one to
 * savedCount, and the screen closes only when savedCount reaches two. Rotation keeps the checkbox
 * states, the edited flag and loadedCount in the saved Bundle.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.api.NewsSettingsApi;
import jp.lanmezo.android.prcm.api.SettingsApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.NewsNotificationSettingApiPutParams;
import jp.lanmezo.android.prcm.api.data.NewsNotificationSettingApiResult;
import jp.lanmezo.android.prcm.api.data.NotificationSettingApiPutParams;
import jp.lanmezo.android.prcm.api.data.NotificationSettingApiResult;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.NotificationUtil;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * 通知設定のActivityです
 */
public class NotificationSettingsActivityV2 extends PrcmActivityMainV2 {

    /**
     * 設定データのキー
     */
    private static final String SAVEKEY_SETTINGS = "settings";

    /**
     * サウンド音のデータのキー
     */
    private static final String SAVEKEY_SOUND_CHECK = "sound_check";

    /**
     * バイブ音のデータのキー
     */
    private static final String SAVEKEY_VIBRATE_CHECK = "vibrate_check";

    /**
     * 編集されているかどうかのフラグのキー
     */
    private static final String SAVEKEY_DIRTY = "dirty";

    /**
     * 読み込み完了数のキー
     */
    private static final String SAVEKEY_LOADED = "loaded_count";

    /**
     * 読み込みが完了したタスクの数
     */
    private int loadedCount = 0;

    /**
     * 保存が成功したタスクの数
     */
    private int savedCount = 0;

    /**
     * サウンドをならすCheckBox
     */
    @BindView(R.id.sound_setting_check)
    CheckBox soundSettingCheck;

    /**
     * バイブ音をならすCheckBox
     */
    @BindView(R.id.vibration_setting_check)
    CheckBox vibrationSettingCheck;

    /**
     * いいねを通知するかのチェックBox
     */
    @BindView(R.id.notification_like_check)
    CheckBox notificationLikeCheck;

    /**
     * コメントを通知するかのCheckBox
     */
    @BindView(R.id.notification_comment_check)
    CheckBox notificationCommentCheck;

    /**
     * コメントレスを通知するかのCheckBox
     */
    @BindView(R.id.notification_comment_res_check)
    CheckBox notificationCommentResCheck;

    /**
     * ユーザーフォローを通知するかのCheckBox
     */
    @BindView(R.id.notification_followed_check)
    CheckBox notificationFollowedCheck;

    /**
     * アルバムフォローを通知するかのCheckBox
     */
    @BindView(R.id.notification_album_followed_check)
    CheckBox notificationAlbumFollowedCheck;

    /**
     * アルバム更新を通知するかのCheckBox
     */
    @BindView(R.id.notification_album_update_check)
    CheckBox notificationAlbumUpdateCheck;

    /**
     * Collection おすすめを通知するかのCheckBox
     */
    @BindView(R.id.notification_collection_recommend_check)
    CheckBox notificationCollectionRecommendCheck;

    /**
     * タイムライン更新を通知するかのCheckBox
     */
    @BindView(R.id.notification_timeline_updated_check)
    CheckBox notificationTimelineUpdatedCheck;

    /**
     * おねニュースを通知するかのCheckBox
     */
    @BindView(R.id.notification_news_check)
    CheckBox notificationNewsCheck;

    /**
     * おねニュースのSNSコメントを通知するかのCheckBox
     */
    @BindView(R.id.notification_news_comment_check)
    CheckBox notificationNewsCommentCheck;

    /**
     * おねニュースのGOODBADを通知するかのCheckBox
     */
    @BindView(R.id.notification_news_good_bad_check)
    CheckBox notificationNewsGoodBadCheck;

    /**
     * 適用ボタンを含んだレイアウト
     */
    @BindView(R.id.apply_btn_layout)
    RelativeLayout applyBtnLayout;

    /**
     * 編集されているかのフラグです
     */
    private boolean isDirty = false;

    /**
     * 編集状態をとりけします
     *
     * @return すでにdirtyだったかどうか
     */
    private boolean clean() {
        // The old flag is kept so the result can report a change. For example, if isDirty was
        // true, it becomes false and the method returns true; calling it again returns false.
        final boolean prev = isDirty;
        isDirty = false;

        // 適用ボタンレイアウトを非表示にします
        applyBtnLayout.setVisibility(View.GONE);

        // This is true only when the screen was edited before the call, because clean() can only
        // move the flag from true to false.
        return isDirty != prev;
    }

    /**
     * 編集されているとみなします。
     *
     * @return 編集状態が変わったかどうか
     */
    private boolean dirty() {
        // This mirrors clean(): if isDirty was false it becomes true and the method returns true,
        // and a repeated call returns false while the button stays visible.
        final boolean prev = isDirty;
        isDirty = true;

        // 適用ボタンレイアウトを表示します
        applyBtnLayout.setVisibility(View.VISIBLE);

        return isDirty != prev;
    }

    /**
     * 編集されたデータからAPIに送るパラメータを組み立てる
     *
     * @return 組み立てたデータ
     */
    private NewsNotificationSettingApiPutParams generatePutNewsParams() {
        // The three news switches are read at the moment of the call, so the saved values are
        // whatever is checked when apply is pressed.
        final NewsNotificationSettingApiPutParams params = new NewsNotificationSettingApiPutParams();
        params.setDaily(notificationNewsCheck.isChecked());
        params.setCommentReply(notificationNewsCommentCheck.isChecked());
        params.setGoodOrBad(notificationNewsGoodBadCheck.isChecked());

        return params;
    }

    /**
     * 編集されたデータからAPIに送るパラメータを組み立てる
     *
     * @return 組み立てたデータ
     */
    private NotificationSettingApiPutParams generatePutParams() {
        // These are the eight general switches. Sound and vibration are not included, because
        // SaveChannelTask writes those to local Preferences. The same object is also stored in the
        // Bundle by onSaveInstanceState.
        final NotificationSettingApiPutParams params = new NotificationSettingApiPutParams();
        params.setLiked(notificationLikeCheck.isChecked());
        params.setCommented(notificationCommentCheck.isChecked());
        params.setCommentReplied(notificationCommentResCheck.isChecked());
        params.setFollowed(notificationFollowedCheck.isChecked());
        params.setAlbumFollowed(notificationAlbumFollowedCheck.isChecked());
        params.setAlbumFeedPosted(notificationAlbumUpdateCheck.isChecked());
        params.setCollectionRecommend(notificationCollectionRecommendCheck.isChecked());
        params.setTimelineUpdated(notificationTimelineUpdatedCheck.isChecked());
        return params;
    }

    private void saveChanges() {
        final NotificationSettingApiPutParams params = generatePutParams();
        final NewsNotificationSettingApiPutParams newsParams = generatePutNewsParams();
        // The counter is reset before the tasks are queued, so a retry after a failed save must
        // succeed twice again. For example, if the first try ends with one success and one error,
        // savedCount is 1; pressing apply again sets it to 0, and both tasks must finish before
        // the screen closes.
        savedCount = 0;
        // 飛ばすイベントの順番
        Channel.getApiRequestChannel()
                .putRequest(new SaveChannelTask(new Handler(), params), Channel.Priority.LOW);
        // The news save is queued with a 50 ms delay, so it goes into the channel after the main
        // save. The screen closes once both save tasks have succeeded.
        Channel.getApiRequestChannel()
                .putDelayedRequest(new NewsSaveChannelTask(new Handler(), newsParams), Channel.Priority.LOW, 50);
    }

    /**
     * 設定データをセットします
     *
     * @param data 設定データ
     */
    private void setSettingData(final NotificationSettingApiPutParams data) {
        // Sound and vibration come from local Preferences and not from the server result, so the
        // other eight switches are taken from data.
        soundSettingCheck.setChecked(Preferences.getUseNotificationSound(NotificationSettingsActivityV2.this));
        vibrationSettingCheck.setChecked(Preferences.getUseNotificationVibrate(NotificationSettingsActivityV2.this));
        notificationLikeCheck.setChecked(data.getLiked());
        notificationCommentCheck.setChecked(data.getCommented());
        notificationCommentResCheck.setChecked(data.getCommentReplied());
        notificationFollowedCheck.setChecked(data.getFollowed());
        notificationAlbumFollowedCheck.setChecked(data.getAlbumFollowed());
        notificationAlbumUpdateCheck.setChecked(data.getAlbumFeedPosted());
        notificationCollectionRecommendCheck.setChecked(data.getCollectionRecommend());
        notificationTimelineUpdatedCheck.setChecked(data.getTimelineUpdated());
        // This runs after every checkbox is set, so freshly loaded values leave the screen
        // unedited and the apply button hidden.
        clean();
    }

    /**
     * 設定データをセットします
     *
     * @param data 設定データ
     */
    private void setSettingNewsData(final NewsNotificationSettingApiPutParams data) {
        notificationNewsCheck.setChecked(data.getDaily());
        notificationNewsCommentCheck.setChecked(data.getCommentReply());
        notificationNewsGoodBadCheck.setChecked(data.getGoodOrBad());
        // Each load task calls clean() on its own, so whichever finishes second still leaves the
        // screen marked unedited.
        clean();
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_notification_setting);
        // The binding must come before clean(), because clean() touches applyBtnLayout, which
        // would still be null without it.
        ButterKnife.bind(this);

        setTitle("通知設定");

        // The screen starts unedited with the apply button hidden until a checkbox changes.
        clean();

        // Loads run unless both finished before recreation. On recreation after loading the
        // checkbox states come from onRestoreInstanceState instead.
        if (savedInstanceState != null) {
            // If the Bundle has no count key, getInt returns 0, so a missing entry is treated the
            // same as no load having finished.
            loadedCount = savedInstanceState.getInt(SAVEKEY_LOADED);
        }
        if (loadedCount < 2) {
            // The count is reset because both tasks are queued again. For example, if only the
            // general load had finished before rotation, the saved 1 becomes 0, both loads run,
            // and the count ends at 2 again.
            loadedCount = 0;
            Channel.getApiRequestChannel().putRequest(new LoadChannelTask(new Handler()), Channel.Priority.LOW);
            Channel.getApiRequestChannel()
                    .putRequest(new NewsLoadChannelTask(new Handler()), Channel.Priority.LOW);
        }

        // ここからAndroid標準通知設定の追加を行う
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RelativeLayout layout;
            // From API 26 on, notification sound and vibration belong to the system channel, so
            // the row that opens the channel settings is shown here.
            layout = (RelativeLayout) findViewById(R.id.notification_channel_setting).getParent();
            layout.setVisibility(View.VISIBLE);

            layout = (RelativeLayout) findViewById(R.id.sound_setting_check).getParent();
            final View vibrationCheck = findViewById(R.id.vibration_setting_check);
            final RelativeLayout vibrationLayout = (RelativeLayout) vibrationCheck.getParent();

            // These two rows are hidden so the in-app sound and vibration switches stay out of
            // sight wherever the system channel controls them.
            layout.setVisibility(View.GONE);
            vibrationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the general switches go into the Bundle as one Parcelable, and sound and vibration
        // are stored separately.
        outState.putParcelable(SAVEKEY_SETTINGS, generatePutParams());
        outState.putBoolean(SAVEKEY_DIRTY, isDirty);
        outState.putInt(SAVEKEY_LOADED, loadedCount);
        outState.putBoolean(SAVEKEY_SOUND_CHECK, soundSettingCheck.isChecked());
        outState.putBoolean(SAVEKEY_VIBRATE_CHECK, vibrationSettingCheck.isChecked());
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle state) {
        super.onRestoreInstanceState(state);
        // setSettingData reads sound and vibration from Preferences and clears the edited flag.
        // That is why the saved sound and vibration states and the dirty flag are applied after
        // it, or they would be overwritten.
        setSettingData((NotificationSettingApiPutParams) state.getParcelable(SAVEKEY_SETTINGS));
        soundSettingCheck.setChecked(state.getBoolean(SAVEKEY_SOUND_CHECK));
        vibrationSettingCheck.setChecked(state.getBoolean(SAVEKEY_VIBRATE_CHECK));

        // dirty() must come last, because setSettingData just called clean().
        if (state.getBoolean(SAVEKEY_DIRTY)) {
            dirty();
        }
    }

    /**
     * 保存ボタンを押したときに呼ばれるイベントハンドラです。
     */
    @OnClick
    public void onClickApplyButton() {
        saveChanges();
    }

    /**
     * 通知設定のチェックが変わったときに編集状態にします
     */
    @OnCheckedChanged
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any change counts as an edit, including one that brings a box back to its loaded value.
        dirty();
    }

    /**
     * おねニュース通知設定のチェックが変わったときに編集状態にします
     */
    @OnCheckedChanged
    public void onNewsCheckdChanged(CompoundButton buttonView, boolean isChecked) {
        // This works the same as onCheckedChanged: any change to a news checkbox shows the apply
        // button.
        dirty();
    }

    /**
     * クリックされたViewに含まれるCheckboxのチェックを切り替えます
     *
     * @param view クリックされたView
     */
    public void onClickViewToCheck(View view) {
        // The cast assumes the clicked view is a RelativeLayout, and any other view type throws a
        // ClassCastException here.
        RelativeLayout layout = (RelativeLayout) view;

        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = layout.getChildAt(i);

            if (childView instanceof CheckBox) {
                CheckBox checkbox = (CheckBox) childView;
                // Only direct children are checked, and every CheckBox child gets its state
                // flipped, so a row can toggle more than one box.
                checkbox.setChecked(!checkbox.isChecked());
            }
        }
    }


    /**
     * Android 標準の通知設定を直接開くViewをクリックするとうごくメソッド
     *
     * @param view タップされたView
     */
    public void onClickViewToShowNotificationChannelSetting(View view) {
        // This intent action exists from API 26, the same level at which onCreate shows the
        // notification_channel_setting row.
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        intent.putExtra(
                Settings.EXTRA_CHANNEL_ID, NotificationUtil.getChannelId(getContext())
        );
        startActivity(intent);
    }

    /**
     * 設定情報をとってくるタスク
     */
    public class LoadChannelTask extends ApiChannelTask<NotificationSettingApiResult> {
        /**
         * @param handler
         */
        public LoadChannelTask(Handler handler) {
            // new Handler() ties to the looper of the thread that creates it, which is the main
            // thread when onCreate queues this task.
            super(handler);
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public NotificationSettingApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // It loads the general notification settings from the server with the account's access
            // key.
            return SettingsApi.getNotification(NotificationSettingsActivityV2.this.getApiAccessKey());
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onQueued() {
            super.onQueued();

            // The news load shows the same overlay, so the overlay may be shown twice while both
            // loads run.
            showOverlapContentLoadingView(R.id.loading_layout);
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onFinish(NotificationSettingApiResult result) throws Channel.RetryTaskDelayedSignal {
            // The result is copied into the put-params type, so one type fills the checkboxes,
            // gets sent on save and goes into the Bundle.
            final NotificationSettingApiPutParams params = new NotificationSettingApiPutParams(result);
            setSettingData(params);
            loadedCount++;

            // Each load hides the overlay when it finishes, so whichever load finishes first may
            // remove it while the other is still running.
            hideOverlappedContentLoadingView();
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onException(Exception ex) {

            hideOverlappedContentLoadingView();

            // Without its settings the screen cannot be edited, so a load failure shows the error
            // and closes the screen.
            showErrorAlertDialogAndFinish(ex);
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException ex) {
            // The current intent is passed on to the login flow, and this screen closes right
            // away.
            getActivityLauncher().showLoginCheckAndLoginActivityIntent(getIntent());
            finish();
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public String getKey() {
            // Each of the four tasks returns a different key.
            return "NotificationSettingsActivityV2.onCreate";
        }
    }

    /**
     * 編集を保存するタスクです
     */
    public class SaveChannelTask extends ApiChannelTask<Void> {

        /**
         * 送るパラメータです。
         */
        private final NotificationSettingApiPutParams params;

        /**
         * @param handler
         */
        public SaveChannelTask(Handler handler, NotificationSettingApiPutParams params) {
            super(handler);
            // The params are captured when apply is pressed, so later checkbox changes do not
            // alter what this task sends.
            this.params = params;
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // save preference settings
            Preferences.setUseNotificationSound(getContext(), soundSettingCheck.isChecked());
            // The preferences are written before the server call, so they stay saved even if
            // putNotification then throws.
            Preferences.setUseNotificationVibrate(getContext(), vibrationSettingCheck.isChecked());

            // The cast assumes the access key is an ApiAccessKeyForAccount, and a key of any other
            // type throws here inside doTask.
            SettingsApi.putNotification((ApiAccessKeyForAccount) getApiAccessKey(), params);

            return null;
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView(R.id.loading_layout);
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            // Once both saves succeed the screen closes without hiding the loading view.
            if (++savedCount >= 2) {
                // The superclass finish is called directly from the inner class to close this
                // activity.
                NotificationSettingsActivityV2.super.finish();
            }
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onException(Exception ex) {
            // After a failed save the screen stays open with its edits, so pressing apply again
            // resends both groups.
            hideOverlappedContentLoadingView();
            showErrorAlertDialog(ex);
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException ex) {
            // During a save, a login problem is shown as an ordinary error dialog; the screen
            // neither closes nor opens login.
            onException(ex);
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public String getKey() {
            return "NotificationSettingsActivityV2.saveChanges";
        }
    }

    /**
     * @return
     * @{inheritDoc}
     */
    @Override
    public String getAnalyticsScreenName() {
        // This is the fixed screen name used for analytics.
        return "Setting notification";
    }

    // News
    /**
     * 設定情報をとってくる、おねニュース
     */
    public class NewsLoadChannelTask extends ApiChannelTask<NewsNotificationSettingApiResult> {
        /**
         * @param handler
         */
        public NewsLoadChannelTask(Handler handler) {
            super(handler);
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public NewsNotificationSettingApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // It fetches the news settings with the same access key that the general load uses.
            return NewsSettingsApi.getNotification(NotificationSettingsActivityV2.this.getApiAccessKey());
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onQueued() {
            super.onQueued();

            showOverlapContentLoadingView(R.id.loading_layout);
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onFinish(NewsNotificationSettingApiResult result) throws Channel.RetryTaskDelayedSignal {
            final NewsNotificationSettingApiPutParams params = new NewsNotificationSettingApiPutParams(result);
            setSettingNewsData(params);
            // This count, added to the general load's increment, lets onCreate skip reloading when
            // loadedCount is 2.
            loadedCount++;

            hideOverlappedContentLoadingView();
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onException(Exception ex) {

            hideOverlappedContentLoadingView();

            // A failed news load also closes the screen, even if the general settings loaded fine.
            showErrorAlertDialogAndFinish(ex);
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException ex) {
            getActivityLauncher().showLoginCheckAndLoginActivityIntent(getIntent());
            // Like the general load, it opens login with the current intent and then closes.
            finish();
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public String getKey() {
            return "NotificationSettingsActivityV2.onCreate.News";
        }
    }

    /**
     * 編集を保存するタスクです
     */
    public class NewsSaveChannelTask extends ApiChannelTask<Void> {

        /**
         * 送るパラメータです。
         */
        private final NewsNotificationSettingApiPutParams params;

        /**
         * @param handler
         */
        public NewsSaveChannelTask(Handler handler, NewsNotificationSettingApiPutParams params) {
            super(handler);
            this.params = params;
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // The same account-key cast is used as in SaveChannelTask, so a key of another type
            // fails the same way.
            NewsSettingsApi.putNotification((ApiAccessKeyForAccount) getApiAccessKey(), params);
            return null;
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onQueued() {
            super.onQueued();

            try {
                // A RuntimeException from showing the overlay is logged and recorded instead of
                // propagating out of onQueued. Unlike the other tasks, this call passes no layout
                // id.
                showOverlapContentLoadingView();
            } catch (RuntimeException e) {
                Log.printStackTrace(e);
                CrashlyticsUtils.recordException(e);
            }
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            // The screen closes the same way the main save does, once both saves succeed.
            if (++savedCount >= 2) {
                // The two save tasks share savedCount, so whichever finishes second closes the
                // screen whatever the order.
                NotificationSettingsActivityV2.super.finish();
            }
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onException(Exception ex) {
            hideOverlappedContentLoadingView();
            // The main save may still succeed on its own, leaving savedCount at 1 and the screen
            // open.
            showErrorAlertDialog(ex);
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException ex) {
            // This behaves like SaveChannelTask: an authorization failure becomes an error dialog
            // and the screen stays open.
            onException(ex);
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public String getKey() {
            // Each of the four tasks on this screen returns its own key string.
            return "NotificationSettingsActivityV2.saveChanges.News";
        }
    }

}
