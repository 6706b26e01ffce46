/*
 * Checks how news articles open in the web-view news screens. In the first test, a pushed news
 * title and URL stored in preferences make the information menu's news row open
 * WebNewsDetailActivity on that URL with tracking parameters appended. The same screen launched as
 * from a push goes back to WebNewsTopActivity. In the second test, a picture in the album set as
 * the news album, opened through a pic-detail link, lands on its article page instead of the
 * picture screen.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.activity.InformationMenuActivity;
import jp.lanmezo.android.prcm.activity.WebNewsDetailActivity;
import jp.lanmezo.android.prcm.activity.WebNewsTopActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/**
 * J38: news pushed to the app shows in the information menu and opens its article; an article opened from a push goes back to
 * the news top; a news picture's detail opens its article.
 */
@RunWith(RobolectricTestRunner.class)
public class J38NewsTest {

    @Test
    public void pushedNewsOpensArticleAndBackLeadsToNewsTop() {
        // Sets up the web-view hosting before any web screen is created.
        ContentJobs.webViewHost();
        String article = Host.server().url() + "/news/article/12";
        Preferences.setPushedNewsTitle(Host.app(), "今日のニュース");
        Preferences.setPushedNewsUrl(Host.app(), article);
        Host host = new Host();
        Activity menu = host.launch(new Intent(Host.app(), InformationMenuActivity.class));
        ContentJobs.clickText(menu, "プリキャンニュース");
        Activity detail = host.runUntil(() -> host.current() instanceof WebNewsDetailActivity, 10000);
        // The loaded URL is the stored one with the three utm parameters joined after a "?".
        assertEquals(article + "?utm_source=prcm-android&utm_medium=examplemedia&utm_campaign=webview",
                ContentJobs.loadedUrl(detail));

        // Launched with the third argument true, as a push would open it.
        Activity pushed = host.launch(new PrcmActivityLauncher(Host.app()).showWebNewsDetailActivityIntent("記事", article + "?id=3", true));
        // The URL already has a query here, so the utm parameters follow an "&" instead: "?id=3"
        // becomes "?id=3&utm_source=…".
        assertEquals(article + "?id=3&utm_source=prcm-android&utm_medium=examplemedia&utm_campaign=webview",
                ContentJobs.loadedUrl(pushed));
        pushed.onBackPressed();
        Activity top = host.runUntil(() -> host.current() instanceof WebNewsTopActivity, 10000);
        // The news top loads the server's news path with the same utm parameters.
        assertEquals(Host.server().url() + "/news?utm_source=prcm-android&utm_medium=examplemedia&utm_campaign=webview",
                ContentJobs.loadedUrl(top));
    }

    @Test
    public void newsPictureDetailOpensItsArticle() throws Exception {
        ContentJobs.webViewHost();
        StubServer server = Host.server();
        int editor = server.addUser("編集部");
        int album = server.addAlbum(editor, "プリキャンニュース");
        // Marks this album as the news album, so pictures in it route to an article.
        server.setNewsAlbum(album);
        // The picture's bytes come from J15's png helper for a single colour.
        long gazo = server.addPicture(editor, album, J15UploadPicturesTest.png(0x3366cc), "ニュースの写真");
        Host host = new Host();
        host.launchMain();
        // Lets the main screen finish starting up before the deep link is opened on top of it.
        host.settle(1000);
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/pic-detail?gazo_id=" + gazo)));
        Activity article = host.runUntil(() -> host.current() instanceof WebNewsDetailActivity, 10000);
        String url = ContentJobs.loadedUrl(article);
        // Only the prefix and suffix are checked, because the middle of the article URL depends on
        // the picture.
        assertTrue(url, url.startsWith(server.url() + "/pics/i/") && url.endsWith("?utm_source=prcm-android&utm_medium=examplemedia&utm_campaign=webview"));
    }
}
