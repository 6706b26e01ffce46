package jp.lanmezo.android.prcm.jobs;

import static jp.lanmezo.android.prcm.jobs.NoticeJobs.posted;
import static jp.lanmezo.android.prcm.jobs.NoticeJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.service.PrcmFirebaseMessagingService;

/** The rules pushes rest on: the payload when a lookup fails, which notification a push replaces, the 72-hour token re-send. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    private final Host host = new Host();
    private final Context app = Host.app();

    private void like(String gazoId, String title) {
        app.startService(new Intent(FirebaseMessagingService.ACTION_RECEIVE).setClass(app, PrcmFirebaseMessagingService.class)
                .putExtra("action", "LK").putExtra("gazo_id", gazoId).putExtra("gazo_title", title).putExtra("user_name", "ミク"));
        host.runServices();
    }

    @Test
    public void likePushesFallBackToThePayloadAndReplacePerPicture() {
        Host.server();
        // No session yet: the picture can't be looked up, so the payload's title is shown.
        like("901", "春");
        host.runUntil(() -> posted().size() == 1, 5000);
        Notification first = posted().get(0);
        assertEquals("ミクさんがあなたの画像「春」に『いいね』しました！", text(first));

        // Another like on the same picture replaces it; one on another picture is added.
        like("901", "春");
        host.runUntil(() -> posted().size() == 1 && posted().get(0) != first, 5000);
        like("902", "夏");
        host.runUntil(() -> posted().size() == 2, 5000);
    }

    @Test
    public void storedTokenIsSentAgainOnlyAfter72Hours() throws Exception {
        int me = NoticeJobs.signIn("ハル");
        Preferences.addString(app, PrcmFirebaseMessagingService.REG_ID, "token-1");
        Preferences.setPushNotificationRegistered(app);
        PrcmFirebaseMessagingService.intervalRegist(app);
        host.settle(500);
        assertTrue(Host.server().pushTokens(me).isEmpty());

        Preferences.setPushNotificationRegistered(app, System.currentTimeMillis() / 1000 - 73 * 3600);
        PrcmFirebaseMessagingService.intervalRegist(app);
        host.runUntil(() -> Host.server().pushTokens(me).equals(List.of("token-1")), 5000);
    }
}
