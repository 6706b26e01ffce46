/*
 * Starts the app's main entry against the stub server with nothing stored yet and inspects the
 * session it ends with.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/** J1: a fresh install gets an anonymous key at the splash, checks it, and comes back to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class J1AnonymousSessionTest {
    @Test
    public void freshInstallGetsAnonymousKeyAndReturnsHome() {
        StubServer server = Host.server();
        Host host = new Host();
        host.launchMain();
        // Both conditions must hold together, within 20000 ms, because the home screen can appear
        // before the key is stored.
        host.runUntil(() -> host.current() instanceof TabHomeActivity
                && !TextUtils.isEmpty(Preferences.getApiKeyForViewUser(Host.app())), 20000);

        int viewUserId = Preferences.getViewUserId(Host.app());
        // The stored view user id must be the one the stub server gave to this install's UUID.
        assertEquals(server.viewUserIdForGuid(Preferences.getUuid(Host.app())), viewUserId);
        // An anonymous session has no auth API key.
        assertFalse(Preferences.hasAuthApiKey(Host.app()));
        assertTrue(host.current() instanceof TabHomeActivity);
    }
}
