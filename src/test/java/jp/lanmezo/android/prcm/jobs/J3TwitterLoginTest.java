package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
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
import jp.lanmezo.android.prcm.activity.TwitterSdkLoginActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/**
 * J3: the Twitter button on the login form gets no session from the SDK stand-in, so the SDK's token
 * goes through TwitterSdkLoginActivity's page: it posts the token to the secure host, the page sends
 * the app to prepics://prepics.com/sign-in?pid&t&s, and the OpenID login stores the account's keys. A token of
 * no account first gets the page asking the birthday, whose form registers the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPages.PostingWebView.class)
public class J3TwitterLoginTest {
    @Test
    public void twitterPageSignsInThroughOpenIdLink() throws Exception {
        StubServer server = Host.server();
        int id = server.addAccount("j3@example.com", "secret3", "J3さん");
        server.setTwitterToken(id, "tok-j3", "sec-j3");
        WebPages.allowCookieSync();
        Host host = new Host();
        host.launchMain();
        host.runUntil(() -> host.current() instanceof TabHomeActivity && Preferences.getViewUserId(Host.app()) != 0, 20000);

        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/login")));
        Activity form = host.runUntil(() -> host.current() instanceof LoginCheckAndLoginActivityV2
                && host.current().findViewById(R.id.twitter_login_button) != null, 10000);
        form.findViewById(R.id.twitter_login_button).performClick();
        host.settle(300);
        assertTrue(host.current() == form);

        // What the login form's SDK callback sends on success: the SDK's token and secret.
        Activity page = host.launch(new Intent(form, TwitterSdkLoginActivity.class)
                .putExtra("accessToken", "tok-j3").putExtra("authTokenSecret", "sec-j3"));
        assertEquals(server.url() + "/sign-in-twitter/callback-app-sdk", WebPages.url(WebPages.webView(page)));
        String redirect = WebPages.open(WebPages.webView(page), null);
        assertTrue(redirect, redirect.startsWith("prepics://prepics.com/sign-in?pid=" + id + "&"));

        host.runUntil(() -> Preferences.getAccountId(Host.app()) == id && host.current() instanceof TabHomeActivity, 20000);
        assertTrue(Preferences.hasAuthApiKey(Host.app()));
        assertTrue(Preferences.getTwitterLinkForAccount(Host.app()));
        assertTrue(page.isFinishing());

        // The same link opened again is refused: the user is logged out onto the login form, which stays.
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        Activity again = host.runUntil(() -> host.current() instanceof LoginCheckAndLoginActivityV2
                && host.current().findViewById(R.id.login) != null, 10000);
        host.settle(500);
        assertTrue(host.current() == again);
        assertTrue(!Preferences.hasAuthApiKey(Host.app()));

        // A token of no account gets the birthday page; its form (the token kept) registers the account and signs it in.
        Activity signUp = host.launch(new Intent(again, TwitterSdkLoginActivity.class)
                .putExtra("accessToken", "tok-j3new").putExtra("authTokenSecret", "sec-j3new"));
        assertNull(WebPages.open(WebPages.webView(signUp), null));
        redirect = WebPages.navigate(WebPages.webView(signUp), server.url() + "/sign-in-twitter/callback-app-sdk",
                "accessToken=tok-j3new&authTokenSecret=sec-j3new&birthday=2004-03-02");
        assertTrue(redirect, redirect.startsWith("prepics://prepics.com/sign-in?pid="));
        host.runUntil(() -> Preferences.hasAuthApiKey(Host.app()) && host.current() instanceof TabHomeActivity, 20000);
        assertNotEquals(id, Preferences.getAccountId(Host.app()));
        J5RegisterTest.editShowsBirthday(host, "2004/3/2");
    }
}
