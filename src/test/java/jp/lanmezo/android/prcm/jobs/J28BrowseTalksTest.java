package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.host.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class J28BrowseTalksTest {
    @Test
    public void browseTalks() throws Exception {
        System.setProperty("stubserver.log", "true");
        StubServer s = Host.server();
        int owner = s.addUser("talkowner");
        s.addTalkCategory("28", "ペット28", "2801:いぬ28");
        long talk = s.addTalk(owner, "犬好き集まれ28", "わんこの話", "いぬ");
        s.setTalkCategories(talk, "28", "2801");
        TalkJobs.signIn("browser28");
        Host host = new Host();
        host.launchMain();
        host.settle(1500);
        java.lang.reflect.Field f = jp.lanmezo.android.prcm.PrcmApplication.class.getDeclaredField("isDebuggable"); f.setAccessible(true); f.set(null, true);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        host.launch(TalkJobs.link("talk_top"));
        System.out.println(Host.describe(host.settle(2000)));
        host.launch(TalkJobs.link("home_talk_category?category_id=28"));
        System.out.println(Host.describe(host.settle(2000)));
    }
}
