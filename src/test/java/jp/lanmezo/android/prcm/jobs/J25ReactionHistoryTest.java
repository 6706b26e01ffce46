package jp.lanmezo.android.prcm.jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.view.buttons.SettingsTitlebarIconView;

@RunWith(RobolectricTestRunner.class)
public class J25ReactionHistoryTest {
    @Test
    public void likesAndCommentsReceivedAreListed() throws Exception {
        SocialHost s = new SocialHost().signedIn("hina");
        long gazo = s.server.addPicture(s.me, "my dog", "pochi");
        int fan = s.server.addUser("riku");
        s.server.like(fan, gazo);
        s.server.addComment(gazo, fan, "so cute!");
        s.mypage();
        s.click(SettingsTitlebarIconView.class);
        s.click("いいね・コメント一覧");
        System.out.println(s.screen());
        s.until("riku");
        s.until("so cute!");
    }
}
