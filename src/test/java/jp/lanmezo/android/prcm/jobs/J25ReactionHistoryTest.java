/*
 * Seeds a like and a comment by the signed-in user on two of another user's pictures. It then
 * opens the like and comment history from My page settings and checks both rows appear.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.view.buttons.SettingsTitlebarIconView;

@RunWith(RobolectricTestRunner.class)
public class J25ReactionHistoryTest {
    @Test
    public void picturesILikedOrCommentedAreListed() throws Exception {
        SocialHost s = new SocialHost().signedIn("hina");
        int poster = s.server.addUser("riku");
        s.server.like(s.me, s.server.addPicture(poster, "my dog", "pochi"));
        s.server.addComment(s.server.addPicture(poster, "my cat", "tama"), s.me, "so cute!");
        s.mypage();
        s.click(SettingsTitlebarIconView.class);
        s.click("いいね・コメント一覧");
        s.until("riku");
        String rows = s.screen();
        // Scrolls the merged list to position 1 and appends the new screen text, so a row first
        // off screen is still checked.
        s.scroll("MergeRecyclerAdapter", 1);
        rows += s.screen();
        assertTrue(rows, rows.contains("rikuさんのmy catにコメントしました。"));
        assertTrue(rows, rows.contains("rikuさんのmy dogにいいねしました。"));
    }
}
