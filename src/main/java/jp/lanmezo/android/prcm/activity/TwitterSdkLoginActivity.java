/*
 * A browser screen that completes Twitter SDK sign-in on the server. It clears all WebView
 * cookies, starts on about:blank with footer navigation hidden, then POSTs the access token and
 * secret from its intent extras to the secure host's callback path. When the loaded page starts
 * the login-check screen, the redirect data from this activity's own intent is copied into that
 * intent and this screen finishes.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;

public class TwitterSdkLoginActivity extends PrcmWebBrowserActivityV2 {

    /**
     * Extra keys the caller sets; both values are read in setView and sent as the POST body.
     */
    public static final String INTENT_EXTRA_ACCESS_TOKEN = "accessToken";
    public static final String INTENT_EXTRA_AUTH_TOKEN_SECRET = "authTokenSecret";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This flag and the default title and URL are set before the base onCreate runs.
        navigationButtons = false;

        //クッキーの削除と同期処理を行う
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        setDefaultParameters("Twitterログイン", "about:blank");

        super.onCreate(savedInstanceState);
        hideFooterNavigation();
    }

    @Override
    public void setView() {
        super.setView();

        String accessToken = getIntent().getStringExtra(INTENT_EXTRA_ACCESS_TOKEN);
        String authTokenSecret = getIntent().getStringExtra(INTENT_EXTRA_AUTH_TOKEN_SECRET);

        //Urlエンコード
        try {
            // The encoded token goes into a temporary so accessToken is reassigned only after both
            // encodings return; if either throws, both values are sent unencoded.
            String encodedAccessToken = URLEncoder.encode(accessToken, "UTF-8");
            authTokenSecret = URLEncoder.encode(authTokenSecret, "UTF-8");
            accessToken = encodedAccessToken;
        } catch (UnsupportedEncodingException e) {
            Log.printStackTrace(e);
            CrashlyticsUtils.recordException(e);
        }

        //リクエストパラメータの付与
        String param = String.format("accessToken=%s&authTokenSecret=%s", accessToken, authTokenSecret);

        //Url生成
        String url = String.format("%s%s%s", PrcmApplication.getUrlPrefix("https://"), PrcmApplication.getSecureHost(), "/sign-in-twitter/callback-app-sdk");

        //リクエスト
        webView.postUrl(url, param.getBytes());
    }

    @Override
    public void startActivity(Intent intent) {
        // Only explicit intents aimed at LoginCheckAndLoginActivityV2 are intercepted;
        // getComponent is null for implicit intents, which take the normal path below.
        if (intent.getComponent() != null && LoginCheckAndLoginActivityV2.class.getName().equals(intent.getComponent().getClassName())) {
            // The redirect data from the intent that opened this screen is copied onto the
            // login-check intent before it starts, and finish then removes this screen from the
            // back stack.
            LoginCheckAndLoginActivityV2.copyRedirectIntent(getIntent(), intent);
            super.startActivity(intent);

            finish();
            return;
        }

        super.startActivity(intent);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Twitter Sdk Login";
    }
}
