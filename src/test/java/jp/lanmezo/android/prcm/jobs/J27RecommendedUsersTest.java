package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;

@RunWith(RobolectricTestRunner.class)
public class J27RecommendedUsersTest {
    @Test
    public void firstFollowOffersRecommendedUsers() throws Exception {
        SocialHost s = new SocialHost().signedIn("mei");
        int other = s.server.addUser("sota");
        int popular = s.server.addUser("popstar");
        s.server.addPicture(popular, "stage", "live");
        s.server.follow(other, popular);
        // recommendations come from the newest search word, stored as a search or the login's history merge stores it
        SearchHistoryUtil.saveSearchWord(Host.app(), "popstar");
        s.open("prepics://prepics.com/profile?view_user_id=" + other);
        s.until("sota");
        s.click(R.id.profile_action_btn);
        System.out.println(s.screen());
        s.until("popstar");
        assertEquals("RecommendUserListModalActivity", s.host.current().getClass().getSimpleName());
    }
}
