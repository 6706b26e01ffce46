/*
 * Opens the account update page in the in-app web browser, using the title and URL set as
 * defaults, and hides the footer navigation.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;
import jp.lanmezo.android.prcm.constants.PrcmUrl;

public final class WebAccountSettingActivity extends PrcmWebBrowserActivityV2
{
    public void onCreate(Bundle savedInstanceState)
    {

        // The defaults are set before the base onCreate runs, and the footer is hidden only after
        // it returns.
        setDefaultParameters("会員設定", PrcmUrl.getUrl("/account/update"));
        super.onCreate(savedInstanceState);
        hideFooterNavigation();
    }

    public String getAnalyticsScreenName()
    {
        return "Setting Account";
    }
}
