/*
 * Web screen that adds pull-to-refresh and its own link routing to the base browser. setView lets
 * the base class set cookies and start loading, then turns on swipe refresh. It then replaces the
 * base WebViewClient with one that sets the page title and ends the refresh spinner when a page
 * finishes. Links are checked in a fixed order: app-handled URLs, two in-app commands, the sign-in
 * page, the two subclass flags, and finally any URL off the prcm.jp host, which opens outside the
 * WebView.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Pattern;

import jp.lanmezo.android.prcm.activity.UrlIntentActivity;
import jp.lanmezo.android.prcm.util.Log;

/**
 * スワイプで再読み込みでき、Prcm以外のリンクは外部で開くWebブラウザ画面
 */
public abstract class PrcmNewsWebBrowserActivityV2 extends PrcmWebBrowserActivityV2 {

    @Override
    public void setView() {

        super.setView();
        enableSwipeRefreshing();

        // This replaces the client set by super.setView, so the base class's forward-button,
        // withdrawal-page and header-adding handling do not run on this screen.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setTitle(webView.getTitle());
                stopRefreshing();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                try {

                    Intent urlIntent = UrlIntentActivity.processURL(getContext(), url);
                    if (urlIntent != null) {
                        view.stopLoading();
                        startActivity(urlIntent);
                        return true;
                    } else if (url.equals("prepics://prepics.com/back")) {
                        view.stopLoading();
                        finish();
                        return true;
                    } else if (url.equals("prepics://prepics.com/upload-select-dialog")) {
                        onClickNavigationUploadMulti(new Bundle());
                        return true;
                    } else if (url.equals("http://prcm.jp/sign-in")) {
                        PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
                        final Intent mypageActivityIntent = launcher.showMypageActivityIntent();
                        final Intent loginCheckAndLoginActivityIntent = launcher.showLoginCheckAndLoginActivityIntent(mypageActivityIntent);
                        view.stopLoading();
                        startActivity(loginCheckAndLoginActivityIntent);
                        return true;
                    }

                    else if (openLinkInBrowser) {

                        view.stopLoading();
                        openUrl(url);
                        return true;
                    }

                    else if (ignoreLink) {
                        // url移動を許可しない
                        view.stopLoading();
                        return true;
                    }
                    // PrcmっぽくないHostで外部ブラウザで開くようなリンクの場合は、
                    // 中で開かず、OSのブラウザで開くようにする
                    else if (!Pattern.compile("^https?://([^./?#@:]+\\.)?prcm\\.jp(?=[/:?#]|$)").matcher(url).find()) {
                        view.stopLoading();
                        openUrl(url);
                        return true;
                    } else {
                        // Returning false lets the WebView load the link itself, without the
                        // X-WSSE header the base client attaches.
                        return false;
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    return false;
                }
            }
        });
    }
}
