package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.LoginCheckAndLoginActivityV2;
import jp.lanmezo.android.prcm.activity.NotificationListActivityV2;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/**
 * The login rules the account jobs rest on: credentials the server refuses (401) leave the app a guest
 * with the login form and its message, the refused password not kept; the form then still signs in.
 * A key the server no longer takes (401 on a screen's call) goes through the login check: it is renewed
 * with the kept e-mail and password, or, when those are refused too, the user is logged out and asked to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginRulesTest {
    @Test
    public void refusedCredentialsKeepGuestAndShowLoginForm() {
        StubServer server = Host.server();
        int id = server.addAccount("rules@example.com", "right", "ルール");
        Host host = new Host();
        host.launchMain();
        host.runUntil(() -> host.current() instanceof TabHomeActivity && Preferences.getViewUserId(Host.app()) != 0, 20000);

        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/login")));
        Activity form = host.runUntil(() -> host.current() instanceof LoginCheckAndLoginActivityV2
                && host.current().findViewById(R.id.login) != null, 10000);
        ((EditText) form.findViewById(R.id.email)).setText("rules@example.com");
        ((EditText) form.findViewById(R.id.password)).setText("wrong");
        form.findViewById(R.id.login).performClick();
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertNotNull(Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "ログインできませんでした。メールアドレスとパスワードが正しく入力できているか確認してください。"));
        assertFalse(Preferences.hasAuthApiKey(Host.app()));
        assertEquals("", Preferences.getAccountPassword(Host.app()));

        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) form.findViewById(R.id.password)).setText("right");
        form.findViewById(R.id.login).performClick();
        host.runUntil(() -> Preferences.getAccountId(Host.app()) == id, 20000);
    }

    @Test
    public void staleKeyIsRenewedOrAsksForLoginAgain() {
        StubServer server = Host.server();
        int id = server.addAccount("stale@example.com", "now", "古い鍵");
        server.setProfile(id, "自己紹介", "2000-01-01", 2); // no follow suggestions after the login
        Preferences.setAccountEmail(Host.app(), "stale@example.com");
        Preferences.setAccountPassword(Host.app(), "now");
        Preferences.setAccountId(Host.app(), id);
        Preferences.setApiKeyForAccount(Host.app(), "revoked");
        Host host = new Host();
        Intent notices = new Intent(Host.app(), NotificationListActivityV2.class);
        host.launch(notices);
        host.runUntil(() -> host.current() instanceof NotificationListActivityV2
                && !"revoked".equals(Preferences.getApiKeyForAccount(Host.app())), 20000);
        assertEquals(id, Preferences.getAccountId(Host.app()));
        assertTrue(Preferences.hasAuthApiKey(Host.app()));

        // The password was changed elsewhere: the kept one is refused too.
        Preferences.setAccountPassword(Host.app(), "before");
        Preferences.setApiKeyForAccount(Host.app(), "revoked");
        host.launch(notices);
        host.runUntil(() -> host.current() instanceof LoginCheckAndLoginActivityV2
                && host.current().findViewById(R.id.login) != null, 20000);
        assertFalse(Preferences.hasAuthApiKey(Host.app()));
        assertEquals(0, Preferences.getAccountId(Host.app()));
    }
}
