package jp.lanmezo.android.prcm.jobs;

import android.content.Intent;
import android.net.Uri;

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
}
