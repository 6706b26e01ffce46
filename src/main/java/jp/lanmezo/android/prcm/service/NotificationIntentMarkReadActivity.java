/*
 * Marks a notification as read before running a follow-up PendingIntent. createIntent wraps the
 * notification ID and the follow-up PendingIntent in a one-shot PendingIntent for this activity.
 * When the activity opens, onNewIntent queues a MarkReadTask on the shared Channel, then sends the
 * follow-up and finishes. The Channel later runs the task, which calls the synchronous markRead
 * with the access key captured at queue time and then refreshes counts through
 * updateNotificationCountInBackground. That static method is also called from
 * MessageNotificationIntentMarkReadActivity after a message is marked read.
 */
package jp.lanmezo.android.prcm.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.NotificationApiScores;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.NotificationApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

/**
 * Intentを必要とする通知を既読にする必要のときに使用する
 */

public class NotificationIntentMarkReadActivity extends Activity {

    /**
     * This is the API tag for the notification-scores request made by
     * updateNotificationCountInBackground.
     */
    private static final String API_TAG = "NotificationIntentMarkReadActivity.updateNotificationCountInBackground";
    public static final String EXTRA_PENDING_INTENT = "pending_intent";
    private static final String EXTRA_NOTIFICATION_ID = "notification_id";

    /**
     * @param pendingIntent 既読処理の後に実行する Pending Intent です。
     * @return 通知を既読にする Pending Intent です。
     *
     * intent から pendingIntent を復元します。
     */
    public static PendingIntent createIntent(Context context, PendingIntent pendingIntent, String notificationId) {
        Intent intent = new Intent(context, NotificationIntentMarkReadActivity.class);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        // Extras are ignored in PendingIntent matching, so the hash code in the data URI keeps
        // each wrapper separate.
        intent.setData(Uri.parse(String.format("prepics://prepics.com/notificationMarkRead?hash=%d", intent.hashCode())));
        int requireFlag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT;
        } else {
            requireFlag = PendingIntent.FLAG_ONE_SHOT;
        }
        return PendingIntent.getActivity(context, pendingIntent.hashCode(), intent, requireFlag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //notificationIdを既読マーク
        String id = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
        // The access key is read here, where a Context is available, and carried inside the task,
        // so doTask needs no Context.
        ApiAccessKey apiAccessKey = new PrcmContextWrapper(getApplicationContext()).getApiAccessKey();
        MarkReadTask markReadTask = new MarkReadTask(apiAccessKey, id);
        // The mark-read request is queued at LOW priority, and this method does not wait for it.
        Channel.getInstance().putRequest(markReadTask, Channel.Priority.LOW);

        // The follow-up runs whether or not the queued task has run yet. finish is skipped if the
        // send is canceled.
        PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        try {
            pendingIntent.send();
            finish();
        } catch (PendingIntent.CanceledException e) {
            Log.printStackTrace(e);
        }
    }

    public static void updateNotificationCountInBackground() {
        // The limiter starts from defaultEmpty, and the fields NotificationApiScores needs are
        // added, so the request asks for that field set.
        ApiFieldParameterLimiter in = new ApiFieldParameterLimiter();
        in.defaultEmpty();
        NotificationApiScores.addRequiredApiFieldParameters(in);
        NotificationApi.updateScores(API_TAG, in, new ApiWorker.Callback<NotificationApiScores>() {
            // The returned scores are not used here. Failures and authorization errors are only
            // logged.
            @Override
            public void onFinish(NotificationApiScores notificationApiScores) {
            }

            @Override
            public void onException(Exception e) {
                Log.printStackTrace(e);
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
                Log.printStackTrace(e);
            }

            @Override
            public void onQueued() {
            }
        });
    }

    /**
     * Channel runs this task later, away from the activity, which may already be finished by then.
     */
    public static class MarkReadTask extends ChannelTask<Void> {

        private final ApiAccessKey apiKey;
        private final String id;

        public MarkReadTask(ApiAccessKey apiAccessKey, String id) {
            apiKey = apiAccessKey;
            this.id = id;
        }

        /**
         * The notification ID is returned as the task key.
         */
        @Override
        public String getKey() {
            return id;
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // If markRead throws, the exception goes to Channel and the count refresh below is
            // skipped.
            jp.lanmezo.android.prcm.api.NotificationApi.markRead(apiKey, id);
            NotificationIntentMarkReadActivity.updateNotificationCountInBackground();
            return null;
        }
    }
}
