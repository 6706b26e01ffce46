/*
 * Clears all WebView cookies, then opens the HTTPS link-in-twitter redirect page on the
 * application's web host in the browser screen, with the footer navigation hidden.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;

public class WebTwitterConnectActivity extends PrcmWebBrowserActivityV2 {
    @Override
    public String getAnalyticsScreenName() {
        return "Twitter Link";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Clearing cookies before loading means the page starts without any earlier web session,
        // and sync writes the removal through to storage.
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        final String url = String.format("https://%s%s", PrcmApplication.getWebHost(), "/link-in-twitter/redirect?mode=app");
        setDefaultParameters(R.string.menu_twitter_login, url);
        super.onCreate(savedInstanceState);
        hideFooterNavigation();
    }
}
