/*
 * Sends PACKAGE_REPLACED broadcasts through the host and checks the "app updated" notification.
 * Another package's update posts nothing; the app's own update posts the notification with its
 * title, text and a two-hop tap chain; a repeat of the same broadcast posts nothing. The test
 * finally follows the first notification's tap to TabHome.
 */
package jp.lanmezo.android.prcm.jobs;

import static jp.lanmezo.android.prcm.jobs.NoticeJobs.posted;
import static jp.lanmezo.android.prcm.jobs.NoticeJobs.tapChain;
import static jp.lanmezo.android.prcm.jobs.NoticeJobs.tapPath;
import static jp.lanmezo.android.prcm.jobs.NoticeJobs.text;
import static jp.lanmezo.android.prcm.jobs.NoticeJobs.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.host.Host;

/** J37: the system's PACKAGE_REPLACED broadcast posts the "app updated" notification once per version; a tap opens TabHome. */
@RunWith(RobolectricTestRunner.class)
public class J37AppUpdatedNotificationTest {
    @Test
    public void packageReplacedPostsAppUpdatedNotificationOnce() throws Exception {
        // Host.server() is called only for its setup; its result is not needed here.
        Host.server();
        Host host = new Host();
        Context app = Host.app();

        // Another app's update is not this app's news.
        host.broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        // A fixed settle rather than runUntil, because the expected outcome is that nothing
        // appears.
        host.settle(300);
        assertTrue(posted().isEmpty());
        host.broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        host.runUntil(() -> !posted().isEmpty(), 5000);
        Notification n = posted().get(0);
        assertEquals("プリ画像アプリの更新", title(n));
        assertEquals("プリ画像のアプリが最新版になりました。", text(n));
        assertEquals("IntentAnalyticsActivity > TabHomeActivity", tapPath(n));
        // Index 1 of the tap chain is the hop after IntentAnalyticsActivity, and its data carries
        // the ver_up ref.
        assertEquals("prepics://app.example/?ref=ver_up", tapChain(n).get(1).getDataString());

        // The same version is announced only once.
        NoticeJobs.manager().cancelAll();
        // The same package again, after the notification was cleared: nothing new may be posted
        // for a version already announced.
        host.broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        host.settle(300);
        assertTrue(posted().isEmpty());

        // The PendingIntent kept from the first notification still works after cancelAll and opens
        // TabHome.
        n.contentIntent.send();
        host.runUntil(() -> host.current() instanceof TabHomeActivity, 30000);
    }
}
