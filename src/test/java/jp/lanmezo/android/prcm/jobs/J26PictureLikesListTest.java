/*
 * Has three other users like one picture, then opens its likers list through the "もっと見る" link. The
 * test checks that each liker is listed once, with the newest first.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen: every row of the list is laid out
public class J26PictureLikesListTest {
    @Test
    public void likersOfAPictureAreListed() throws Exception {
        SocialHost s = new SocialHost().signedIn("kaho");
        int poster = s.server.addUser("daiki");
        long gazo = s.server.addPicture(poster, "sunset", "orange sky");
        s.server.like(s.server.addUser("likerone"), gazo);
        s.server.like(s.server.addUser("likertwo"), gazo);
        s.server.like(s.server.addUser("likerthree"), gazo);
        s.open("prepics://prepics.com/pic-detail?gazo_id=" + gazo);
        s.until("sunset");
        s.click("もっと見る");
        s.until("likerone");
        s.until("likertwo");
        s.until("likerthree");
        s.host.settle(1000);
        assertEquals("LikeListActivity", s.host.current().getClass().getSimpleName());
        // each liker once, newest first
        String screen = s.screen();
        // Splitting on "liker" gives one more piece than there are matches, so the three names
        // give four pieces, and 4 - 1 = 3.
        assertEquals(3, screen.split("liker").length - 1);
        // The likes were added one, two, three, so three is the newest and must come first.
        assertTrue(screen, screen.indexOf("likerthree") < screen.indexOf("likertwo") && screen.indexOf("likertwo") < screen.indexOf("likerone"));
    }
}
