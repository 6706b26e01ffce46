package jp.lanmezo.android.prcm.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;

/** For the talk job tests (J28-J33): a signed-in account, stored as the app's login stores it, and deep links. */
final class TalkJobs {
    private TalkJobs() {
    }

    /** Adds an account, signs in with the app's own call and keeps the keys as LoginCheckAndLoginActivityV2 does. */
    static int signIn(String nick) throws Exception {
        String email = nick + System.nanoTime() + "@example.com";
        Host.server().addAccount(email, "secret1", nick);
        ApiAccessKey key = ApiAuth.authAccount(email, "secret1");
        Preferences.setAccountEmail(Host.app(), email);
        Preferences.setAccountPassword(Host.app(), "secret1");
        Preferences.setAccountId(Host.app(), key.viewUserId);
        Preferences.setApiKeyForAccount(Host.app(), key.accessKey);
        return key.viewUserId;
    }

    static Intent link(String pathAndQuery) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/" + pathAndQuery));
    }

    /** The first shown view whose text is the given one, or null. */
    static TextView text(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text (or the nearest clickable view holding it), as a user's tap does. */
    static void click(Activity activity, String text) {
        View v = text(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + Host.describe(activity));
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The shown views of a type, in layout order. */
    static <T extends View> java.util.List<T> views(View view, Class<T> type, java.util.List<T> out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (type.isInstance(view)) {
                out.add(type.cast(view));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views(((ViewGroup) view).getChildAt(i), type, out);
                }
            }
        }
        return out;
    }

    /** The texts of the newest dialog window, or "" when none is shown. */
    static String dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (TextView t : views(d.getWindow().getDecorView(), TextView.class, new java.util.ArrayList<>())) {
            out.append(t.getText()).append('\n');
        }
        return out.toString();
    }

    /** The view with the id in the row (or block) that shows the text. */
    static View inRow(Activity activity, String text, int id) {
        View v = text(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + Host.describe(activity));
        }
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    /** Presses OK on the newest dialog. */
    static void ok() {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
