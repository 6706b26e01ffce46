package jp.lanmezo.android.prcm.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;

/** What the J38-J46 tests share: an account logged in the way the app stores it, and the URL a web screen loaded. */
final class ContentJobs {
    private ContentJobs() {
    }

    /**
     * A fresh install: Preferences keeps the first SharedPreferences it opens in a static field, which
     * outlives a Robolectric test (on a device the process ends with it); the next read opens this test's.
     */
    static void freshInstall() throws Exception {
        java.lang.reflect.Field instance = Preferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Seeds an account in the backend stand-in and stores its key as the login form does; returns its user id. */
    static int loggedIn(String nick) throws Exception {
        String email = nick + System.nanoTime() + "@example.com";
        int userId = Host.server().addAccount(email, "secret-pass", nick);
        ApiAccessKey key = ApiAuth.authAccount(email, "secret-pass");
        Preferences.setAccountId(Host.app(), key.viewUserId);
        Preferences.setApiKeyForAccount(Host.app(), key.accessKey);
        return userId;
    }

    /**
     * The host's part for web screens: on a device the WebView provider lets the app call
     * CookieSyncManager.getInstance() without createInstance(); Robolectric's shadow needs the call.
     */
    static void webViewHost() {
        android.webkit.CookieSyncManager.createInstance(Host.app());
    }

    /** The URL the first WebView on the screen last loaded, or null. */
    static String loadedUrl(Activity activity) {
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /** Clicks the row or button that shows the text, as a finger would. */
    static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + Host.describe(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
