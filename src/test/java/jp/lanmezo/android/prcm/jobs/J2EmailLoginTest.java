/*
 * Signs in through the login form that the app's own deep link opens, after first checking that a
 * form holding only an e-mail is refused. The home screen must be up and a view user id stored
 * before the link is sent. The refused attempt must leave no auth key behind. The second attempt
 * must store the account id the stub server returned and close the form.
 */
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
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;

/**
 * J2: the login deep link opens the login form ("ログイン/データ引継ぎ"); an empty password is refused
 * with its message, then e-mail and password sign the account in and the home screen comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class J2EmailLoginTest {
    @Test
    public void loginFormSignsInWithEmailAndPassword() {
        // The id returned by addAccount is the value the stored account id must equal after
        // sign-in.
        int id = Host.server().addAccount("j2@example.com", "secret2", "J2さん");
        Host host = new Host();
        host.launchMain();
        // The wait also requires a stored view user id, not just the home screen, so the app's
        // first start has finished before the login link opens.
        host.runUntil(() -> host.current() instanceof TabHomeActivity && Preferences.getViewUserId(Host.app()) != 0, 20000);

        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/login")));
        Activity form = host.runUntil(() -> host.current() instanceof LoginCheckAndLoginActivityV2
                && host.current().findViewById(R.id.login) != null, 10000);
        ((EditText) form.findViewById(R.id.email)).setText("j2@example.com");
        form.findViewById(R.id.login).performClick();
        host.settle(300);
        // Only the e-mail is filled in, so the dialog asks for both fields, and no auth key may be
        // stored yet.
        assertNotNull(Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "メールアドレスとパスワードを入力してください。"));
        assertFalse(Preferences.hasAuthApiKey(Host.app()));

        // The refusal dialog is dismissed before the retry so it no longer sits over the form.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) form.findViewById(R.id.password)).setText("secret2");
        form.findViewById(R.id.login).performClick();
        host.runUntil(() -> host.current() instanceof TabHomeActivity && Preferences.getAccountId(Host.app()) != 0, 20000);
        assertEquals(id, Preferences.getAccountId(Host.app()));
        assertTrue(Preferences.hasAuthApiKey(Host.app()));
        // A successful sign-in returns to the home screen and finishes the form.
        assertTrue(form.isFinishing());
    }
}
