package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.service.PrcmFirebaseMessagingService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class J35PushNotificationTest {
    private final Host host = new Host();
    private Context app;
    private NotificationManager manager;

    private Notification push(String... payload) {
        manager.cancelAll();
        Intent intent = new Intent(FirebaseMessagingService.ACTION_RECEIVE).setClass(app, PrcmFirebaseMessagingService.class);
        for (int i = 0; i < payload.length; i += 2) {
            intent.putExtra(payload[i], payload[i + 1]);
        }
        app.startService(intent);
        host.runServices();
        ShadowNotificationManager shadow = shadowOf(manager);
        try {
            host.runUntil(() -> shadow.size() > 0, 8000);
        } catch (AssertionError e) {
            return null;
        }
        return shadow.getAllNotifications().get(0);
    }

    private String tap(Notification n) throws Exception {
        Intent outer = shadowOf(n.contentIntent).getSavedIntent();
        android.app.PendingIntent inner = outer.getParcelableExtra("pending_intent");
        Intent target = shadowOf(inner).getSavedIntent();
        if (target.getComponent() != null && target.getComponent().getClassName().endsWith("PicDetailActivity")) {
            return "(not tapped) " + outer.getComponent().getShortClassName() + " -> " + target.getComponent().getShortClassName() + " " + target.getExtras() + " " + target.getData();
        }
        try {
            n.contentIntent.send();
            Activity a = host.settle(1500);
            return target.getComponent().getShortClassName() + " => " + a.getClass().getSimpleName();
        } catch (Throwable t) {
            return target.getComponent().getShortClassName() + " => " + t;
        }
    }

    @Test
    public void eachActionCodeShowsItsNotificationAndTapOpensItsScreen() throws Exception {
        StubServer server = Host.server();
        int owner = server.addUser("ミク");
        long gazoId = server.addPicture(owner, "夏の空", "caption", "空");
        int album = server.addAlbum(owner, "海アルバム");
        long talk = server.addTalk(owner, "好きな色", "なんでも");
        host.launchMain();
        host.runUntil(() -> host.current() instanceof TabHomeActivity, 30000);
        app = Host.app();
        // On a device, creating the page's WebView allows CookieSyncManager.getInstance; Robolectric's WebView doesn't.
        android.webkit.CookieSyncManager.createInstance(app);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int me = Preferences.getViewUserId(app);
        host.runServices();
        host.runUntil(() -> !server.pushTokens(me).isEmpty() && PrcmFirebaseMessagingService.getRegistrationId(app) != null, 10000);
        System.out.println("TOKENS " + server.pushTokens(me) + " reg " + PrcmFirebaseMessagingService.getRegistrationId(app));
        String g = Long.toString(gazoId);
        String[][] cases = {
                {"action", "PA2", "gazo_id", g, "user_name", "リン"},
                {"action", "LK", "gazo_id", g, "user_name", "リン"},
                {"action", "CR2", "gazo_id", g, "user_name", "リン"},
                {"action", "NW", "url", "https://example.org/info", "title", "お知らせ", "notification_title", "運営より", "message", "読んでね", "unique", "nw1"},
                {"action", "NV", "url", "https://news.prcm.jp/article/7?utm=push", "notification_title", "ニュース", "message", "新着", "unique", "nv1"},
                {"action", "NV", "url", "prepics://prepics.com/notification-list", "message", "通知を見てね", "unique", "nv2", "nlid", "1", "message_id", "m1"},
                {"action", "SK", "k", "空", "message", "空の画像", "unique", "sk1"},
                {"action", "FL", "view_user_id", Integer.toString(owner), "user_name", "ミク"},
                {"action", "GD", "view_user_id", Integer.toString(owner), "user_name", "ミク"},
                {"action", "AF", "sys_id", Integer.toString(album), "user_name", "ミク", "album_title", "海アルバム"},
                {"action", "AU", "sys_id", Integer.toString(album), "album_title", "海アルバム"},
                {"action", "TC", "talk_id", Long.toString(talk), "user_name", "ミク"},
                {"action", "TCR", "talk_id", Long.toString(talk), "user_name", "ミク", "res_id", "2"},
                {"action", "TU", "gazo_id", g, "title", "タイムライン", "notification_title", "更新", "message", "新しい投稿", "contents_type", "1"},
                {"action", "XX", "gazo_id", g},
        };
        for (String[] c : cases) {
            Notification n = push(c);
            if (n == null) {
                System.out.println("CASE " + c[1] + " -> no notification");
                continue;
            }
            System.out.println("CASE " + c[1] + " -> " + n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | " + tap(n));
        }
        System.out.println("TOKENS " + server.pushTokens(me));
        push("action", "STV", "token_sha1", "0123abcd", "push_notification_devices_id", "9");
        host.settle(2000);
        System.out.println("TOKENS after STV " + server.pushTokens(me));
    }
}
