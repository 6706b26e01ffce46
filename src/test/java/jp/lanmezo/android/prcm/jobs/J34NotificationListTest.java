/*
 * Checks the notification flow end to end against the stub backend. The first test seeds a follow,
 * a like and a talk comment for the signed-in user, then checks four things in order: the bell
 * badge count, the list the bell opens, a row's tap, and the "read all" dialog. Each step waits on
 * a condition with host.runUntil rather than sleeping, because the badge and list fill in only
 * after backend calls. The second test seeds a recommend notice whose picture is gone, and only
 * checks that the list still renders its row.
 */
package jp.lanmezo.android.prcm.jobs;

import static jp.lanmezo.android.prcm.jobs.NoticeJobs.click;
import static jp.lanmezo.android.prcm.jobs.NoticeJobs.withText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.NotificationListActivityV2;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.activity.TalkContentActivity;
import jp.lanmezo.android.prcm.api.data.NotificationApiResult;
import jp.lanmezo.android.prcm.host.Host;
import stubserver.StubServer;

/** J34: the bell's unread badge, the notification list it opens, a row's tap (read, its screen) and "read all". */
@RunWith(RobolectricTestRunner.class)
public class J34NotificationListTest {
    @Test
    public void bellBadgeListRowTapAndReadAll() throws Exception {
        StubServer server = Host.server();
        // signIn returns the signed-in user's id, who receives every notification seeded below.
        int me = NoticeJobs.signIn("ユイ");
        int friend = server.addUser("ミク");
        long talk = server.addTalk(me, "好きな色", "なんでも");
        // Follow, like, then comment, in that order: these three events are what the badge's 3 and
        // the list's three rows count.
        server.follow(friend, me);
        server.like(friend, server.addPicture(me, "夏の空", "caption"));
        server.addTalkComment(talk, friend, "青！");

        Host host = new Host();
        host.launchMain();
        TabHomeActivity home = (TabHomeActivity) host.runUntil(() -> host.current() instanceof TabHomeActivity, 30000);
        TextView badge = home.findViewById(R.id.titlebar_notification_btn_count);
        // Waits for both visibility and the text "3" before moving on; contentEquals compares the
        // badge's CharSequence without converting it to a String.
        host.runUntil(() -> badge.getVisibility() == View.VISIBLE && "3".contentEquals(badge.getText()), 10000);

        home.findViewById(R.id.titlebar_notification_btn).performClick();
        // Waits for a row's text as well as the activity, so the adapter read below already holds
        // the loaded list.
        Activity list = host.runUntil(() -> host.current() instanceof NotificationListActivityV2
                && withText(host.current().getWindow().getDecorView(), "ミクさんが「好きな色」にコメントしました") != null, 10000);
        android.widget.ListAdapter rows = ((android.widget.ListView) list.findViewById(R.id.listView)).getAdapter();
        assertEquals(3, rows.getCount()); // newest first; the screen shows what fits
        // With newest first, the follow seeded first lands last, at index 2 of the three rows.
        assertEquals("ミクさんがフォローしました", ((NotificationApiResult) rows.getItem(2)).message);

        // A row's tap marks that notification read and opens its talk.
        click(list.getWindow().getDecorView(), "ミクさんが「好きな色」にコメントしました");
        // The unread count drops from 3 to 2, which shows that the tap marked just the tapped
        // notification read.
        host.runUntil(() -> host.current() instanceof TalkContentActivity && server.unreadNotifications(me) == 2, 10000);
        // The default 0 would mean the talk screen got no talk_id extra at all.
        assertEquals(talk, host.current().getIntent().getLongExtra("talk_id", 0));
        // Finishing the talk screen brings the list back, and its window is searched again below.
        host.current().finish();

        // "Read all", confirmed in its dialog, marks the rest read; the badge goes away.
        click(list.getWindow().getDecorView(), "すべて既読にする");
        // The confirmation's OK button is found by its text in the most recent dialog's view tree.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        host.runUntil(() -> server.unreadNotifications(me) == 0, 10000);
        // The backend count is checked first and the badge second, so a failure shows whether the
        // server or the UI lagged.
        host.runUntil(() -> badge.getVisibility() != View.VISIBLE, 10000);
    }

    @Test
    public void recommendWhosePictureIsGoneIsStillListed() throws Exception {
        StubServer server = Host.server();
        int me = NoticeJobs.signIn("リナ");
        // The empty last argument seeds the notice without a picture; the wait at the end of this
        // test is its only assertion and times out if the row never appears.
        server.addNotice(me, "collection_recommend", "おすすめの画像があります", ""); // its picture is gone: "picture": null

        Host host = new Host();
        host.launchMain();
        TabHomeActivity home = (TabHomeActivity) host.runUntil(() -> host.current() instanceof TabHomeActivity, 30000);
        home.findViewById(R.id.titlebar_notification_btn).performClick();
        host.runUntil(() -> host.current() instanceof NotificationListActivityV2
                && withText(host.current().getWindow().getDecorView(), "おすすめの画像があります") != null, 10000);
    }
}
