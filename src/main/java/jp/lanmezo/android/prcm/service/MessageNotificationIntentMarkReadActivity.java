/*
 * Marks a message as read before running a follow-up PendingIntent. createIntent wraps the message
 * ID and the follow-up PendingIntent in a one-shot PendingIntent that opens this activity, using
 * the same data-URI and request-code scheme as the other wrapper activities. When the activity
 * opens, onNewIntent starts the mark-read request through MessageApi. When that request finishes,
 * it refreshes notification counts through
 * NotificationIntentMarkReadActivity.updateNotificationCountInBackground. The follow-up is then
 * sent and the activity finishes.
 */
package jp.lanmezo.android.prcm.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.MessageApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.Log;

/**
 * Intentを必要とするメッセージを既読にする必要のときに使用する
 */

public class MessageNotificationIntentMarkReadActivity extends Activity {

    public static final String EXTRA_PENDING_INTENT = "pending_intent";
    private static final String EXTRA_MESSAGE_ID = "message_id";

    /**
     * @param pendingIntent 既読処理の後に実行する Pending Intent です。
     * @return メッセージを既読にする Pending Intent です。
     *
     * intent から pendingIntent を復元します。
     */
    public static PendingIntent createIntent(Context context, PendingIntent pendingIntent, String messageId) {
        Intent intent = new Intent(context, MessageNotificationIntentMarkReadActivity.class);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        // Extras are ignored in PendingIntent matching, so the hash code in the data URI keeps
        // each wrapper separate.
        intent.setData(Uri.parse(String.format("prepics://prepics.com/messageNotificationMarkRead?hash=%d", intent.hashCode())));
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
        // Only a fresh launch is handled, so a recreation does not repeat the mark-read request.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //messageIdを既読マーク
        MessageApi.markRead(
            "NotificationRowView.onNewIntent",      // api tag
            intent.getStringExtra(EXTRA_MESSAGE_ID),
            new ApiWorker.Callback<Void>() {
                @Override
                public void onException(Exception e) {
                }

                @Override
                public void onQueued() {
                }

                // Notification counts are refreshed only on success. Exceptions, queueing and
                // authorization failures are ignored without logging.
                @Override
                public void onFinish(Void result) {
                    NotificationIntentMarkReadActivity.updateNotificationCountInBackground();
                }

                @Override
                public void onAuthorizationRequired(AuthorizationRequiredException e) {
                }
            }
        );
        // The follow-up is sent right after the request is started, without waiting for its
        // callback. finish is skipped if the send is canceled.
        PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        try {
            pendingIntent.send();
            finish();
        } catch (PendingIntent.CanceledException e) {
            Log.printStackTrace(e);
        }
    }
}
