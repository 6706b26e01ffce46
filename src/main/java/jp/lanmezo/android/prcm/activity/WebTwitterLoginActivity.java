/*
 * Opens the HTTPS sign-in-twitter redirect page with cookies cleared, navigation buttons disabled
 * and the footer hidden. It also intercepts startActivity: when the web flow launches
 * LoginCheckAndLoginActivityV2, redirect data from this screen's intent is copied into the new
 * intent and this screen closes. Other intents start normally.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;

public class WebTwitterLoginActivity extends PrcmWebBrowserActivityV2 {
    @Override
    public String getAnalyticsScreenName() {
        return "Twitter Login";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // ##############################################################################
        // - twitterlogin画面の場合は、navigation buttonは押せないようにする。
        // ##############################################################################
        navigationButtons = false;

        // ##############################################################################
        // - cookieをクリアしてから起動させる -
        // ##############################################################################
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        final String url = String.format("https://%s%s", PrcmApplication.getWebHost(), "/sign-in-twitter/redirect?mode=app");
        setDefaultParameters(R.string.menu_twitter_login, url);
        super.onCreate(savedInstanceState);
        hideFooterNavigation();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void startActivity(final Intent intent) {
        // LoginCheckAndLoginActivityV2を起動する場合は、リダイレクト情報を引き継いでこの画面を閉じる。

        if(intent.getComponent() != null && LoginCheckAndLoginActivityV2.class.getName().equals(intent.getComponent().getClassName())){
            // The copy has to happen before super.startActivity so that the launched login screen
            // receives the redirect data.
            LoginCheckAndLoginActivityV2.copyRedirectIntent(this.getIntent(), intent);
            super.startActivity(intent);
            // Finishing after the launch removes this screen from the back stack, so back from the
            // login screen does not return to the Twitter page.
            finish();
        }
        else{
            // Intents with no component, such as implicit ones, always take this path.
            super.startActivity(intent);
        }
    }

}
