/*
 * Drives the app end to end against the stub server: sign in, log out from the settings menu, sign
 * in again, then withdraw from the account web page. Both sign-ins go through `signIn`, which
 * needs `launchMain` to have run first. After each step, the test checks the account state stored
 * in `Preferences`.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.lanmezo.android.prcm.activity.LoginCheckAndLoginActivityV2;
import jp.lanmezo.android.prcm.activity.SettingsMenuActivity;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.activity.WebAccountSettingActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/**
 * J6: from the settings menu ("各種設定"), "ログアウト" with its confirmation logs the account out and
 * goes home; signed in again, "会員設定" opens the account page, and withdrawing there ends on the
 * withdraw-finished page, on which the app logs out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPages.PostingWebView.class)
public class J6LogoutWithdrawTest {
    @Test
    public void logoutThenWithdrawFromSettings() throws Exception {
        StubServer server = Host.server();
        int id = server.addAccount("j6@example.com", "secret6", "J6さん");
        WebPages.allowCookieSync();
        Host host = new Host();
        host.launchMain();
        signIn(host, server, id);

        Activity menu = openSettings(host);
        Screen.click(menu, "ログアウト");
        host.settle(300);
        // The settle lets the confirmation dialog show, so it is the newest dialog the shadow
        // recorded.
        android.widget.Button yes = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("the confirm's はい shows in the app's colour", menu.getColor(jp.lanmezo.android.prcm.R.color.v2_main_color), yes.getCurrentTextColor());
        yes.performClick();
        // Logout both finishes the menu and brings home to the top, so the wait needs both.
        host.runUntil(() -> menu.isFinishing() && host.current() instanceof TabHomeActivity, 10000);
        // A logout clears the stored API key and resets the account id to 0.
        assertFalse(Preferences.hasAuthApiKey(Host.app()));
        assertEquals(0, Preferences.getAccountId(Host.app()));

        // The same account signs in again, since the logout cleared its session.
        signIn(host, server, id);
        Screen.click(openSettings(host), "会員設定");
        Activity account = host.runUntil(() -> host.current() instanceof WebAccountSettingActivity, 10000);
        assertEquals(server.url() + "/account/update", WebPages.url(WebPages.webView(account)));
        WebPages.open(WebPages.webView(account), null);
        // Posting "withdraw=1" to the withdraw page stands in for the user's withdraw form.
        WebPages.navigate(WebPages.webView(account), server.url() + "/account/withdraw", "withdraw=1");
        // The wait ends once the key is gone and the login screen is not on top.
        host.runUntil(() -> !Preferences.hasAuthApiKey(Host.app()) && !(host.current() instanceof LoginCheckAndLoginActivityV2), 10000);
        assertEquals(0, Preferences.getAccountId(Host.app()));
    }

    /**
     * Opens the app's sign-in deep link with the server's three signature parts (pid, t, s). It
     * waits up to 20000 ms for the account id to match and home to show.
     */
    private static void signIn(Host host, StubServer server, int id) {
        String[] sig = server.openIdSignature(id);
        // The deep link is only sent once the app has a nonzero view user id.
        host.runUntil(() -> Preferences.getViewUserId(Host.app()) != 0, 20000);
        host.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("prepics://prepics.com/sign-in?pid=" + sig[0] + "&t=" + sig[1] + "&s=" + sig[2])));
        host.runUntil(() -> Preferences.getAccountId(Host.app()) == id && host.current() instanceof TabHomeActivity, 20000);
    }

    /** What My page's settings icon starts for a signed-in user. */
    private static Activity openSettings(Host host) {
        // Starts the intent from whichever activity is on top.
        host.current().startActivity(new PrcmActivityLauncher(host.current()).showSettingsMenuActivityIntent(null));
        return host.runUntil(() -> host.current() instanceof SettingsMenuActivity, 10000);
    }
}
