package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.InformationListActivity;
import jp.lanmezo.android.prcm.activity.InformationMenuActivity;
import jp.lanmezo.android.prcm.activity.SettingsMenuNonLoginActivity;
import jp.lanmezo.android.prcm.activity.WebFaqActivity;
import jp.lanmezo.android.prcm.activity.WebGuidelinesActivity;
import jp.lanmezo.android.prcm.activity.WebInquiryActivity;
import jp.lanmezo.android.prcm.activity.WebPrivacyActivity;
import jp.lanmezo.android.prcm.activity.WebRulesActivity;
import jp.lanmezo.android.prcm.host.Host;

/** J40: the settings menu's お知らせ opens the information menu, whose rows open the help pages and the inquiry form. */
@RunWith(RobolectricTestRunner.class)
public class J40InformationTest {

    @Test
    public void informationMenuRowsOpenTheirPages() {
        ContentJobs.webViewHost();
        Host.server();
        Host host = new Host();
        Activity settings = host.launch(new Intent(Host.app(), SettingsMenuNonLoginActivity.class));
        ContentJobs.clickText(settings, "お知らせ");
        Activity menu = host.runUntil(() -> host.current() instanceof InformationMenuActivity, 10000);

        String web = Host.server().url();
        open(host, menu, "事務局からのお知らせ", InformationListActivity.class, web + "/information");
        open(host, menu, menu.getString(R.string.menu_rules), WebRulesActivity.class, "http://" + PrcmApplication.getWebHost() + "/tos?mode=app");
        open(host, menu, "プライバシーステートメント", WebPrivacyActivity.class, null);
        open(host, menu, menu.getString(R.string.menu_faq), WebFaqActivity.class, null);
        open(host, menu, menu.getString(R.string.menu_guidelines), WebGuidelinesActivity.class, null);
        open(host, menu, menu.getString(R.string.support_mail), WebInquiryActivity.class,
                "http://" + PrcmApplication.getWebHost() + "/inquiry/top?mode=app");

        ContentJobs.clickText(menu, "ケータイ・インターネットの歩き方");
        host.settle(200);
        assertEquals("http://ema-edu.jp/", host.outside.get(host.outside.size() - 1).getDataString());
    }

    private static void open(Host host, Activity menu, String row, Class<?> screen, String expectedUrl) {
        ContentJobs.clickText(menu, row);
        Activity page = host.runUntil(() -> screen.isInstance(host.current()), 10000);
        String url = ContentJobs.loadedUrl(page);
        System.out.println(row + " -> " + url);
        if (expectedUrl != null) {
            assertEquals(expectedUrl, url);
        } else if (url == null || !url.startsWith("http")) {
            throw new AssertionError(row + " loaded " + url);
        }
        page.finish();
        host.settle(100);
    }
}
