package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.host.Host;

@RunWith(RobolectricTestRunner.class)
public class J19UserProfileFollowTest {
    @Test
    public void followFromProfile() throws Exception {
        SocialHost s = new SocialHost().signedIn("mika");
        int other = s.server.addUser("haruto");
        s.server.addPicture(other, "sky", "blue sky");
        s.open("prepics://prepics.com/profile?view_user_id=" + other);
        System.out.println(s.screen());
        s.until("haruto");
        System.out.println(s.screen());
    }
}
