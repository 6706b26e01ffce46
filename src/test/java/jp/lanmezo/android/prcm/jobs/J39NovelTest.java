package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.activity.NovelWebViewActivity;
import jp.lanmezo.android.prcm.activity.WebInformationActivity;
import jp.lanmezo.android.prcm.host.Host;

/** J39: a novel-site link tapped in an in-app web page opens the novel web view on that page. */
@RunWith(RobolectricTestRunner.class)
public class J39NovelTest {

    @Test
    public void novelLinkInWebPageOpensNovelWebView() {
        ContentJobs.webViewHost();
        Host.server();
        Host host = new Host();
        Activity page = host.launch(new Intent(Host.app(), WebInformationActivity.class)
                .putExtra("title", "お知らせ").putExtra("url", Host.server().url() + "/information/1?mode=app"));
        WebView web = ContentJobs.find(page.getWindow().getDecorView(), WebView.class);
        String novel = "https://novel.prcm.jp/novel/42";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, novel);
        Activity screen = host.runUntil(() -> host.current() instanceof NovelWebViewActivity, 10000);
        assertEquals(novel, ContentJobs.loadedUrl(screen));
    }
}
