/*
 * The first test puts the stub server into maintenance with a finish time and checks that the
 * maintenance screen shows it. It queues an inquiry from that screen, turns maintenance off and
 * relaunches, then polls the server until the inquiry arrives. The second test makes the server
 * answer with the LINE v2 error, follows that screen's login button to the login form, and signs
 * in to a fresh account that home then accepts.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.LoginCheckAndLoginActivityV2;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.activity.basic.LineV2ErrorActivity;
import jp.lanmezo.android.prcm.activity.basic.MaintenanceActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/** J45: a 503 with a finish time opens the maintenance screen, whose inquiry TabHome sends later; a 412 opens the LINE error screen, whose login gets a new key. */
@RunWith(RobolectricTestRunner.class)
public class J45MaintenanceTest {

    @Test
    public void maintenanceShowsFinishTimeAndQueuedInquiryIsSentAfterwards() throws Exception {
        StubServer server = Host.server();
        ContentJobs.loggedIn("maint");
        Host host = new Host();
        // The nanoTime suffix lets the inquiry be found by its text among others the shared server
        // has stored.
        String text = "画像が見られません " + System.nanoTime();
        server.setMaintenance("2026/12/18 10:00");
        try {
            host.launchMain();
            Activity screen = host.runUntil(() -> host.current() instanceof MaintenanceActivity, 20000);
            assertTrue(Host.describe(screen), Host.describe(screen).contains("2026/12/18 10:00"));
            ((EditText) screen.findViewById(R.id.core_maintenance_inquiry_text)).setText(text);
            screen.findViewById(R.id.core_maintenance_inquiry_send).performClick();
        } finally {
            // Maintenance is cleared in finally, even on failure, so the relaunch below and later
            // tests see a normal server.
            server.setMaintenance(null);
        }
        // The relaunch after maintenance is what sends the queued inquiry, and the poll below
        // waits up to 20 seconds for it to reach the server.
        host.launchMain();
        host.runUntil(() -> server.inquiries().stream().anyMatch(m -> text.equals(m.get("text"))), 20000);
        Map<String, String> sent = server.inquiries().stream().filter(m -> text.equals(m.get("text"))).findFirst().get();
        // The queued inquiry is sent with about set to 12.
        assertEquals("12", sent.get("about"));
    }

    @Test
    public void lineV2ErrorAsksForLoginAgain() throws Exception {
        StubServer server = Host.server();
        ContentJobs.loggedIn("linev2");
        Host host = new Host();
        server.setLineV2Error(true);
        host.launchMain();
        Activity screen = host.runUntil(() -> host.current() instanceof LineV2ErrorActivity, 20000);
        // The login button drops the refused key and shows the login form; the new key is accepted and home shows.
        screen.findViewById(R.id.core_line_v2_error_login).performClick();
        Activity form = host.runUntil(() -> host.current() instanceof LoginCheckAndLoginActivityV2
                && host.current().findViewById(R.id.login) != null, 10000);
        // The error screen must finish and the stored auth key must be gone before the new login.
        assertTrue(screen.isFinishing() && !Preferences.hasAuthApiKey(Host.app()));
        // The id of the account made here is what the stored account id must equal after login.
        int next = server.addAccount("j45@example.com", "pass4545", "J45");
        ((EditText) form.findViewById(R.id.email)).setText("j45@example.com");
        ((EditText) form.findViewById(R.id.password)).setText("pass4545");
        form.findViewById(R.id.login).performClick();
        host.runUntil(() -> Preferences.getAccountId(Host.app()) == next && host.current() instanceof TabHomeActivity, 10000);
        // Home must still be current after two more seconds, so the new key is not refused again.
        assertTrue(host.settle(2000) instanceof TabHomeActivity);
    }
}
