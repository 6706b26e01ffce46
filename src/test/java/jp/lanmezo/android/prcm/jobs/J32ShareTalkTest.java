/*
 * Shares a talk that the signed-in user owns through each route on its detail screen and checks
 * what leaves the app. LINE and Twitter are faked as installed so their buttons send intents,
 * which host.outside collects and sentTo searches by URI scheme. The copy route is checked on the
 * clipboard, and the follower route by its toast. Every route must carry the talk's about path.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.TalkShareCopyUrlActivity;
import jp.lanmezo.android.prcm.activity.TalkShareUserFollowerActivity;
import jp.lanmezo.android.prcm.host.Host;
import stubserver.StubServer;

/** J32: share a talk from its detail screen: LINE and Twitter intents, copy its URL, send it to a follower. */
@RunWith(RobolectricTestRunner.class)
public class J32ShareTalkTest {
    @Test
    public void shareTalk() throws Exception {
        StubServer s = Host.server();
        int me = TalkJobs.signIn("sharer32");
        int fan = s.addUser("fan32");
        // fan32 follows the sharer, so the follower picker has a row to tick.
        s.follow(fan, me);
        long talk = s.addTalk(me, "広めたい32", "みんな来てね");
        Host host = new Host();
        host.launchMain();
        host.settle(1500);

        // The device has the LINE and Twitter apps.
        for (String app : new String[]{"jp.naver.line.android", "com.twitter.android"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = app;
            org.robolectric.Shadows.shadowOf(Host.app().getPackageManager()).installPackage(info);
        }
        host.launch(TalkJobs.link("talk_detail?talk_id=" + talk));
        Activity detail = host.runUntil(() -> Host.describe(host.current()).contains("みんな来てね"), 10000);
        TalkJobs.click(detail, "LINEで送る");
        host.settle(300);
        TalkJobs.click(detail, "ツイートする");
        host.settle(300);
        // For a talk id of 5 this is "/talk/5/about". Both shared addresses must contain it, and
        // the copied text must end with it.
        String url = "/talk/" + talk + "/about";
        assertTrue(sentTo(host, "line").contains(url));
        assertTrue(sentTo(host, "twitter").contains(url));

        TalkJobs.click(detail, "リンクをコピー");
        Activity copy = host.runUntil(() -> host.current() instanceof TalkShareCopyUrlActivity, 5000);
        TalkJobs.click(copy, "コピー");
        host.settle(300);
        ClipboardManager clip = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith(url));

        TalkJobs.click(detail, "フォロワーに送る");
        Activity followers = host.runUntil(() -> host.current() instanceof TalkShareUserFollowerActivity && Host.describe(host.current()).contains("fan32"), 5000);
        ((CheckBox) TalkJobs.inRow(followers, "fan32", R.id.checkbox)).setChecked(true);
        followers.findViewById(R.id.send_btn).performClick();
        host.runUntil(followers::isFinishing, 5000);
        // The follower route is confirmed only by its toast once the picker finishes.
        assertEquals("送信しました。", ShadowToast.getTextOfLatestToast());
    }

    /** The decoded address of the intent the app sent to another app with the given scheme. */
    private static String sentTo(Host host, String scheme) {
        // Returns the first recorded intent whose data scheme matches exactly. Decoding lets a
        // path escaped inside the address match the plain one. If nothing matches, the error lists
        // every recorded intent.
        for (Intent i : host.outside) {
            if (i.getData() != null && scheme.equals(i.getData().getScheme())) {
                return android.net.Uri.decode(i.getData().toString());
            }
        }
        throw new AssertionError("nothing sent to " + scheme + ": " + host.outside);
    }
}
