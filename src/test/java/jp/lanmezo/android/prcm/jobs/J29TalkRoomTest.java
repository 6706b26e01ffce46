package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.view.buttons.TalkJoinImageButton;
import stubserver.StubServer;

/** J29: a talk room from its deep link: read, join, an empty comment refused, post, reply, report, delete. */
@RunWith(RobolectricTestRunner.class)
public class J29TalkRoomTest {
    @Test
    public void talkRoom() throws Exception {
        StubServer s = Host.server();
        int owner = s.addUser("owner29");
        long talk = s.addTalk(owner, "部屋29", "話そう");
        s.addTalkComment(talk, owner, "はじめまして29");
        TalkJobs.signIn("guest29");
        Host host = new Host();
        host.launchMain();
        host.settle(1500);
        host.launch(TalkJobs.link("talk_content?talk_id=" + talk));
        // A first visit shows the talk's summary first.
        TalkJobs.click(host.runUntil(() -> Host.describe(host.current()).contains("トークを見る"), 10000), "トークを見る");
        Activity room = host.runUntil(() -> Host.describe(host.current()).contains("はじめまして29"), 10000);

        // Not a member yet: the input opens the join dialog, whose button joins.
        room.findViewById(R.id.talk_comment_post_layout).performClick();
        Activity join = host.settle(500);
        TalkJobs.views(join.getWindow().getDecorView(), TalkJoinImageButton.class, new ArrayList<>()).get(0).performClick();
        host.runUntil(() -> host.current() == room, 5000);
        host.settle(500);

        // An empty comment is refused with the app's message.
        room.findViewById(R.id.talk_comment_post_btn).performClick();
        host.settle(300);
        assertTrue(TalkJobs.dialog().contains("コメントが入力されていません"));
        TalkJobs.ok();

        // Report the owner's comment.
        TalkJobs.inRow(room, "はじめまして29", R.id.comment_menu_btn).performClick();
        host.settle(300);
        assertTrue(TalkJobs.dialog().contains("このコメントを通報しますか"));
        TalkJobs.ok();
        host.settle(1000);

        // A reply to it, then a plain comment.
        TalkJobs.inRow(room, "はじめまして29", R.id.comment_reply_btn).performClick();
        host.settle(300);
        ((EditText) room.findViewById(R.id.talk_comment_text)).setText("お返事29");
        room.findViewById(R.id.talk_comment_post_btn).performClick();
        host.runUntil(() -> Host.describe(room).contains("MaterialTextView: お返事29"), 5000);
        ((EditText) room.findViewById(R.id.talk_comment_text)).setText("よろしく29");
        room.findViewById(R.id.talk_comment_post_btn).performClick();
        host.runUntil(() -> Host.describe(room).contains("MaterialTextView: よろしく29"), 5000);

        // Delete one's own comment.
        TalkJobs.inRow(room, "よろしく29", R.id.comment_menu_btn).performClick();
        host.settle(300);
        assertTrue(TalkJobs.dialog().contains("このコメントを削除しますか"));
        TalkJobs.ok();
        host.runUntil(() -> !Host.describe(room).contains("MaterialTextView: よろしく29"), 5000);

        // After a reload (a new visit), the room shows what was posted.
        host.launch(TalkJobs.link("talk_content?talk_id=" + talk));
        Activity again = host.runUntil(() -> Host.describe(host.current()).contains("お返事29"), 10000);
        assertFalse(Host.describe(again).contains("よろしく29"));
    }
}
