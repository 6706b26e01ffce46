/*
 * Handles a package-replaced broadcast for this app's own package: once per new version code it
 * shows an update notification whose tap opens the home tab through an analytics-tracking
 * PendingIntent. The last notified version code is read from Preferences with a default of 0 and
 * passed back after every matching broadcast.
 */
package jp.lanmezo.android.prcm.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.core.app.NotificationCompat;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.NotificationUtil;

/**
 * ブロードキャストをレシーバーするクラス.
 *
 */
public class BroadcastReceiver extends android.content.BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent messageIntent) {
        String action = messageIntent.getAction();
        Log.d(action);
        
        if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            String data = messageIntent.getDataString();
            String packageName = context.getPackageName();
            // The data string has the form package:<name>, so replacements of other apps are
            // ignored.
            if (data.equals("package:" + packageName)) {

                // インストール済みアプリのバージョンコード
                int installedVersionCode = PrcmApplication.getVersionCode();

                // 今までに通知したバージョンコード
                int lastNotifyVersionCode = 
                    Preferences.getInt(context,
                            "package_replaced_last_notify_version_code", 0);
                
                // Skips the notification when this version was already announced; on the first
                // update after install the stored default 0 differs from the real code, so it is
                // shown.
                if (installedVersionCode != lastNotifyVersionCode) {

                    // 最新のバージョンに更新された事を通知する
                    String tickerContentText = "プリ画像アプリの更新";
                    String contentTitle = "プリ画像アプリの更新";
                    String contentText = "プリ画像のアプリが最新版になりました。";
                    
                    PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(context);
                    Intent messageData = activityLauncher.showTabHomeActivityIntent();
                    messageData.setData(Uri.parse(String.format("prepics://app.example/?ref=ver_up")));
                    // FLAG_ONE_SHOT lets the PendingIntent fire only once, and FLAG_IMMUTABLE
                    // stops its receivers from changing the wrapped intent.
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(context, 0, messageData, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                    // トラッキング用Activityを開始するPendingIntentに置き換え
                    pendingIntent = IntentAnalyticsActivity.createIntent(context, pendingIntent,
                            "push_notification",
                            "open", "NV:ver_up", null);

                    NotificationCompat.Builder builder =
                            NotificationUtil.createDefaultNotificationBuilder(contentTitle, contentText,
                                    tickerContentText, pendingIntent, context);
                    NotificationUtil.showNotification(0, builder);
                }
                // Called with the current version code whether or not a notification was shown,
                // under the same key the check above reads, so the next broadcast compares against
                // this version.
                Preferences.addInt(context, "package_replaced_last_notify_version_code",
                        PrcmApplication.getVersionCode());
            }
        }
    }
}
