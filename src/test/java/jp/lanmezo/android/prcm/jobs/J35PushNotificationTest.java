/*
 * Delivers FCM receive intents straight to PrcmFirebaseMessagingService and inspects the
 * notification each one posts. Before the push table, the test checks that the startup token and a
 * refreshed token each reach the stub backend, the refreshed one replacing the first. Each table
 * row is checked on four points: the posted title, the text, the chain of intents behind the tap,
 * and the screen the tap finally reaches. Afterwards it checks that the mark-read trampolines
 * clear the unread count, that a stale-token push removes that token without posting, and that an
 * unknown action posts nothing.
 */
package jp.lanmezo.android.prcm.jobs;

import static jp.lanmezo.android.prcm.jobs.NoticeJobs.posted;
import static jp.lanmezo.android.prcm.jobs.NoticeJobs.tapPath;
import static jp.lanmezo.android.prcm.jobs.NoticeJobs.text;
import static jp.lanmezo.android.prcm.jobs.NoticeJobs.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.lanmezo.android.prcm.activity.NotificationListActivityV2;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.PushApi;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.service.PrcmFirebaseMessagingService;
import jp.lanmezo.android.prcm.util.StringUtils;
import stubserver.StubServer;

/** J35: pushes the host delivers to PrcmFirebaseMessagingService, their notifications and taps; the token registration. */
@RunWith(RobolectricTestRunner.class)
public class J35PushNotificationTest {
    /**
     * Shared by push() and the test, so pushes run on the same host whose screens the test then
     * follows.
     */
    private final Host host = new Host();
    /**
     * The application context that push intents are started against and registration ids are read
     * from.
     */
    private final Context app = Host.app();

    /** Delivers a push as FCM does and returns the notification it posts, or null when none comes. */
    private Notification push(String... payload) {
        // Clears earlier notifications first, so posted().get(0) is this push's notification and
        // not one left over from the previous case.
        NoticeJobs.manager().cancelAll();
        Intent intent = new Intent(FirebaseMessagingService.ACTION_RECEIVE).setClass(app, PrcmFirebaseMessagingService.class);
        // The payload is a flat list of alternating keys and values; an odd length would throw at
        // payload[i + 1].
        for (int i = 0; i < payload.length; i += 2) {
            intent.putExtra(payload[i], payload[i + 1]);
        }
        app.startService(intent);
        // startService only queues the service, and host.runServices is what makes it handle the
        // intent.
        host.runServices();
        // runUntil reports its 5 s timeout as an AssertionError, which is turned into null so
        // callers can assert that a push posted nothing.
        try {
            host.runUntil(() -> !posted().isEmpty(), 5000);
        } catch (AssertionError none) {
            return null;
        }
        return posted().get(0);
    }

    @Test
    public void pushesShowTheirNotificationsAndTapsOpenTheirScreens() throws Exception {
        // A returning user: the grid's first-search tooltip (J43) was seen before.
        jp.lanmezo.android.prcm.preferences.Preferences.setTutorialGridTooltipShown(Host.app(), true);
        StubServer server = Host.server();
        int friend = server.addUser("ミク");
        host.launchMain();
        host.runUntil(() -> host.current() instanceof TabHomeActivity, 30000);
        int me = NoticeJobs.signIn("リン");
        long gazoId = server.addPicture(me, "夏の空", "caption", "空");
        int myAlbum = server.addAlbum(me, "海アルバム");
        int album = server.addAlbum(friend, "花アルバム");
        long talk = server.addTalk(friend, "好きな色", "なんでも");
        server.follow(friend, me);
        // The id of the user's first notification on the backend, sent as nlid so the
        // notification-list push can mark it read.
        int nlid = (int) server.notificationIds(me).get(0).longValue();

        // The token FCM issued at the start reaches the backend, and the app keeps it.
        host.runServices();
        // runServices lets the startup registration job run; the wait ends once the service has
        // stored a registration id.
        host.runUntil(() -> PrcmFirebaseMessagingService.getRegistrationId(app) != null, 10000);
        String token = PrcmFirebaseMessagingService.getRegistrationId(app);
        // Exactly one token is registered for the user, the one the app stored.
        assertEquals(List.of(token), server.pushTokens(me));
        // A refreshed token goes through FirebaseInstanceIDService and replaces the old one.
        FirebaseInstanceId.getInstance().refreshToken();
        shadowOf(Host.app()).getNextStartedService(); // only the instance-id service's refresh runs here
        host.runServices();
        // Waits for the stored id to differ from the first token rather than merely exist, since
        // one is already stored.
        host.runUntil(() -> !token.equals(PrcmFirebaseMessagingService.getRegistrationId(app)), 10000);
        String refreshed = PrcmFirebaseMessagingService.getRegistrationId(app);
        // A single-element list shows the refreshed token replaced the old one rather than being
        // added beside it.
        assertEquals(List.of(refreshed), server.pushTokens(me));

        String g = Long.toString(gazoId);
        // Each row holds five fixed fields (action code, expected title, expected text, tap path,
        // final screen's simple name) followed by payload key/value pairs. The tap path lists the
        // notification's own intents; the final screen can differ from the last hop, as for TC,
        // whose tap ends on TalkDetailModalActivity. A final screen of "-" skips following the
        // tap.
        String[][] cases = {
                {"PA2", "プリ画像 - コメントがつきました！", "ミクさんがあなたの画像「夏の空」にコメントしました！", "IntentAnalyticsActivity > PicDetailActivity", "PicDetailActivity",
                        "gazo_id", g, "user_name", "ミク"},
                {"LK", "プリ画像 - 『いいね』されました！", "ミクさんがあなたの画像「夏の空」に『いいね』しました！", "IntentAnalyticsActivity > PicDetailActivity", "PicDetailActivity",
                        "gazo_id", g, "user_name", "ミク"},
                {"CR2", "プリ画像 - コメントに返信がつきました！", "ミクさんがあなたのコメントに返信しました！", "IntentAnalyticsActivity > PicDetailActivity", "PicDetailActivity",
                        "gazo_id", g, "user_name", "ミク"},
                {"NW", "運営より", "読んでね", "IntentAnalyticsActivity > WebBrowserActivity", "WebBrowserActivity",
                        "url", "https://example.org/info", "title", "お知らせ", "notification_title", "運営より", "message", "読んでね", "unique", "nw1"},
                {"NV", "ニュース", "新着", "IntentAnalyticsActivity > WebNewsDetailActivity", "WebNewsDetailActivity",
                        "url", "https://news.prcm.jp/article/7?utm=push", "notification_title", "ニュース", "message", "新着", "unique", "nv1"},
                {"NV", "プリ画像", "通知を見てね", "IntentAnalyticsActivity > MessageNotificationIntentMarkReadActivity > NotificationIntentMarkReadActivity > UrlIntentActivity", "NotificationListActivityV2",
                        "url", "prepics://prepics.com/notification-list", "message", "通知を見てね", "unique", "nv2", "nlid", Integer.toString(nlid), "message_id", "m1"},
                {"SK", "検索", "空の画像", "IntentAnalyticsActivity > SearchPicsScrollActivity", "SearchPicsScrollActivity",
                        "k", "空", "notification_title", "検索", "message", "空の画像", "unique", "sk1"},
                {"FL", "プリ画像 - フォローされました！", "ミクさんがあなたをフォローしました！", "IntentAnalyticsActivity > ProfileActivity", "ProfileActivity",
                        "view_user_id", Integer.toString(friend), "user_name", "ミク"},
                {"GD", "プリ画像 - フォローされました！", "ミクさんがあなたをフォローしました！", "IntentAnalyticsActivity > ProfileActivity", "ProfileActivity",
                        "view_user_id", Integer.toString(friend), "user_name", "ミク"},
                {"AF", "プリ画像 - アルバムがフォローされました！", "ミクさんがあなたのアルバム「海アルバム」をフォローしました！", "IntentAnalyticsActivity > MyAlbumDetailActivity", "MyAlbumDetailActivity",
                        "sys_id", Integer.toString(myAlbum), "user_name", "ミク", "album_title", "海アルバム"},
                {"AU", "プリ画像 - アルバムに画像が追加されました！", "アルバム「花アルバム」に新しい画像が追加されました！", "IntentAnalyticsActivity > AlbumDetailActivity", "AlbumDetailActivity",
                        "sys_id", Integer.toString(album), "album_title", "花アルバム"},
                {"TC", "プリ画像 - トークにコメントがつきました！", "ミクさんがトーク「好きな色」にコメントしました！", "IntentAnalyticsActivity > TalkContentActivity", "TalkDetailModalActivity",
                        "talk_id", Long.toString(talk), "user_name", "ミク"},
                {"TCR", "プリ画像 - トークのコメントに返信がつきました！", "ミクさんがトーク「好きな色」であなたのコメントに返信しました！", "IntentAnalyticsActivity > TalkContentActivity", "TalkContentActivity",
                        "talk_id", Long.toString(talk), "user_name", "ミク", "res_id", "2"},
                {"TU", "タイムライン - 更新", "新しい投稿", "IntentAnalyticsActivity > FavoriteTimelineActivity", "FavoriteTimelineActivity",
                        "gazo_id", g, "title", "タイムライン", "notification_title", "更新", "message", "新しい投稿", "contents_type", "1"},
        };
        WebPages.allowCookieSync();
        for (String[] c : cases) {
            // The five fixed fields become the two action entries, so the payload length is
            // c.length - 3; for example, the 9-field PA2 row gives 4 pair entries plus 2, which is
            // 6.
            String[] payload = new String[c.length - 3];
            payload[0] = "action";
            payload[1] = c[0];
            // Copies the key/value pairs that start at field 5 into the payload just after
            // "action" and its code.
            System.arraycopy(c, 5, payload, 2, c.length - 5);
            Notification n = push(payload);
            assertTrue(c[0] + " posted nothing", n != null);
            // Each assertion carries the action code as its message, so a failure names the case.
            assertEquals(c[0], c[1], title(n));
            assertEquals(c[0], c[2], text(n));
            assertEquals(c[0], c[3], tapPath(n));
            if (!"-".equals(c[4])) { // the tap goes through the trampolines to its screen
                // Sending the contentIntent acts like the user's tap and runs the whole trampoline
                // chain.
                n.contentIntent.send();
                // Compares simple class names against c[4], allowing 15 s for the chain of hops.
                Activity reached = host.runUntil(() -> host.current() != null && c[4].equals(host.current().getClass().getSimpleName()), 15000);
                // The reached screen is finished and the host settled, so the next case starts
                // without it on top.
                reached.finish();
                host.settle(200);
            }
        }

        // The trampolines' work: the notification and the message are marked read.
        Notification n = push("action", "NV", "url", "prepics://prepics.com/notification-list",
                "message", "通知を見てね", "unique", "nv3", "nlid", Integer.toString(nlid), "message_id", "m1");
        // This tap goes through the same mark-read trampolines as the nv2 row, and this time the
        // result on the backend is checked.
        n.contentIntent.send();
        // An unread count of 0 shows the nlid notification was marked read on the way to the list.
        host.runUntil(() -> host.current() instanceof NotificationListActivityV2 && server.unreadNotifications(me) == 0, 10000);

        // The backend says another device's stale token is registered for this user: the app asks it removed.
        PushApi.registPushServer(PrcmContextWrapper.getApiAccessKey(app), "stale-token", null);
        // The STV payload names the stale token by its SHA-1; push() returns null because no
        // notification is posted.
        assertEquals(null, push("action", "STV", "token_sha1", StringUtils.sha1("stale-token"), "push_notification_devices_id", "9"));
        // Only the refreshed token is left once the app's removal request reaches the backend.
        host.runUntil(() -> server.pushTokens(me).equals(List.of(refreshed)), 10000);

        // An action code the app doesn't know posts nothing.
        assertEquals(null, push("action", "XX", "gazo_id", g, "user_name", "ミク"));
    }
}
