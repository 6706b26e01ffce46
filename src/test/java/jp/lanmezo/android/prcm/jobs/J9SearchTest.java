package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.activity.SearchActivity;
import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.view.fragment.SearchInputView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;
import stubserver.StubServer;

/**
 * J9: a word typed in the home search box opens the image grid with the backend's pictures for it; a word searched
 * from the search screen is listed there on coming back (Back), and a tap on it searches it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class J9SearchTest {
    @Test
    public void homeSearchBoxShowsThePicturesForTheWord() {
        StubServer s = Host.server();
        int owner = s.addUser("検索ぬし");
        // A returning user: the grid's first-search tooltip (J43) was seen before.
        jp.lanmezo.android.prcm.preferences.Preferences.setTutorialGridTooltipShown(Host.app(), true);
        Host host = new Host();
        host.launchMain();
        Activity home = host.settle(1500);
        assertEquals(TabHomeActivity.class, home.getClass());
        // Posted after the home screen saved the popular words to the search screen's list: the word is not among them.
        s.addPicture(owner, "うさぎ一", "", "j9うさぎ");
        s.addPicture(owner, "うさぎ二", "", "j9うさぎ");
        s.addPicture(owner, "かめ", "", "j9かめ");
        List<SearchInputView> boxes = new ArrayList<>();
        find(home.getWindow().getDecorView(), SearchInputView.class, boxes);
        List<AutoCompleteTextView> fields = new ArrayList<>();
        find(boxes.get(0), AutoCompleteTextView.class, fields);
        TextView box = fields.get(0);

        // An empty word is refused with a message and nothing opens.
        pressEnter(box);
        host.settle(300);
        assertEquals("検索するキーワードを入力してください", ShadowToast.getTextOfLatestToast());
        assertEquals(TabHomeActivity.class, host.current().getClass());

        box.setText("j9うさぎ");
        pressEnter(box);
        Activity grid = host.runUntil(() -> host.current() instanceof SearchPicsScrollActivity
                && loadedPictures(host.current()) == 2, 30000);
        assertTrue(Host.describe(grid).contains("j9うさぎ"));
        // The search saves the word and the words recommended for it in the background.
        host.runUntil(() -> jp.lanmezo.android.prcm.preferences.Preferences.getAlreadySaveSearchWord(Host.app()), 10000);

        // The footer's search screen searches a word; back on it, the list holds the word (the words recommended for it
        // hold it, saved in the background while the grid shows), and a tap on it searches it again.
        grid.findViewById(jp.lanmezo.android.prcm.R.id.footer_navigation_search_btn_image).performClick();
        Activity search = host.runUntil(() -> host.current() instanceof SearchActivity && row(host.current(), "j9うさぎ") >= 0, 10000);
        TextView field = search.findViewById(jp.lanmezo.android.prcm.R.id.titlebar_text);
        field.setText("j9かめ");
        pressEnter(field);
        Activity kame = host.runUntil(() -> host.current() instanceof SearchPicsScrollActivity && host.current() != grid
                && loadedPictures(host.current()) == 1, 30000);
        host.runUntil(() -> saved("j9かめ"), 10000);
        assertEquals(-1, row(search, "j9かめ"));
        kame.onBackPressed();
        host.runUntil(() -> host.current() == search && row(search, "j9かめ") >= 0, 10000);
        ListView history = search.findViewById(jp.lanmezo.android.prcm.R.id.listview);
        int row = row(search, "j9かめ");
        history.performItemClick(history.getChildAt(row), row, history.getItemIdAtPosition(row));
        host.runUntil(() -> host.current() instanceof SearchPicsScrollActivity && host.current() != grid
                && host.current() != kame && loadedPictures(host.current()) == 1, 30000);
    }

    /** The row of the search screen's word list that shows the word, or -1. */
    private static int row(Activity search, String word) {
        ListView history = search.findViewById(jp.lanmezo.android.prcm.R.id.listview);
        for (int row = 0; row < history.getChildCount(); row++) {
            if (word.equals(((TextView) ((ViewGroup) history.getChildAt(row)).getChildAt(0)).getText().toString())) {
                return row;
            }
        }
        return -1;
    }

    /** Whether the app's search suggestions (the search screen's word list) hold the word. */
    private static boolean saved(String word) {
        try (android.database.Cursor c = Host.app().getContentResolver().query(android.net.Uri.parse(
                "content://jp.lanmezo.android.prcm/search_suggest_query"), null, null, new String[] {word}, null)) {
            return c.getCount() > 0;
        }
    }

    private static void pressEnter(TextView box) {
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static int loadedPictures(Activity activity) {
        List<GridPictureView> cells = new ArrayList<>();
        find(activity.getWindow().getDecorView(), GridPictureView.class, cells);
        int n = 0;
        for (GridPictureView cell : cells) {
            // On screen: the user tab's recommended users (their pictures too) lie beside it, off screen.
            if (cell.isShown() && cell.getGlobalVisibleRect(new android.graphics.Rect()) && cell.getImageView().getDrawable() != null) {
                n++;
            }
        }
        return n;
    }

    static <T extends View> void find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** Offline, a page that the grid's scroll asks for fails once and is not sent again at once; back online, a scroll loads it. */
    @Test
    public void failedPageWaitsForTheNextScroll() throws Exception {
        StubServer s = Host.server();
        int owner = s.addUser("ねこぬし");
        // More pictures than the grid loads ahead, so it stops with pages still to come.
        for (int i = 0; i < 300; i++) {
            s.addPicture(owner, "ねこ" + i, "", "j9ねこ");
        }
        jp.lanmezo.android.prcm.preferences.Preferences.setTutorialGridTooltipShown(Host.app(), true);
        Host host = new Host();
        host.launchMain();
        host.settle(1000);
        host.launch(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("prepics://prepics.com/list?k=j9ねこ")));
        host.runUntil(() -> host.current() instanceof SearchPicsScrollActivity && grid(host.current()) != null
                && grid(host.current()).getResultList().localSize() > 0, 30000);
        host.settle(1000);
        jp.lanmezo.android.prcm.view.fragment.pics.recycle.SearchPicsGridFragment grid = grid(host.current());
        int[] errors = {0};
        int[] loads = {0};
        // The list holds its listeners weakly: this one is kept to the end.
        jp.lanmezo.android.prcm.api.data.list.base.ListResultV2.Listener counter = new jp.lanmezo.android.prcm.api.data.list.base.ListResultV2.Listener() {
            public void onListChanged() { }
            public void onRequestStart() { }
            public void onRequestSuccess(jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface<?> r) { loads[0]++; }
            public void onRequestError(Throwable e) { errors[0]++; }
            public void onRequestFinish() { }
            public void onRequestAuthorizationRequiredError(jp.lanmezo.android.prcm.exception.AuthorizationRequiredException e) { }
        };
        grid.getResultList().addRequestListener(counter);

        // Offline: the app's server is a port nobody listens on.
        String online = System.getProperty("prcm.server");
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("prcm.server", "http://127.0.0.1:" + closedPort);
        grid.getGridView().scrollBy(0, 20);
        long until = System.currentTimeMillis() + 3000;
        host.runUntil(() -> System.currentTimeMillis() > until, 10000);
        System.setProperty("prcm.server", online);
        assertEquals("requests that failed", 1, errors[0]);

        host.settle(500);
        grid.getGridView().scrollBy(0, 20);
        host.runUntil(() -> loads[0] > 0, 10000);
        grid.getResultList().removeRequestListener(counter);
    }

    private static jp.lanmezo.android.prcm.view.fragment.pics.recycle.SearchPicsGridFragment grid(Activity activity) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof jp.lanmezo.android.prcm.view.fragment.pics.recycle.SearchPicsGridFragment && f.getView() != null) {
                return (jp.lanmezo.android.prcm.view.fragment.pics.recycle.SearchPicsGridFragment) f;
            }
        }
        return null;
    }

    /** The home tab lists the search history's words, then the words related to them: a related word already listed as history is not listed again. */
    @Test
    @Config(qualifiers = "h3000dp")
    public void homeListsEachWordOnce() throws Exception {
        StubServer s = Host.server();
        int owner = s.addUser("いぬぬし");
        s.addPicture(owner, "いぬ", "", "j9いぬ", "j9しば");
        s.addPicture(owner, "こいぬ", "", "j9いぬ", "j9ちわわ");
        jp.lanmezo.android.prcm.util.SearchHistoryUtil.replaceHistories(Host.app(), java.util.Arrays.asList(
                new jp.lanmezo.android.prcm.util.SearchHistoryUtil.History("j9いぬ"),
                new jp.lanmezo.android.prcm.util.SearchHistoryUtil.History("j9しば")));
        Host host = new Host();
        host.launchMain();
        Activity home = host.runUntil(() -> host.current() instanceof TabHomeActivity && rows(host.current(), "j9ちわわ") == 1, 30000);
        assertEquals("rows of the history word j9しば", 1, rows(home, "j9しば"));
    }

    /** The home list's rows that show the word. */
    private static int rows(Activity home, String word) {
        List<jp.lanmezo.android.prcm.view.HomeListRowSearchView> rows = new ArrayList<>();
        find(home.getWindow().getDecorView(), jp.lanmezo.android.prcm.view.HomeListRowSearchView.class, rows);
        rows.removeIf(row -> !word.equals(row.getWord()));
        return rows.size();
    }
}
