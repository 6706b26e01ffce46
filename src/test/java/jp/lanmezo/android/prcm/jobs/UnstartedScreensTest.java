/*
 * Seeds the test server behind Host.server() with a signed-in user, a followed user who has an
 * album and a picture, an invite page and a gift code, then launches each screen in the list by
 * class name with a fresh Host. Failures are caught and collected rather than thrown, so a single
 * assertion reports every broken screen with a short stack trace. The descriptions of the screens
 * that did open are joined into one string and searched for the seeded content. A second test
 * opens the invite screen and checks that the copy button puts the formatted invite URL on the
 * clipboard.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.lanmezo.android.prcm.activity.InviteTwitterActivity;
import jp.lanmezo.android.prcm.activity.InviteTwitterDmSendActivity;
import jp.lanmezo.android.prcm.activity.WebQaActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.util.TwitterUtils;
import stubserver.StubServer;

/**
 * The screens nothing in the app starts (jobs.md §2) are declared in the manifest; each opens from an
 * explicit intent without error and shows its content from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    /**
     * Each entry is relative to the app package: the loop prefixes "jp.lanmezo.android.prcm.", so
     * an entry must not repeat it.
     */
    private static final String[] SCREENS = {
            "activity.SplashActivity",
            "activity.ImageUploadActivity",
            "activity.ImageUploadEditActivity",
            "activity.TutorialAfterLoginActivity",
            "activity.InviteActivity",
            "activity.InviteGiftCodeActivity",
            "activity.InviteTwitterActivity",
            "activity.InviteTwitterDmSendActivity",
            "activity.UserFollowSuggestActivity",
            "activity.TutorialLikedGoUploadActivity",
            "activity.TutorialLikedGoUserFollowActivity",
            "activity.basic.TutorialProfileImageSuggestActivity",
            "activity.basic.TutorialSearchActivity",
            "activity.WebTwitterLoginActivity",
            "activity.WebTwitterConnectActivity",
            "activity.WebQaActivity",
            "activity.WebInternetUsageActivity",
            "activity.WebOperatingPolicyActivity",
            "activity.FavoritePicsScrollActivity",
    };

    @Test
    public void eachOpensFromExplicitIntent() throws Exception {
        ContentJobs.webViewHost();
        ContentJobs.noOutsideNetwork();
        StubServer server = Host.server();
        // me is the signed-in user's id; it becomes the follower and the owner of the gift code
        // seeded below.
        int me = ContentJobs.loggedIn("unstarted");
        int other = server.addUser("suggested");
        server.addAlbum(other, "suggested album");
        server.addPicture(other, "p", "c", "tag");
        // Following the seeded user is what gives the follow grid a picture, which the content
        // check expects as "SimpleDraweeView: (picture)".
        server.follow(me, other);
        server.setInvitePage(server.url() + "/img/news/1.png", "友だちを招待しよう");
        server.addGiftCode(me, "GIFT-123");

        List<String> failed = new ArrayList<>();
        StringBuilder shown = new StringBuilder();
        for (String screen : SCREENS) {
            // A new Host for each screen, so one screen's launch does not share its Host with the
            // next.
            Host host = new Host();
            try {
                // Every screen gets the same intent extras; a screen that reads none of them still
                // opens, because Android ignores extras it never asks for.
                Intent intent = new Intent().setClassName(Host.app(), "jp.lanmezo.android.prcm." + screen);
                // The extras their callers once gave (each screen refuses to open without them).
                intent.putExtra(WebQaActivity.INTENT_EXTRA_CONSULTATION_ID, 42)
                        .putExtra(InviteTwitterActivity.INTENT_EXTRA_INVITE_URL_TWITTER, server.url() + "/invite?code=GIFT-123")
                        .putExtra(InviteTwitterActivity.INTENT_EXTRA_TWITTER_SCREEN_NAME, "me_on_twitter")
                        .putExtra(InviteTwitterDmSendActivity.INTENT_EXTRA_TWITTER, (java.io.Serializable) TwitterUtils.getTwitterInstance(Host.app()))
                        .putExtra(InviteTwitterDmSendActivity.INTENT_EXTRA_DM_SEND_LIST, new HashMap<Long, twitter4j.User>());
                Activity activity = host.launch(intent);
                host.settle(300);
                shown.append(Host.describe(activity));
            } catch (Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                // Only the first 8 trace lines are kept; reduce starts from "" and puts a newline
                // before each line, so an entry reads "activity.X: \nline1\nline2…".
                failed.add(screen + ": " + trace.toString().lines().limit(8).reduce("", (a, b) -> a + "\n" + b));
            }
        }
        // The message joins all failures with blank lines, so one run shows every broken screen
        // and not just the first.
        assertEquals(String.join("\n\n", failed), 0, failed.size());
        // The stand-in's invite page, gift code and follow-grid pictures are on the screens.
        for (String content : new String[]{"友だちを招待しよう", "GIFT-123", "/invite?code=GIFT-123", "SimpleDraweeView: (picture)"}) {
            // shown is the descriptions of all screens together, so each string may come from any
            // screen, not necessarily the one it belongs to.
            assertTrue(content, shown.toString().contains(content));
        }
    }

    /** The invite screen's copy button copies the invite link when the URL shortener can't be reached. */
    @Test
    public void inviteLinkIsCopiedWhenTheShortenerFails() throws Exception {
        // With the outside network cut off, the URL shortener cannot be reached, which is the case
        // this test covers.
        ContentJobs.noOutsideNetwork();
        int me = ContentJobs.loggedIn("inviter");
        Host host = new Host();
        Activity invite = host.launch(new Intent().setClassName(Host.app(), "jp.lanmezo.android.prcm.activity.InviteActivity"));
        host.settle(500);
        invite.findViewById(jp.lanmezo.android.prcm.R.id.invite_url_copy).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) Host.app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The expected text uses the URL from PrcmUrl.getUrl as a format string with the arguments
        // "url" and me, so the clipboard must hold the unshortened link for the signed-in user.
        assertEquals(String.format(jp.lanmezo.android.prcm.constants.PrcmUrl.getUrl(jp.lanmezo.android.prcm.activity.InviteActivity.INVITE_BASE_URL), "url", me),
                String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }
}
