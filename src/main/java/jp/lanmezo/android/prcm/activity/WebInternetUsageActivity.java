/*
 * Opens the internet-usage page (/arukikata?mode=app on the application's web host, over plain
 * HTTP) in the shared browser screen, titled with the internet-usage menu string.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;

public final class WebInternetUsageActivity extends PrcmWebBrowserActivityV2 {
    @Override
    public String getAnalyticsScreenName() {
        return "Information Arukikata";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The host is read at run time; the path and the mode=app query are fixed. These
        // parameters are set before super.onCreate runs.
        final String url = String.format("http://%s%s", PrcmApplication.getWebHost(), "/arukikata?mode=app");
        setDefaultParameters(R.string.menu_internet_usage, url);
        super.onCreate(savedInstanceState);
    }
}
