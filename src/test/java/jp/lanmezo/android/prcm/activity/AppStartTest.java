package jp.lanmezo.android.prcm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.view.HomeListRowSearchView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;
import stubserver.Main;

/**
 * The program's start: a fresh install gets an anonymous key from the backend, then shows the home
 * feed: one row per popular word, each with the backend's pictures for that word, and the carousel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen: the list lays out rows below the carousel and topic header
public class AppStartTest {
    @BeforeClass
    public static void backend() throws Exception {
        Main.sample(Host.server());
        Host.server().addCarousel(0, "banner", "j8", "prepics://prepics.com/web_browser?url=https://example.com/j8");
    }

    @Test
    public void freshInstallGetsAKeyAndShowsTheHomeFeed() {
        Host host = new Host();
        host.launchMain();
        Activity home = host.settle(3000);
        System.out.println(Host.describe(home));
        assertEquals(TabHomeActivity.class, home.getClass());

        List<HomeListRowSearchView> rows = new ArrayList<>();
        find(home.getWindow().getDecorView(), HomeListRowSearchView.class, rows);
        assertFalse("no keyword rows", rows.isEmpty());
        HomeListRowSearchView row = rows.get(0);
        assertTrue(row.getWord(), Arrays.asList("空", "夕焼け", "ねこ", "動物", "海").contains(row.getWord()));
        List<GridPictureView> cells = new ArrayList<>();
        find(row, GridPictureView.class, cells);
        int shown = 0;
        for (GridPictureView cell : cells) {
            if (cell.getVisibility() == View.VISIBLE && cell.getImageView().getDrawable() instanceof BitmapDrawable) {
                shown++;
            }
        }
        assertTrue("no pictures in the row for " + row.getWord(), shown > 0);

        // The carousel's banner, once its picture is in, opens its app link's web page in the browser.
        View banner = host.runUntil(() -> home.findViewById(jp.lanmezo.android.prcm.R.id.banner_image) != null
                && home.findViewById(jp.lanmezo.android.prcm.R.id.banner_image).hasOnClickListeners(), 10000)
                .findViewById(jp.lanmezo.android.prcm.R.id.banner_image);
        banner.performClick();
        host.settle(300);
        assertEquals(android.net.Uri.parse("https://example.com/j8"), host.outside.get(host.outside.size() - 1).getData());
    }

    private static <T extends View> void find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
