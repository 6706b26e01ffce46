/*
 * Covers a talk's detail screen, with each talk seeded on the stub server and opened by deep link.
 * A visitor joins from the detail screen and later leaves from its menu, and both are checked
 * through My page's talk tab via myPageTalks. The owner moves a member to the blocked list and
 * back. A detail screen rebuilt from a saved state without its talk must load the talk again.
 * Screens reached a second time are told apart from earlier ones of the same class by comparing
 * the current activity with the old reference.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.MypageActivity;
import jp.lanmezo.android.prcm.activity.TalkDetailActivity;
import jp.lanmezo.android.prcm.activity.TalkMemberBlockedListActivity;
import jp.lanmezo.android.prcm.activity.TalkMemberListActivity;
import jp.lanmezo.android.prcm.activity.TalkMenuActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.view.buttons.TalkJoinImageButton;
import jp.lanmezo.android.prcm.view.buttons.TalkMenuTitlebarIconView;
import stubserver.StubServer;

/** J31: a talk's detail screen: join and leave from its menu; the owner blocks and unblocks a member. */
@RunWith(RobolectricTestRunner.class)
public class J31TalkDetailMembersTest {
    @Test
    public void joinThenLeave() throws Exception {
        StubServer s = Host.server();
        int owner = s.addUser("owner31");
        long talk = s.addTalk(owner, "集会所31", "だれでもどうぞ");
        TalkJobs.signIn("visitor31");
        // My page's first-visit tooltip was seen before.
        Preferences.setShownTutorialProfilefTooltip(Host.app(), true);
        Host host = new Host();
        host.launchMain();
        host.settle(1500);

        host.launch(TalkJobs.link("talk_detail?talk_id=" + talk));
        Activity detail = host.runUntil(() -> Host.describe(host.current()).contains("だれでもどうぞ"), 10000);
        // The join button is the first TalkJoinImageButton on the detail screen. Joining adds the
        // visitor's name to the screen, which the next wait looks for.
        TalkJobs.views(detail.getWindow().getDecorView(), TalkJoinImageButton.class, new ArrayList<>()).get(0).performClick();
        host.runUntil(() -> Host.describe(detail).contains("visitor31"), 5000);
        assertTrue(myPageTalks(host, detail).contains("集会所31"));

        // myPageTalks leaves My page in front, so the detail screen is reopened by deep link
        // before its menu is used.
        host.launch(TalkJobs.link("talk_detail?talk_id=" + talk));
        // The wait needs a detail screen other than the first one, with its menu icon present.
        Activity joined = host.runUntil(() -> host.current() instanceof TalkDetailActivity && host.current() != detail
                && !TalkJobs.views(host.current().getWindow().getDecorView(), TalkMenuTitlebarIconView.class, new ArrayList<>()).isEmpty(), 10000);
        TalkJobs.views(joined.getWindow().getDecorView(), TalkMenuTitlebarIconView.class, new ArrayList<>()).get(0).performClick();
        Activity menu = host.runUntil(() -> host.current() instanceof TalkMenuActivity, 5000);
        TalkJobs.click(menu, "トークを退室する");
        host.settle(300);
        assertTrue(TalkJobs.dialog().contains("本当にこのトークを退室しますか"));
        TalkJobs.ok();
        // Time is given for leaving to reach the server before My page is checked for the talk's
        // absence.
        host.settle(1500);
        assertFalse(myPageTalks(host, joined).contains("集会所31"));
    }

    /** A detail screen recreated (a rotation) before its talk came saved no detail: it loads the talk again. */
    @Test
    public void recreatedBeforeLoad() throws Exception {
        StubServer s = Host.server();
        long talk = s.addTalk(s.addUser("owner31c"), "広場31", "回転しても見える");
        TalkJobs.signIn("visitor31c");
        Host host = new Host();
        host.launchMain();
        host.settle(1500);

        Bundle saved = new Bundle();
        // A null detail under the saved key stands for a state saved before the talk arrived; only
        // the talk id travels in the intent.
        saved.putParcelable(TalkDetailActivity.INTENT_EXTRA_TALK_DETAIL, null);
        Intent intent = new Intent(Host.app(), TalkDetailActivity.class)
                .putExtra(TalkDetailActivity.INTENT_EXTRA_TALK_ID, talk);
        // setup(saved) passes the bundle in as saved state, so the description can appear only if
        // the screen fetches the talk by its id.
        Activity detail = Robolectric.buildActivity(TalkDetailActivity.class, intent).setup(saved).get();
        host.runUntil(() -> Host.describe(detail).contains("回転しても見える"), 10000);
    }

    /** What My page's talk tab shows, opened from the footer of the given screen. */
    private static String myPageTalks(Host host, Activity from) {
        from.findViewById(R.id.footer_navigation_mypage_btn_image).performClick();
        Activity mypage = host.runUntil(() -> host.current() instanceof MypageActivity, 5000);
        host.settle(500);
        // tab3_talk switches to the talk tab, and the settle gives its list time to load before
        // the screen is described.
        mypage.findViewById(R.id.tab3_talk).performClick();
        host.settle(1500);
        return Host.describe(mypage);
    }

    @Test
    public void ownerBlocksAndUnblocks() throws Exception {
        StubServer s = Host.server();
        int member = s.addUser("member31");
        // Here the signed-in user owns the talk, so its menu offers member management. The member
        // joins through the server, not through the app.
        int owner = TalkJobs.signIn("owner31b");
        long talk = s.addTalk(owner, "管理31", "メンバー管理の部屋");
        s.joinTalk(talk, member);
        Host host = new Host();
        host.launchMain();
        host.settle(1500);

        host.launch(TalkJobs.link("talk_detail?talk_id=" + talk));
        Activity detail = host.runUntil(() -> host.current() instanceof TalkDetailActivity
                && !TalkJobs.views(host.current().getWindow().getDecorView(), TalkMenuTitlebarIconView.class, new ArrayList<>()).isEmpty(), 10000);
        TalkJobs.views(detail.getWindow().getDecorView(), TalkMenuTitlebarIconView.class, new ArrayList<>()).get(0).performClick();
        Activity menu = host.runUntil(() -> host.current() instanceof TalkMenuActivity, 5000);
        TalkJobs.click(menu, "メンバー管理");
        Activity members = host.runUntil(() -> host.current() instanceof TalkMemberListActivity && Host.describe(host.current()).contains("member31"), 5000);
        // The block button in member31's row removes that member once the dialog is confirmed.
        TalkJobs.inRow(members, "member31", R.id.imageViewBlockBtn).performClick();
        host.settle(300);
        assertTrue(TalkJobs.dialog().contains("member31さんをトークメンバーから外します"));
        TalkJobs.ok();
        // The name must leave the member list before the blocked list is opened.
        host.runUntil(() -> !Host.describe(members).contains("member31"), 5000);
        TalkJobs.click(members, "外したユーザーリスト");
        Activity blocked = host.runUntil(() -> host.current() instanceof TalkMemberBlockedListActivity && Host.describe(host.current()).contains("member31"), 5000);
        TalkJobs.inRow(blocked, "member31", R.id.imageViewUnBlockBtn).performClick();
        host.settle(300);
        assertTrue(TalkJobs.dialog().contains("member31さんをトークメンバーに戻します"));
        TalkJobs.ok();
        host.runUntil(() -> !Host.describe(blocked).contains("member31"), 5000);
        // Back among the members.
        TalkJobs.click(menu, "メンバー管理");
        // A new member list, not the one shown before the block, must list the member again.
        host.runUntil(() -> host.current() instanceof TalkMemberListActivity && host.current() != members
                && Host.describe(host.current()).contains("member31"), 5000);
    }
}
