package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.TopicsGridActivity;
import jp.lanmezo.android.prcm.host.Host;
import stubserver.StubServer;

/** J10: a topic (deep link topic-list?topic_id=) shows its grid of the backend's pictures for the topic; its banner opens its link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class J10TopicsTest {
    @Test
    public void topicShowsItsPictures() {
        StubServer s = Host.server();
        int owner = s.addUser("お題ぬし");
        s.addPicture(owner, "j10ひまわり", "", "j10夏");
        s.addTopic("910", "j10夏のお題", "j10夏", "prepics://prepics.com/web_browser?url=https://example.com/j10");
        Host host = new Host();
        host.launchMain(); // the program's start gets the install its key
        host.settle(1000);
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/topic-list?topic_id=910")));
        Activity topics = host.runUntil(() -> host.current() instanceof TopicsGridActivity
                && Host.describe(host.current()).contains("j10夏のお題")
                && Host.describe(host.current()).contains("SimpleDraweeView: (picture)"), 15000);
        // The topic's banner opens its link in the browser.
        topics.findViewById(R.id.banner).performClick();
        host.settle(300);
        assertEquals(Uri.parse("https://example.com/j10"), host.outside.get(host.outside.size() - 1).getData());

        // A rotation (or any recreation) saves the screen and builds it again from that state.
        Bundle state = new Bundle();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(topics, state);
        Activity again = Robolectric.buildActivity(TopicsGridActivity.class, topics.getIntent()).setup(state).get();
        // The restored grid is shown again with the topic's pictures, not a blank page.
        host.settle(1000);
        assertTrue(Host.describe(again), Host.describe(again).contains("SimpleDraweeView: (picture)"));
    }
}
