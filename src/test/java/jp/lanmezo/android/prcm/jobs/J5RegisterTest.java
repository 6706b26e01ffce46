/*
 * The test signs in by registering on the register page and then again through the
 * mail-authentication deep link, and checks the birthday on the profile settings screen.
 * WebPages.open and navigate submit the web page's form and return the app link the page redirects
 * to. The stored account id from the first sign-in must match the id in the second link and the id
 * stored afterwards. The shared helper walks from My page past the profile coach mark to the
 * profile settings and reads the birthday's three fields. It expects Host.current() to be a screen
 * with the footer.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.LoginCheckAndLoginActivityV2;
import jp.lanmezo.android.prcm.activity.MypageActivity;
import jp.lanmezo.android.prcm.activity.ProfileSettingActivity;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.activity.WebAuthenticateActivity;
import jp.lanmezo.android.prcm.activity.WebRegisterActivity;
import jp.lanmezo.android.prcm.activity.basic.TutorialProfileTooltipActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/**
 * J5: "新規会員登録" on the login form opens the register page; the page's sign-in link signs the new
 * account in. The authentication e-mail's deep link opens the authenticate page with its code, which
 * signs the same account in again. The page takes the birthday, which the account's profile settings
 * (from My page's edit button) show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPages.PostingWebView.class)
public class J5RegisterTest {
    @Test
    public void registerPageThenMailAuthenticationSignIn() throws Exception {
        StubServer server = Host.server();
        // Cookie sync is enabled before any web page loads so the pages and the app share the
        // session.
        WebPages.allowCookieSync();
        Host host = new Host();
        host.launchMain();
        // A non-zero view user id means home has its anonymous identity, which the new account's
        // id is later checked against.
        host.runUntil(() -> host.current() instanceof TabHomeActivity && Preferences.getViewUserId(Host.app()) != 0, 20000);

        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/login")));
        Activity form = host.runUntil(() -> host.current() instanceof LoginCheckAndLoginActivityV2
                && host.current().findViewById(R.id.login) != null, 10000);
        // The link is found by its visible text, not by an id.
        Screen.text(form, "新規会員登録").performClick();
        Activity page = host.runUntil(() -> host.current() instanceof WebRegisterActivity, 10000);
        assertEquals(server.url() + "/register?mode=app", WebPages.url(WebPages.webView(page)));
        // The posted form fields register the account, and the returned value is the app link the
        // page sends, or null if it sends none.
        String redirect = WebPages.open(WebPages.webView(page), "email=j5%40example.com&password=pass5&nick_name=J5&birthday=2005-04-03");
        assertTrue(redirect, redirect.startsWith("prepics://prepics.com/sign-in?pid="));
        host.runUntil(() -> Preferences.hasAuthApiKey(Host.app()) && host.current() instanceof TabHomeActivity, 20000);
        int id = Preferences.getAccountId(Host.app());
        // The signed-in account id must differ from the view user id, so a new account was stored
        // and the view user was not reused.
        assertNotEquals(Preferences.getViewUserId(Host.app()), id);

        // The stub server keeps the code it would have mailed, and null here means no
        // authentication mail was queued.
        String code = server.mailAuthCode("j5@example.com");
        assertNotNull(code);
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/authenticate?code=" + code)));
        Activity auth = host.runUntil(() -> host.current() instanceof WebAuthenticateActivity, 10000);
        String url = WebPages.url(WebPages.webView(auth));
        // The authenticate page's URL must carry record=account, re=true and the same code from
        // the deep link.
        assertTrue(url, url.startsWith(server.url() + "/register/authenticate?mode=app&record=account&re=true&code=" + code));
        redirect = WebPages.open(WebPages.webView(auth), null);
        // The trailing "&" in the prefix keeps an id that only starts with the same digits from
        // passing.
        assertTrue(redirect, redirect.startsWith("prepics://prepics.com/sign-in?pid=" + id + "&"));
        host.runUntil(() -> auth.isFinishing() && host.current() instanceof TabHomeActivity, 20000);
        // The second sign-in must keep the same account, not register another.
        assertEquals(id, Preferences.getAccountId(Host.app()));

        // The register form's hyphenated, zero-padded birthday must read back as year, month and
        // day joined by slashes, without leading zeros.
        editShowsBirthday(host, "2005/4/3");
    }

    /** My page's edit button (past the profile coach mark) opens a new account's profile settings, which show its birthday (J3, J4, J5). */
    static void editShowsBirthday(Host host, String birthday) {
        host.current().findViewById(R.id.footer_navigation_mypage_btn_image).performClick();
        // The coach mark comes first for a new account with an empty description, and tapping its
        // layout dismisses it.
        host.runUntil(() -> host.current() instanceof TutorialProfileTooltipActivity, 10000).findViewById(R.id.layout).performClick();
        host.runUntil(() -> host.current() instanceof MypageActivity, 10000).findViewById(R.id.profile_action_btn).performClick();
        Activity edit = host.runUntil(() -> host.current() instanceof ProfileSettingActivity, 10000);
        // The settle gives the settings screen time to load and possibly close itself, which the
        // next assertion rules out.
        host.settle(1000);
        assertFalse(edit.isFinishing());
        // The three separate fields are joined with "/" to compare against the expected birthday
        // string.
        assertEquals(birthday, ((TextView) edit.findViewById(R.id.birth_year)).getText() + "/"
                + ((TextView) edit.findViewById(R.id.birth_month)).getText() + "/" + ((TextView) edit.findViewById(R.id.birth_day)).getText());
    }
}
