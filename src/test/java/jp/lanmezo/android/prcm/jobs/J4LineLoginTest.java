package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.LoginCheckAndLoginActivityV2;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.activity.WebLineLoginActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/**
 * J4: the sign-in-line deep link starts the LINE SDK, whose stand-in cancels, so the login form comes
 * up; LINE's token then goes through WebLineLoginActivity's page on the secure host, which asks a new
 * account's birthday and then sends the app to the OpenID sign-in link, and the new account's keys are stored;
 * the token then signs that account in at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPages.PostingWebView.class)
public class J4LineLoginTest {
    @Test
    public void linePageSignsInThroughOpenIdLink() throws Exception {
        StubServer server = Host.server();
        WebPages.allowCookieSync();
        Host host = new Host();
        host.launchMain();
        host.runUntil(() -> host.current() instanceof TabHomeActivity && Preferences.getViewUserId(Host.app()) != 0, 20000);

        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/sign-in-line")));
        Activity login = host.runUntil(() -> host.current() instanceof LoginCheckAndLoginActivityV2, 10000);
        Activity form = host.runUntil(() -> login.findViewById(R.id.line_login) != null, 10000);

        // What the login screen starts when the LINE SDK answers SUCCESS: LINE's token and its expiry.
        Activity page = host.launch(new Intent(form, WebLineLoginActivity.class)
                .putExtra("accessToken", "line-j4").putExtra("expire", 4102444800000L));
        String url = WebPages.url(WebPages.webView(page));
        assertTrue(url, url.startsWith(server.url() + "/line-auth-callback-app?mode=app&client_id="));
        // The token belongs to no account: the page asks the birthday, and its form (the token kept) registers the account.
        assertNull(WebPages.open(WebPages.webView(page), null));
        String redirect = WebPages.navigate(WebPages.webView(page), server.url() + "/line-auth-callback-app",
                "accessToken=line-j4&birthday=2003-02-01");
        assertTrue(redirect, redirect.startsWith("prepics://prepics.com/sign-in?pid="));

        host.runUntil(() -> Preferences.hasAuthApiKey(Host.app()) && host.current() instanceof TabHomeActivity, 20000);
        assertNotEquals(Preferences.getViewUserId(Host.app()), Preferences.getAccountId(Host.app()));
        assertTrue(page.isFinishing());
        J5RegisterTest.editShowsBirthday(host, "2003/2/1");

        // The token now belongs to that account: LINE's login signs it in at once.
        Activity again = host.launch(new Intent(Host.app(), WebLineLoginActivity.class)
                .putExtra("accessToken", "line-j4").putExtra("expire", 4102444800000L));
        redirect = WebPages.open(WebPages.webView(again), null);
        assertTrue(redirect, redirect.startsWith("prepics://prepics.com/sign-in?pid=" + Preferences.getAccountId(Host.app()) + "&"));
    }
}
