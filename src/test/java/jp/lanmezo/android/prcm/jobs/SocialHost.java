package jp.lanmezo.android.prcm.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/** For the social jobs: a signed-in account on the started app, and finding views on screen. */
final class SocialHost {
    static { System.setProperty("stubserver.log", "true"); }
    final StubServer server = Host.server();
    final Host host = new Host();
    int me;

    /** Seeds an account, stores its keys the way the app's login does, and starts the program. */
    SocialHost signedIn(String nick) throws Exception {
        String email = nick + System.nanoTime() + "@example.com";
        me = server.addAccount(email, "secret1", nick);
        ApiAccessKey key = ApiAuth.authAccount(email, "secret1");
        Preferences.setAccountEmail(Host.app(), email);
        Preferences.setAccountPassword(Host.app(), "secret1");
        Preferences.setAccountId(Host.app(), key.viewUserId);
        Preferences.setApiKeyForAccount(Host.app(), key.accessKey);
        java.lang.reflect.Field d = jp.lanmezo.android.prcm.PrcmApplication.class.getDeclaredField("isDebuggable"); d.setAccessible(true); d.set(null, true);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        host.launchMain();
        host.settle(1500);
        return this;
    }

    Activity open(String deepLink) {
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
        return host.settle(1500);
    }

    String screen() {
        return Host.describe(host.current());
    }

    /** Waits until the screen on top shows the text. */
    Activity until(String text) {
        return host.runUntil(() -> screen().contains(text), 10000);
    }

    /** The first visible view on top whose text is the given text. */
    View text(String text) {
        return find(host.current().getWindow().getDecorView(), text);
    }

    /** Clicks the view showing the text, or the nearest clickable view holding it. */
    void click(String text) {
        View v = text(text);
        if (v == null) {
            throw new AssertionError("no " + text + " on " + screen());
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.settle(1000);
    }

    void click(int id) {
        host.current().findViewById(id).performClick();
        host.settle(1000);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
