/*
 * Checks that the footer's Timeline shows pictures from a followed user in two ways. SocialHost
 * signs an account in and exposes the stub server, the host and click/until helpers. The test
 * opens the grid's first ready cell in the swipe viewer, passing the coach mark if it appears. It
 * then closes the viewer and switches to the detail tab, where the posting line must show.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.FavoritePicsFlickActivity;
import jp.lanmezo.android.prcm.activity.FavoriteTimelineActivity;
import jp.lanmezo.android.prcm.activity.TutorialFlickActivity;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;

/** J13: the footer's Timeline shows a followed user's pictures in its grid and its detail rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class J13TimelineTest {
    @Test
    public void followedUsersPicturesShowInGridAndDetail() throws Exception {
        SocialHost s = new SocialHost().signedIn("j13mio");
        int other = s.server.addUser("j13ren");
        s.server.addPicture(other, "j13sea", "blue sea");
        // Following the other user is what makes their picture appear in this account's timeline.
        s.server.follow(s.me, other);

        s.click(R.id.footer_navigation_timeline_btn_image);
        Activity timeline = s.host.runUntil(() -> s.host.current() instanceof FavoriteTimelineActivity
                && cell(s) != null, 15000);
        cell(s).getImageView().performClick();
        s.host.runUntil(() -> s.host.current() instanceof TutorialFlickActivity
                || s.host.current() instanceof FavoritePicsFlickActivity, 10000);
        // Each tap turns a coach-mark page; the limit of six ends the loop even if the tutorial
        // never closes.
        for (int i = 0; i < 6 && s.host.current() instanceof TutorialFlickActivity; i++) {
            s.click(R.id.layout);
        }
        s.until("j13sea");
        assertEquals(FavoritePicsFlickActivity.class, s.host.current().getClass());
        // Finishing the viewer returns to the timeline screen captured earlier, whose tabs are
        // used next.
        s.host.current().finish();
        s.host.settle(500);

        ((TabLayout) timeline.findViewById(R.id.tabs)).getTabAt(FavoriteTimelineActivity.TAB_DETAIL).view.performClick();
        s.host.settle(1000);
        s.until("j13ren さんが「j13sea」を投稿しました。");
    }

    /**
     * Returns null rather than throwing when no cell is ready, so the wait can poll it. Hidden
     * cells and cells without a picture yet are skipped.
     */
    private static GridPictureView cell(SocialHost s) {
        java.util.List<GridPictureView> cells = new java.util.ArrayList<>();
        J9SearchTest.find(s.host.current().getWindow().getDecorView(), GridPictureView.class, cells);
        cells.removeIf(c -> !c.isShown() || c.getImageView().getDrawable() == null);
        return cells.isEmpty() ? null : cells.get(0);
    }
}
