package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J26PictureLikesListTest {
    @Test
    public void likersOfAPictureAreListed() throws Exception {
        SocialHost s = new SocialHost().signedIn("kaho");
        int poster = s.server.addUser("daiki");
        long gazo = s.server.addPicture(poster, "sunset", "orange sky");
        s.server.like(s.server.addUser("likerone"), gazo);
        s.server.like(s.server.addUser("likertwo"), gazo);
        s.open("prepics://prepics.com/pic-detail?gazo_id=" + gazo);
        s.until("sunset");
        System.out.println(s.screen());
        s.click("もっと見る");
        s.until("likerone");
        s.until("likertwo");
        assertEquals("LikeListActivity", s.host.current().getClass().getSimpleName());
    }
}
