package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.activity.TalkCategoryTopActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.view.fragment.TalkSearchedListFragment;
import stubserver.StubServer;

/**
 * J28: the talk top (a talk recommended for a searched word, categories with their talks), then a category's tabs; back
 * on the top, a word in its search box opens the search screen on its talk page, which lists the talk.
 */
@RunWith(RobolectricTestRunner.class)
public class J28BrowseTalksTest {
    @Test
    public void browseTalks() throws Exception {
        StubServer s = Host.server();
        int owner = s.addUser("talkowner28");
        s.addTalkCategory("28", "ペット28", "2801:いぬ28");
        long talk = s.addTalk(owner, "犬好き集まれ28", "わんこの話", "いぬ");
        s.setTalkCategories(talk, "いぬ28");
        s.addTalk(owner, "ねこ部28", "にゃんこの話", "ねこ28");
        TalkJobs.signIn("browser28");
        Host host = new Host();
        host.launchMain();
        host.settle(1500);
        // A word the user searched for before: the top recommends talks for it.
        SearchHistoryUtil.saveSearchWord(Host.app(), "ねこ28");

        host.launch(TalkJobs.link("talk_top"));
        Activity top = host.runUntil(() -> Host.describe(host.current()).contains("犬好き集まれ28"), 10000);
        String shown = Host.describe(top);
        assertTrue(shown, shown.contains("ペット28") && shown.contains("ねこ部28"));

        TalkJobs.click(top, "ペット28");
        Activity category = host.runUntil(() -> host.current() instanceof TalkCategoryTopActivity
                && Host.describe(host.current()).contains("わんこの話"), 10000);
        shown = Host.describe(category);
        assertTrue(shown, shown.contains("いぬ28") && shown.contains("犬好き集まれ28") && !shown.contains("ねこ部28"));

        // Signed in with the search's recommend-user view not closed (a fresh account): the search screen makes its
        // pages once the profile comes, and shows the talk page all the same.
        category.onBackPressed();
        host.runUntil(() -> host.current() == top, 10000);
        TextView box = top.findViewById(R.id.titlebar_search_text);
        // A returning user: the grid's first-search coach mark (J43) was seen before.
        jp.lanmezo.android.prcm.preferences.Preferences.setTutorialGridTooltipShown(Host.app(), true);
        box.setText("犬好き");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Activity search = host.runUntil(() -> host.current() instanceof SearchPicsScrollActivity
                && talkPage(host.current()) != null && TalkJobs.text(talkPage(host.current()), "犬好き集まれ28") != null, 10000);
        assertEquals(Host.describe(search), SearchPicsScrollActivity.TAB_TALK, ((ViewPager) search.findViewById(R.id.pager)).getCurrentItem());
    }

    /** A category screen recreated (a rotation) before its category came saved no result: it asks again and shows its tabs. */
    @Test
    public void categoryRecreatedWhileLoading() throws Exception {
        Host.server().addTalkCategory("281", "ペット281", "28101:いぬ281");
        TalkJobs.signIn("browser281");
        Host host = new Host();
        host.launchMain();
        host.settle(1500);

        Bundle saved = new Bundle();
        saved.putInt("talk_category_id", 281);
        saved.putParcelable("talk_category_result", null);
        Intent intent = new Intent(Host.app(), TalkCategoryTopActivity.class)
                .putExtra(TalkCategoryTopActivity.INTENT_EXTRA_TALK_CATEGORY_ID, 281);
        Activity category = Robolectric.buildActivity(TalkCategoryTopActivity.class, intent).setup(saved).get();
        host.runUntil(() -> Host.describe(category).contains("いぬ281"), 10000);
    }

    /** The talk page's view on the search screen, or null before it is made. */
    private static android.view.View talkPage(Activity search) {
        for (Fragment f : ((FragmentActivity) search).getSupportFragmentManager().getFragments()) {
            if (f instanceof TalkSearchedListFragment && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }
}
