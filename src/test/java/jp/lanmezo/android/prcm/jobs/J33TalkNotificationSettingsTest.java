/*
 * Turns off one of a member's two comment notifications for a talk, then checks on a freshly
 * opened settings screen that only that one changed. openSettings reaches the settings through the
 * detail screen and its menu. It takes the previous settings screen so its wait cannot end on the
 * one that is still finishing.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.TalkDetailActivity;
import jp.lanmezo.android.prcm.activity.TalkMenuActivity;
import jp.lanmezo.android.prcm.activity.TalkNotificationSettingsActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.view.buttons.TalkMenuTitlebarIconView;
import stubserver.StubServer;

/** J33: a member turns off comment notifications for one talk from its menu; the setting is kept. */
@RunWith(RobolectricTestRunner.class)
public class J33TalkNotificationSettingsTest {
    @Test
    public void turnOffCommentNotifications() throws Exception {
        StubServer s = Host.server();
        int owner = s.addUser("owner33");
        long talk = s.addTalk(owner, "通知33", "静かな部屋");
        // The signed-in user is joined to the talk on the server, so the app first sees them as a
        // member.
        s.joinTalk(talk, TalkJobs.signIn("member33"));
        Host host = new Host();
        host.launchMain();
        host.settle(1500);

        Activity settings = openSettings(host, talk, null);
        CheckBox comments = settings.findViewById(R.id.notification_comment_check);
        CheckBox replies = settings.findViewById(R.id.notification_comment_res_check);
        // Both boxes start checked, so one click turns comments off, and the replies box serves as
        // the control that must stay on.
        assertTrue(comments.isChecked() && replies.isChecked());
        comments.performClick();
        settings.findViewById(R.id.apply_btn).performClick();
        // The settings screen finishing marks the change as applied before the settings are
        // reopened.
        host.runUntil(settings::isFinishing, 5000);

        Activity again = openSettings(host, talk, settings);
        assertFalse(((CheckBox) again.findViewById(R.id.notification_comment_check)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.notification_comment_res_check)).isChecked());
    }

    /** Talk detail, its menu, "トーク通知設定", once the settings have loaded. */
    private static Activity openSettings(Host host, long talk, Activity before) {
        host.launch(TalkJobs.link("talk_detail?talk_id=" + talk));
        Activity detail = host.runUntil(() -> host.current() instanceof TalkDetailActivity
                && !TalkJobs.views(host.current().getWindow().getDecorView(), TalkMenuTitlebarIconView.class, new ArrayList<>()).isEmpty(), 10000);
        TalkJobs.views(detail.getWindow().getDecorView(), TalkMenuTitlebarIconView.class, new ArrayList<>()).get(0).performClick();
        Activity menu = host.runUntil(() -> host.current() instanceof TalkMenuActivity, 5000);
        TalkJobs.click(menu, "トーク通知設定");
        // before is null on the first call, which no activity equals. The second call passes the
        // old screen, so the wait needs a new one.
        Activity settings = host.runUntil(() -> host.current() instanceof TalkNotificationSettingsActivity && host.current() != before, 5000);
        host.settle(1000);
        return settings;
    }
}
