package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.view.buttons.TalkJoinImageButton;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class J29TalkRoomTest {
    @Test
    public void joinAndPostComment() throws Exception {
        System.setProperty("stubserver.log", "true");
        StubServer s = Host.server();
        int owner = s.addUser("owner29");
        long talk = s.addTalk(owner, "部屋29", "話そう");
        s.addTalkComment(talk, owner, "はじめまして29");
        TalkJobs.signIn("guest29");
        Host host = new Host();
        host.launchMain();
        host.settle(1500);
        java.lang.reflect.Field f = jp.lanmezo.android.prcm.PrcmApplication.class.getDeclaredField("isDebuggable"); f.setAccessible(true); f.set(null, true);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        host.launch(TalkJobs.link("talk_content?talk_id=" + talk));
        // A first visit shows the talk's summary first.
        TalkJobs.click(host.runUntil(() -> Host.describe(host.current()).contains("トークを見る"), 10000), "トークを見る");
        Activity room = host.runUntil(() -> Host.describe(host.current()).contains("はじめまして29"), 10000);
        System.out.println(Host.describe(room));
        // Not a member yet: the input opens the join dialog.
        room.findViewById(R.id.talk_comment_post_layout).performClick();
        Activity join = host.settle(1000);
        System.out.println(Host.describe(join));
        TalkJobs.views(join.getWindow().getDecorView(), TalkJoinImageButton.class, new java.util.ArrayList<>()).get(0).performClick();
        host.settle(2000);
        System.out.println(Host.describe(host.current()));
        // An empty comment is refused with the app's message.
        room.findViewById(R.id.talk_comment_post_btn).performClick();
        host.settle(500);
        System.out.println("DIALOG " + TalkJobs.dialog());
        ((EditText) room.findViewById(R.id.talk_comment_text)).setText("よろしく29");
        room.findViewById(R.id.talk_comment_post_btn).performClick();
        host.settle(2000);
        System.out.println(Host.describe(host.current()));
    }
}
