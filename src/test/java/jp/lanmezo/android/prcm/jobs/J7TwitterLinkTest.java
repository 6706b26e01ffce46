package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.ImageUploadMultiActivity;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/**
 * J7: on the upload form, turning on "post to Twitter" for an account with no Twitter link fetches a
 * signature and sends the browser to the web's sign-in-signature page; once the web has linked
 * Twitter, the return address the form gave (prepics://prepics.com/back) brings the upload form back with the link stored.
 */
@RunWith(RobolectricTestRunner.class)
public class J7TwitterLinkTest {
    @Test
    public void twitterSwitchLinksThroughWebAndComesBack() {
        StubServer server = Host.server();
        int id = server.addAccount("j7@example.com", "secret7", "J7さん");
        Host host = new Host();
        host.launchMain();
        host.runUntil(() -> Preferences.getViewUserId(Host.app()) != 0, 20000);
        String[] sig = server.openIdSignature(id);
        host.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("prepics://prepics.com/sign-in?pid=" + sig[0] + "&t=" + sig[1] + "&s=" + sig[2])));
        Activity home = host.runUntil(() -> Preferences.getAccountId(Host.app()) == id && host.current() instanceof TabHomeActivity, 20000);

        home.startActivity(new PrcmActivityLauncher(home).showImageUploadMultiActivityIntent(null, null, null, false, false));
        Activity upload = host.runUntil(() -> host.current() instanceof ImageUploadMultiActivity, 10000);
        // The OpenID login stored the flag as set; the form's profile load finds no Twitter account.
        host.runUntil(() -> !Preferences.getTwitterLinkForAccount(Host.app()), 10000);
        upload.findViewById(R.id.layout_post_twitter).performClick();
        // (the image gallery's permission requests went outside before this)
        host.runUntil(() -> !host.outside.isEmpty() && Intent.ACTION_VIEW.equals(host.outside.get(host.outside.size() - 1).getAction()), 10000);
        Uri page = host.outside.get(host.outside.size() - 1).getData();
        assertEquals(server.url() + "/sign-in-signature", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        assertEquals(String.valueOf(id), page.getQueryParameter("pid"));
        String r = page.getQueryParameter("r");
        assertTrue(r, r.startsWith("/link-in-twitter/redirect?mode=app&redirect="));

        // Once the web has linked Twitter, it sends the browser to the return address the form gave.
        server.setTwitterScreenName(id, "j7_tw");
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(r.substring(r.indexOf("&redirect=") + 10))));
        host.runUntil(() -> host.current() instanceof ImageUploadMultiActivity && host.current() != upload, 10000);
        host.settle(500);
        assertTrue(Preferences.getTwitterLinkForAccount(Host.app()));
    }
}
