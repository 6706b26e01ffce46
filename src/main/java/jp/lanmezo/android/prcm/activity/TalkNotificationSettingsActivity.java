/*
 * Shows two checkboxes for one talk's notification settings, loads their current values from the
 * server and saves them when the apply button is pressed. onNewIntent reads the talk id and queues
 * LoadChannelTask, whose onFinish fills the checkboxes through setSettingData and then clears the
 * dirty flag. Any checkbox change calls dirty(), which shows the apply button. Pressing that
 * button snapshots the checkboxes and queues SaveChannelTask, which closes the activity on
 * success. The checkbox states and the dirty flag survive recreation through the saved instance
 * state.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.TalkNotificationSettingApiPutParams;
import jp.lanmezo.android.prcm.api.data.TalkNotificationSettingApiResult;
import jp.lanmezo.android.prcm.exception.ApiAccessExceptionInterface;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class TalkNotificationSettingsActivity extends PrcmActivityMainV2 {

    public static final String INTENT_EXTRA_TALK_ID = "talk_id";

    private static final String SAVEKEY_SETTINGS = "settings";

    private static final String SAVEKEY_DIRTY = "dirty";

    /**
     * Tracks unsaved checkbox changes; clean() and dirty() keep it in step with the apply button
     * layout, which is visible exactly while this is true.
     */
    private boolean isDirty = false;

    /**
     * Id of the talk being edited, read from the intent; a negative value never stays here because
     * onNewIntent throws first.
     */
    private long talkId;

    @BindView(R.id.notification_comment_check)
    CheckBox notificationCommentCheck;

    @BindView(R.id.notification_comment_res_check)
    CheckBox notificationCommentResCheck;

    @BindView(R.id.apply_btn_layout)
    RelativeLayout applyBtnLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talk_notification_setting);
        ButterKnife.bind(this);
        setTitle("通知設定");

        // Dirty してるかどうか
        clean();

        // Only a fresh start reads the intent and loads from the server; after recreation the
        // checkboxes come from onRestoreInstanceState instead.
        if(savedInstanceState == null) {
            onNewIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra yields the default -1, so an intent without a talk id fails here with
        // IllegalArgumentException before any request is queued.
        this.talkId = intent.getLongExtra(INTENT_EXTRA_TALK_ID, -1);
        if(this.talkId < 0) {
            throw new IllegalArgumentException();
        }

        // The Handler is created on the thread running onNewIntent and handed to the task; the
        // load is queued at low priority.
        Channel.getApiRequestChannel().putRequest(new LoadChannelTask(new Handler()), Channel.Priority.LOW);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the checkboxes can fire onCheckedChanged and mark the screen dirty, and
        // setSettingData then clears the flag, so the saved flag is applied afterwards to bring
        // back the apply button only if there were unsaved edits.
        setSettingData((TalkNotificationSettingApiPutParams) savedInstanceState.getParcelable(SAVEKEY_SETTINGS));
        if(savedInstanceState.getBoolean(SAVEKEY_DIRTY)) {
            dirty();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing the checkbox states in the same params type that is sent to the server lets
        // restoring reuse setSettingData.
        outState.putParcelable(SAVEKEY_SETTINGS, generatePutParams());
        outState.putBoolean(SAVEKEY_DIRTY, isDirty);
    }
    
    /**
     * Snapshots the two checkboxes into request params; used both for saving to the server and for
     * the instance state.
     */
    private TalkNotificationSettingApiPutParams generatePutParams() {
        TalkNotificationSettingApiPutParams params = new TalkNotificationSettingApiPutParams();
        params.setCommented(this.notificationCommentCheck.isChecked());
        params.setCommentReplied(this.notificationCommentResCheck.isChecked());
        return params;
    }

    private void saveChanges() {
        TalkNotificationSettingApiPutParams params = generatePutParams();
        // The params are captured here, so checkbox changes made after apply is pressed are not
        // part of this request.
        Channel.getApiRequestChannel().putRequest(new SaveChannelTask(new Handler(), params), Channel.Priority.LOW);
    }


    /**
     * Fills the checkboxes from loaded, restored or default values. setChecked fires the
     * checked-change listener when a state changes, which calls dirty(), so the flag has to be
     * reset after both checkboxes are set.
     */
    private void setSettingData(TalkNotificationSettingApiPutParams data) {
        this.notificationCommentCheck.setChecked(data.getCommented());
        this.notificationCommentResCheck.setChecked(data.getCommentReplied());
        clean(); // reset dirty flag
    }





    @Override
    public String getAnalyticsScreenName() {
        return "Talk Set Alert";
    }


    /* Dirty management */

    /**
     * @return When there are some changes, return true.
     */
    private boolean clean() {
        // Returns true only when the flag goes from dirty to clean; for example two calls in a row
        // after a change return true, then false.
        final boolean changed = isDirty;
        isDirty = false;
        applyBtnLayout.setVisibility(View.GONE);
        return (isDirty != changed);
    }

    private boolean dirty() {
        // Mirror of clean(): returns true only on the clean-to-dirty transition, and makes the
        // apply button visible.
        final boolean changed = isDirty;
        isDirty = true;
        applyBtnLayout.setVisibility(View.VISIBLE);
        return (isDirty != changed);
    }


    /*
     * ButterKnife OnClick Listeners
     */

    @OnCheckedChanged({R.id.notification_comment_check, R.id.notification_comment_res_check})
    public void onCheckedChanged(CompoundButton view, boolean bChecked) {
        // Any change, whether from the user or from setSettingData, marks the screen dirty; the
        // return value is ignored.
        dirty();
    }

    @OnClick(R.id.apply_btn)
    public void onClickApplyButton() {
        saveChanges();
    }


    /*
     * Channel Task
     */

    /**
     * 設定の読み込み
     */
    public class LoadChannelTask extends ApiChannelTask<TalkNotificationSettingApiResult> {

        public LoadChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public String getKey() {
            return TalkNotificationSettingsActivity.class.getSimpleName() + ".LoadChannelTask";
        }

        @Override
        public void onQueued() {
            super.onQueued();
            // The loading overlay shown when the task is queued is hidden again in onFinish or
            // onException.
            showOverlapContentLoadingView(R.id.loading_layout);
        }

        @Override
        public TalkNotificationSettingApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // talkId is read from the enclosing activity when the task runs.
            return TalkApi.getNotificationSetting(getApiAccessKey(), talkId);
        }

        @Override
        public void onFinish(TalkNotificationSettingApiResult result) throws Channel.RetryTaskDelayedSignal {
            // The result is converted to the put-params type so one method fills the checkboxes
            // for loading, restoring and the fallback in onException.
            setSettingData(new TalkNotificationSettingApiPutParams(result));
            hideOverlappedContentLoadingView();
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // Opens the login flow, passing this activity's intent, and closes this screen.
            getActivityLauncher().showLoginCheckAndLoginActivityIntent(getIntent());
            finish();
        }

        @Override
        public void onException(Exception e) {
            hideOverlappedContentLoadingView();
            // Only an ApiAccessExceptionInterface whose status code equals this exact value takes
            // the first branch; any other exception, including other API status codes, ends the
            // activity through the error dialog.
            if(e instanceof ApiAccessExceptionInterface
                    && "400103".equals(((ApiAccessExceptionInterface)e).getStatusCode())) {

                // エラーにせず ON ON にする
                TalkNotificationSettingApiPutParams settings = new TalkNotificationSettingApiPutParams();
                settings.setCommented(true);
                settings.setCommentReplied(true);
                setSettingData(settings);
            }

            // その他のエラー
            else {
                showErrorAlertDialogAndFinish(e);
            }
        }

    }

    /**
     * 設定保存
     */
    public class SaveChannelTask extends ApiChannelTask<Void> {

        /**
         * Snapshot of the checkbox states taken when apply was pressed.
         */
        private final TalkNotificationSettingApiPutParams params;

        public SaveChannelTask(Handler handler, TalkNotificationSettingApiPutParams params) {
            super(handler);
            this.params = params;
        }

        @Override
        public String getKey() {
            return TalkNotificationSettingsActivity.class.getSimpleName() + ".SaveChannelTask";
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView(R.id.loading_layout);
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // talkId is read from the activity when the task runs; no response value is used, so
            // the task returns null.
            TalkApi.setNotificationSetting(getApiAccessKey(), talkId, this.params);
            return null;
        }

        /**
         * On success the screen simply closes; the saved values are not read back.
         */
        @Override
        public void onFinish(Void resut) throws Channel.RetryTaskDelayedSignal {
            // finish
            TalkNotificationSettingsActivity.super.finish();
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // Authorization failures get the same error dialog as any other failure; unlike
            // loading, saving neither opens the login screen nor closes the activity.
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            // The activity stays open after a failed save, so the user can press apply again.
            hideOverlappedContentLoadingView();
            showErrorAlertDialog(e);
        }

    }

}
