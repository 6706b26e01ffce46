package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.view.fragment.HomeFiveAdView;
import stubserver.StubServer;

/**
 * J46: the backend's movie-ad setting fixes the home Five video slot above the keyword list; the
 * Five stand-in loads no ad, so the slot stays in its no-ad state and the home screen runs on.
 */
@RunWith(RobolectricTestRunner.class)
public class J46AdsTest {

    @Test
    public void backendFixedMovieAdSlotShowsNoAdOnHome() throws Exception {
        StubServer server = Host.server();
        ContentJobs.loggedIn("ads");
        server.setMovieAdFix(true);
        Host host = new Host();
        Activity home;
        try {
            host.launchMain();
            home = host.runUntil(() -> host.current() instanceof TabHomeActivity
                    && host.current().findViewById(R.id.home_movie_ad) != null, 30000);
        } finally {
            server.setMovieAdFix(false);
        }
        View slot = home.findViewById(R.id.home_movie_ad);
        assertEquals(HomeFiveAdView.class, slot.getClass());
        // No ad came: the slot empties itself (spinner and ad view removed) and the home screen stays.
        host.runUntil(() -> ((android.view.ViewGroup) slot).getChildCount() == 0, 10000);
        assertEquals(home, host.current());
    }
}
