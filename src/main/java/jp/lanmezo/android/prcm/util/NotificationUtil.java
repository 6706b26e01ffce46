/*
 * Builds and shows the app's notifications. createInstance must run before cancel or
 * showNotification, because those go through the static instance and its NotificationManager. The
 * constructor also registers the notification channel on Android O and later. Each builder starts
 * from a private base that sets the icon, timestamp, auto-cancel, the app name as text and a
 * content intent opening the home tab. The public overloads then overlay a title, text, ticker,
 * caller intent and a big-text style.
 */
package jp.lanmezo.android.prcm.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.exception.PrcmException;

public final class NotificationUtil {
    /**
     * Set only by createInstance and null before that, so cancel and showNotification throw
     * NullPointerException if they are called first.
     */
    private static NotificationUtil instance;
    private final NotificationManager notificationManager;

    private NotificationUtil(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannelIfNeeded(context);
    }

    /**
     * Uses a fixed error title, and the message serves as both the content text and the ticker.
     */
    public static Notification buildAlertNotification(String errorMessage, PendingIntent pendingIntent, Context context) {
        return buildAlertNotification("エラー", errorMessage, errorMessage, pendingIntent, context);
    }

    /**
     * A PrcmException shows its own message. Any other exception is replaced by the network_error
     * string resource.
     */
    public static Notification buildErrorAlertNotification(Exception e, PendingIntent pendingIntent, Context context) {
        if (e instanceof PrcmException) {
            return buildAlertNotification(e.getMessage(), pendingIntent, context);
        }

        return buildAlertNotification(PrcmApplication.getInstance().getString(R.string.network_error), pendingIntent, context);
    }

    public static Notification buildInformationNotification(String title, String message, String ticker, PendingIntent pendingIntent, Context context) {
        NotificationCompat.Builder builder = createDefaultNotificationBuilder(title, message, ticker, pendingIntent, context);

        return builder.build();
    }

    /**
     * requestCode is the notification id passed to showNotification, so the same value removes
     * that notification.
     */
    public static void cancel(int requestCode) {
        instance.notificationManager.cancel(requestCode);
    }

    /**
     * NotificationChannel exists only from API 26. Creating a channel whose id already exists does
     * not add a second one, so calling this on every createInstance is harmless.
     */
    private void createChannelIfNeeded(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = getChannelId(context);
            CharSequence name = "通知";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * The app-name content text and the home-tab intent are defaults that the public overload
     * replaces when it receives non-null values.
     */
    private static NotificationCompat.Builder createDefaultNotificationBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(PrcmApplication.getInstance(), getChannelId(context));

        builder.setSmallIcon(R.drawable.pre_status);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentText(PrcmApplication.getInstance().getString(R.string.app_name));

        PrcmActivityLauncher launcher = new PrcmActivityLauncher(PrcmApplication.getInstance());

        Intent intent = launcher.showTabHomeActivityIntent();
        // FLAG_IMMUTABLE is only defined from API 23, so older versions pass no flags.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(
                PrcmApplication.getInstance(),
                0,
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0
        );

        builder.setContentIntent(contentPendingIntent);

        return builder;
    }

    public static void createInstance(Context context) {
        instance = new NotificationUtil(context);
    }

    /**
     * The id comes from a string resource shared by channel creation and every builder, so
     * notifications land in the registered channel.
     */
    public static String getChannelId(Context context) {
        return context.getString(R.string.notification_channel_id);
    }

    public static void showNotification(int requestCode, NotificationCompat.Builder builder) {
        showNotification(requestCode, builder.build());
    }

    public static Notification buildAlertNotification(String contentTitle, String contentText, String ticker, PendingIntent pendingIntent, Context context) {
        NotificationCompat.Builder builder = createDefaultNotificationBuilder(contentTitle, contentText, ticker, pendingIntent, context);

        return builder.build();
    }

    /**
     * Posting again with the same requestCode replaces the notification already shown under that
     * id.
     */
    public static void showNotification(int requestCode, Notification notification) {
        instance.notificationManager.notify(requestCode, notification);
    }

    /**
     * A null argument keeps the base value: no title, the app name as text, no ticker and the
     * home-tab intent. The big-text style is applied even when the title or text is null.
     */
    public static NotificationCompat.Builder createDefaultNotificationBuilder(String contentTitle, String contentText, String tickerText, PendingIntent pendingIntent, Context context) {
        NotificationCompat.Builder builder = createDefaultNotificationBuilder(context);

        if (contentTitle != null) {
            builder.setContentTitle(contentTitle);
        }

        if (contentText != null) {
            builder.setContentText(contentText);
        }

        if (tickerText != null) {
            builder.setTicker(tickerText);
        }

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contentText);
        bigTextStyle.setBigContentTitle(contentTitle);

        builder.setStyle(bigTextStyle);

        return builder;
    }

    /**
     * text becomes both the title and the ticker, and the content text stays the app name. For
     * example, ("Saved", pi, ctx) shows title "Saved" above the app name.
     */
    public static NotificationCompat.Builder createDefaultNotificationBuilder(String text, PendingIntent pendingIntent, Context context) {
        return createDefaultNotificationBuilder(text, null, text, pendingIntent, context);
    }
}
