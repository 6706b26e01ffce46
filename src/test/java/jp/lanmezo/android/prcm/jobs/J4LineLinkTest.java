package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.lanmezo.android.prcm.activity.WebLineLoginActivity;
import jp.lanmezo.android.prcm.api.SignatureApi;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;

/**
 * J4, linking LINE to a signed-in account (link-in-line from the web account page): LINE's token and the
 * account's signature go through WebLineLoginActivity's page, which links them and shows the web account page again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPages.PostingWebView.class)
public class J4LineLinkTest {
    @Test
    public void lineLinkEndsOnTheWebAccountPage() throws Exception {
        ContentJobs.loggedIn("j4link");
        WebPages.allowCookieSync();
        Host host = new Host();
        host.launchMain();
        host.settle(1000);
        // What the login screen starts in link mode when the LINE SDK answers SUCCESS: the token and the account's signature.
        Activity page = host.launch(new Intent(Host.app(), WebLineLoginActivity.class)
                .putExtra("accessToken", "line-j4link").putExtra("expire", 4102444800000L).putExtra("link-in-mode", true)
                .putExtra("signature", SignatureApi.get(Preferences.getApiAccessKeyForAccount(Host.app()))));
        // The page links LINE and loads the web account page; the app is sent to no other screen.
        assertNull(WebPages.open(WebPages.webView(page), null));
        assertTrue(host.settle(500) == page);
    }
}
