package jp.lanmezo.android.prcm.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;

/** For the notification job tests (J34-J37): a signed-in account, the posted notifications and where a tap leads. */
final class NoticeJobs {
    private NoticeJobs() {
    }

    /** Adds an account, signs in with the app's own call and keeps the keys and drops the caches as LoginCheckAndLoginActivityV2 does. */
    static int signIn(String nick) throws Exception {
        String email = nick + System.nanoTime() + "@example.com";
        Host.server().addAccount(email, "secret1", nick);
        ApiAccessKey key = ApiAuth.authAccount(email, "secret1");
        Preferences.setAccountEmail(Host.app(), email);
        Preferences.setAccountPassword(Host.app(), "secret1");
        Preferences.setAccountId(Host.app(), key.viewUserId);
        Preferences.setApiKeyForAccount(Host.app(), key.accessKey);
        jp.lanmezo.android.prcm.cache.ApiResultCache.clearAll(); // the login drops what the last user's session cached
        return key.viewUserId;
    }

    static NotificationManager manager() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notifications on the status bar. */
    static List<Notification> posted() {
        return shadowOf(manager()).getAllNotifications();
    }

    static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The activities a tap passes through, outermost first: each trampoline, then the screen. */
    static List<Intent> tapChain(Notification n) {
        List<Intent> chain = new ArrayList<>();
        PendingIntent next = n.contentIntent;
        while (next != null) {
            Intent intent = shadowOf(next).getSavedIntent();
            chain.add(intent);
            next = intent.getParcelableExtra("pending_intent");
        }
        return chain;
    }

    /** The short class names of {@link #tapChain}, joined by " > ". */
    static String tapPath(Notification n) {
        StringBuilder out = new StringBuilder();
        for (Intent i : tapChain(n)) {
            out.append(out.length() == 0 ? "" : " > ").append(i.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        return out.toString();
    }

    /** The first shown view whose text is the given one, or null. */
    static android.view.View withText(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text (or the nearest clickable view holding it), as a user does. */
    static void click(android.view.View root, String text) {
        android.view.View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof android.view.View) {
            v = (android.view.View) v.getParent();
        }
        v.performClick();
    }
}
