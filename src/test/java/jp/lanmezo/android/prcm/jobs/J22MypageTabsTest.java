package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;

@RunWith(RobolectricTestRunner.class)
public class J22MypageTabsTest {
    @Test
    public void mypageShowsCollectionPostsAndTalks() throws Exception {
        SocialHost s = new SocialHost().signedIn("rena");
        int album = s.server.addAlbum(s.me, "trip album");
        s.server.addPicture(s.me, album, null, "beach");
        s.server.addTalk(s.me, "rena's talk room", "talk about trips");
        s.mypage();
        assertEquals("MypageActivity", s.host.current().getClass().getSimpleName());
        s.until("全 1リスト");
        s.click(R.id.tab3_post);
        s.click("アルバム", true);
        s.until("trip album");
        s.click(R.id.tab3_talk);
        System.out.println(s.screen());
        s.until("rena's talk room");
    }
}
