package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.activity.TalkCategoryTopActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import stubserver.StubServer;

/** J28: the talk top (a talk recommended for a searched word, categories with their talks), then a category's tabs. */
@RunWith(RobolectricTestRunner.class)
public class J28BrowseTalksTest {
    @Test
    public void browseTalks() throws Exception {
        StubServer s = Host.server();
        int owner = s.addUser("talkowner28");
        s.addTalkCategory("28", "ペット28", "2801:いぬ28");
        long talk = s.addTalk(owner, "犬好き集まれ28", "わんこの話", "いぬ");
        s.setTalkCategories(talk, "いぬ28");
        s.addTalk(owner, "ねこ部28", "にゃんこの話", "ねこ28");
        TalkJobs.signIn("browser28");
        Host host = new Host();
        host.launchMain();
        host.settle(1500);
        // A word the user searched for before: the top recommends talks for it.
        SearchHistoryUtil.saveSearchWord(Host.app(), "ねこ28");

        host.launch(TalkJobs.link("talk_top"));
        Activity top = host.runUntil(() -> Host.describe(host.current()).contains("犬好き集まれ28"), 10000);
        String shown = Host.describe(top);
        assertTrue(shown, shown.contains("ペット28") && shown.contains("ねこ部28"));

        TalkJobs.click(top, "ペット28");
        Activity category = host.runUntil(() -> host.current() instanceof TalkCategoryTopActivity
                && Host.describe(host.current()).contains("わんこの話"), 10000);
        shown = Host.describe(category);
        assertTrue(shown, shown.contains("いぬ28") && shown.contains("犬好き集まれ28") && !shown.contains("ねこ部28"));
    }
}
