/*
 * Tests the routing of prepics links through UrlIntentActivity. The first test launches each route
 * from an ordered table in a fresh Host; the proxy activity must finish and start the screen the
 * table names. The second test checks that an encoded search word keeps its "%" and "+". The third
 * test checks that inner-browser loads its url parameter, and that unknown or incomplete routes
 * show a toast and fall back to TabHome.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.lanmezo.android.prcm.activity.TabHomeActivity;
import jp.lanmezo.android.prcm.activity.WebBrowserActivity;
import jp.lanmezo.android.prcm.host.Host;
import stubserver.StubServer;

/** J41: each prepics://prepics.com/<route> the manifest sends to UrlIntentActivity opens its screen; the in-app browser loads its URL. */
@RunWith(RobolectricTestRunner.class)
public class J41DeepLinkTest {

    @Test
    public void everyRouteOpensItsScreen() throws Exception {
        StubServer server = Host.server();
        // Signs in before any link is opened.
        ContentJobs.loggedIn("deeplink");
        int other = server.addUser("someone");
        long gazoId = server.addPicture(other, "pic", "caption", "tag");
        int albumId = server.addAlbum(other, "album");
        long talkId = server.addTalk(other, "talk", "about", "tag");

        // LinkedHashMap keeps the routes in the order listed, so they are checked in that order.
        Map<String, String> routes = new LinkedHashMap<>();
        // The empty key is the bare host with no route.
        routes.put("", "TabHomeActivity");
        routes.put("home", "TabHomeActivity");
        routes.put("new-pics", "TabHomeActivity");
        routes.put("new-comments", "TabHomeActivity");
        routes.put("my-collection", "TabHomeActivity");
        routes.put("list?k=cat", "SearchPicsScrollActivity");
        routes.put("user_list?k=cat", "SearchPicsScrollActivity");
        routes.put("talk_list?k=cat", "SearchPicsScrollActivity");
        routes.put("timeline", "FavoriteTimelineActivity");
        routes.put("timeline-detail", "FavoriteTimelineActivity");
        routes.put("favorite", "FavoriteTimelineActivity");
        routes.put("upload", "ImageGalleryActivity");
        routes.put("upload-gallery", "ImageGalleryActivity");
        routes.put("pic?picture_id=" + gazoId, "PicDetailActivity");
        routes.put("pic-detail?gazo_id=" + gazoId, "PicDetailActivity");
        routes.put("album-detail?sys_id=" + albumId, "AlbumDetailActivity");
        routes.put("profile?view_user_id=" + other, "ProfileActivity");
        routes.put("mypage", "MypageActivity");
        routes.put("my-albums", "MypageActivity");
        routes.put("account", "MypageActivity");
        routes.put("inner-browser", "WebBrowserActivity");
        routes.put("authenticate?code=abc", "WebAuthenticateActivity");
        routes.put("search", "SearchActivity");
        // The sign-in link, with its pid, t and s parameters, is handed to the login form.
        routes.put("sign-in?pid=1&t=2&s=3", "LoginCheckAndLoginActivityV2");
        routes.put("sign-in-line", "LoginCheckAndLoginActivityV2");
        routes.put("link-in-line", "LoginCheckAndLoginActivityV2");
        routes.put("login", "LoginCheckAndLoginActivityV2");
        routes.put("topic-list?topic_id=3", "TopicsGridActivity");
        routes.put("web_info_detail?information_id=5", "WebInformationActivity");
        routes.put("regi_mail", "WebRegisterActivity");
        routes.put("talk_content?talk_id=" + talkId, "TalkContentActivity");
        routes.put("talk_detail?talk_id=" + talkId, "TalkDetailActivity");
        routes.put("talk_top", "TalkTopActivity");
        routes.put("talk_create", "TalkCreateActivity");
        routes.put("home_talk_category?category_id=1", "TalkCategoryTopActivity");
        routes.put("back", "ImageUploadMultiActivity");
        routes.put("notification-list", "NotificationListActivityV2");

        for (Map.Entry<String, String> route : routes.entrySet()) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/" + route.getKey()));
            // Each route gets a fresh Host.
            Host host = new Host();
            Activity proxy = host.launch(link);
            // The link's activity is a trampoline: it must finish itself after handing off.
            assertTrue(route.getKey(), proxy.isFinishing());
            // getNextStartedActivity pops the next recorded start; only the started intent's
            // component is checked, not the screen it shows.
            Intent next = shadowOf(Host.app()).getNextStartedActivity();
            assertNotNull(route.getKey(), next);
            // The table holds simple names, so the package is prefixed before comparing with the
            // component's full class name.
            assertEquals(route.getKey(), "jp.lanmezo.android.prcm.activity." + route.getValue(), next.getComponent().getClassName());
        }
    }

    @Test
    public void aSearchLinkKeepsThePercentAndPlusOfItsWord() throws Exception {
        Host.server();
        ContentJobs.loggedIn("deeplink");
        // In the query, "%25" decodes to "%" and "%2B" to "+", so the word is "100%+"; a decoder
        // that turned "+" into a space would fail here.
        Activity proxy = new Host().launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/list?k=100%25%2B")));
        assertTrue(proxy.isFinishing());
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        // The decoded word reaches the search screen as SearchManager.QUERY.
        assertEquals("100%+", next.getStringExtra(android.app.SearchManager.QUERY));
    }

    @Test
    public void innerBrowserLoadsTheLinkedPageAndUnreadableLinksFallBackHome() throws Exception {
        ContentJobs.webViewHost();
        Host host = new Host();
        String page = Host.server().url() + "/information/7?mode=app";
        host.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("prepics://prepics.com/inner-browser?title=info&url=" + Uri.encode(page))));
        Activity browser = host.runUntil(() -> host.current() instanceof WebBrowserActivity, 10000);
        assertEquals(page, ContentJobs.loadedUrl(browser));

        // An unknown route, a list with no k, and a talk_content with no talk_id.
        for (String rejected : new String[]{"no-such-route", "list", "talk_content"}) {
            // Clears earlier starts and toasts, so the checks below see only this launch.
            shadowOf(Host.app()).clearNextStartedActivities();
            ShadowToast.reset();
            host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/" + rejected)));
            assertEquals(rejected, "URLが読み取れませんでした", ShadowToast.getTextOfLatestToast());
            // Every rejected link falls back to starting TabHomeActivity.
            assertEquals(rejected, TabHomeActivity.class.getName(),
                    shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
