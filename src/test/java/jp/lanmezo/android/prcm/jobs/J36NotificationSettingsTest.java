/*
 * Drives the notification settings screen from the settings menu and checks what its apply button
 * stores on the stub backend. The push settings and the news settings are two separate sets, read
 * back with the flag false or true. The test toggles one row in each set, applies, and checks both
 * sets on the server and the local sound preference. It then reopens the screen and checks that
 * the channel row sends the system's channel-settings intent out of the app.
 */
package jp.lanmezo.android.prcm.jobs;

import static jp.lanmezo.android.prcm.jobs.NoticeJobs.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.NotificationSettingsActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/** J36: the settings menu's "通知設定" screen loads the push and news settings, and its apply button stores the changes. */
@RunWith(RobolectricTestRunner.class)
public class J36NotificationSettingsTest {
    @Test
    public void togglesAreStoredByTheBackend() throws Exception {
        StubServer server = Host.server();
        int me = NoticeJobs.signIn("アオイ");
        Host host = new Host();
        // Opens the settings menu directly from the launcher's intent rather than navigating there
        // through the tabs.
        Activity menu = host.launch(new PrcmActivityLauncher(Host.app()).showSettingsMenuActivityIntent(null));
        click(menu.getWindow().getDecorView(), "通知設定");
        // The news box being checked is the sign that the settings have loaded; before that the
        // toggles below would act on defaults.
        Activity settings = host.runUntil(() -> host.current() instanceof NotificationSettingsActivityV2
                && ((CheckBox) host.current().findViewById(R.id.notification_news_check)).isChecked(), 10000);
        CheckBox like = settings.findViewById(R.id.notification_like_check);
        // Like starts on, so a single tap on its row turns it off.
        assertTrue(like.isChecked());

        // A row's tap toggles its box; apply sends both setting sets and closes the screen.
        ((View) like.getParent()).performClick();
        ((View) settings.findViewById(R.id.notification_news_comment_check).getParent()).performClick();
        // The apply bar is visible after the two toggles.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.apply_btn_layout).getVisibility());
        settings.findViewById(R.id.apply_btn).performClick();
        // Waits for the screen to close after apply.
        host.runUntil(settings::isFinishing, 10000);
        // The flag false reads the push set and true the news set, whose keys are checked below.
        Map<String, Boolean> push = server.notificationSettings(me, false);
        assertEquals(false, push.get("liked"));
        // Commented was not toggled, so it stays true.
        assertEquals(true, push.get("commented"));
        // The news set is waited for on its own before the full comparison, since its update can
        // reach the backend after the screen closes.
        host.runUntil(() -> Boolean.FALSE.equals(server.notificationSettings(me, true).get("comment_reply")), 10000);
        // Of the three news settings only comment_reply changed; daily and good_or_bad keep their
        // true values.
        assertEquals(Map.of("daily", true, "comment_reply", false, "good_or_bad", true), server.notificationSettings(me, true));
        // Sound is kept in local preferences rather than on the backend, and the checkbox must
        // match it.
        assertEquals(((CheckBox) settings.findViewById(R.id.sound_setting_check)).isChecked(),
                Preferences.getUseNotificationSound(Host.app()));

        // Sound and vibration are the channel's settings on Android 8+: the row opens the system's page.
        host.launch(new PrcmActivityLauncher(Host.app()).showNotificationSettingsActivityIntent());
        // Waits on the newly launched screen's news box again, so the rows have loaded before the
        // channel row is tapped.
        host.runUntil(() -> ((CheckBox) host.current().findViewById(R.id.notification_news_check)).isChecked(), 10000);
        ((View) host.current().findViewById(R.id.notification_channel_setting).getParent()).performClick();
        host.settle(200);
        // host.outside records the intents sent out of the app; the last one must carry the
        // channel-settings action.
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, host.outside.get(host.outside.size() - 1).getAction());
    }
}
