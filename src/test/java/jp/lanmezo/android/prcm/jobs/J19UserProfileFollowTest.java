package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;

@RunWith(RobolectricTestRunner.class)
public class J19UserProfileFollowTest {
    @Test
    public void followFromProfileShowsInFollowerList() throws Exception {
        SocialHost s = new SocialHost().signedIn("mika");
        int other = s.server.addUser("haruto");
        s.server.addPicture(other, "sky", "blue sky");
        s.open("prepics://prepics.com/profile?view_user_id=" + other);
        s.until("haruto");
        s.click(R.id.user_follow_btn);
        s.click(R.id.footer_navigation_timeline_btn_image);
        s.until("haruto さんが「sky」を投稿しました。");
        s.host.current().finish();
        s.host.settle(500);
        s.click(R.id.follower_count_area);
        s.until("mika");
        assertEquals("UserFollowerActivity", s.host.current().getClass().getSimpleName());
    }
}
