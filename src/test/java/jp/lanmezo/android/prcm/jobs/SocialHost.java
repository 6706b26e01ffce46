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
    final StubServer server = Host.server();
    final Host host = new Host();
    int me;

    /** Seeds an account, stores its keys the way the app's login does, and starts the program. */
    SocialHost signedIn(String nick) throws Exception {
        String email = nick + System.nanoTime() + "@example.com";
        me = server.addAccount(email, "secret1", nick);
        server.setProfile(me, "", "2006-05-01", 1); // accounts register with a birthday
        ApiAccessKey key = ApiAuth.authAccount(email, "secret1");
        Preferences.setAccountEmail(Host.app(), email);
        Preferences.setAccountPassword(Host.app(), "secret1");
        Preferences.setAccountId(Host.app(), key.viewUserId);
        Preferences.setApiKeyForAccount(Host.app(), key.accessKey);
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
        click(text, false);
    }

    /** Clicks the first (or last) view showing the text, or the nearest clickable view holding it. */
    void click(String text, boolean last) {
        java.util.List<View> all = new java.util.ArrayList<>();
        collect(host.current().getWindow().getDecorView(), text, all);
        View v = all.isEmpty() ? null : all.get(last ? all.size() - 1 : 0);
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

    /** Opens My page from the footer and closes its first-visit tooltip. */
    Activity mypage() {
        click(jp.lanmezo.android.prcm.R.id.footer_navigation_mypage_btn_image);
        if (host.current().getClass().getSimpleName().equals("TutorialProfileTooltipActivity")) {
            click(jp.lanmezo.android.prcm.R.id.layout);
        }
        return host.current();
    }

    /** Waits until the newest dialog on screen shows the text; returns that dialog. */
    android.app.Dialog dialog(String text) {
        host.runUntil(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) {
                return false;
            }
            java.util.List<View> found = new java.util.ArrayList<>();
            collectContaining(d.getWindow().getDecorView(), text, found);
            return !found.isEmpty();
        }, 10000);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    private static void collectContaining(View v, String text, java.util.List<View> out) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectContaining(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    /** Scrolls each list on top whose adapter is of the named class to the position, as a user's swipe does. */
    void scroll(String adapterClass, int position) {
        scroll(host.current().getWindow().getDecorView(), adapterClass, position);
        host.settle(500);
    }

    private static void scroll(View v, String adapterClass, int position) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) v;
            if (list.getAdapter() != null && list.getAdapter().getClass().getSimpleName().contains(adapterClass)) {
                list.scrollToPosition(position);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scroll(((ViewGroup) v).getChildAt(i), adapterClass, position);
            }
        }
    }

    /** Clicks the first visible view of the type on the screen on top. */
    void click(Class<? extends View> type) {
        View v = find(host.current().getWindow().getDecorView(), type);
        if (v == null) {
            throw new AssertionError("no " + type.getSimpleName() + " on " + screen());
        }
        v.performClick();
        host.settle(1000);
    }

    private static View find(View v, Class<? extends View> type) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static void collect(View v, String text, java.util.List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString().trim())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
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
