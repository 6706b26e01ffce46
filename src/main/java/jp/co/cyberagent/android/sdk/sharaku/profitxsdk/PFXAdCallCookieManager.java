/*
 * Writes a cookie for the ad host into the WebView cookie store with an expiry attached, and picks
 * that host from the build environment. setCookieOldApi goes through CookieSyncManager and sync().
 * setCookie, for API 21 and up, also allows third-party cookies for a WebView and persists with
 * flush(). The overloads that take only data fill in getCookieUrl(). The Context overload of
 * setCookie uses the WebView held by the shared PFXAdCallRequestExecutor for that context.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.PFXBuildConfigure;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils.PFXCalendarUtil;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network.PFXAdCallRequestExecutor;

public class PFXAdCallCookieManager {

    private static String PFX_AD_REQUEST_SCHEME_DEV = "https";
    private static String PFX_AD_REQUEST_DOMAIN_DEV = "s3-ap-northeast-1.amazonaws.com";

    @SuppressWarnings("deprecation")
    public static void setCookieOldApi(Context context, String data) {
        setCookieOldApi(context, getCookieUrl(), data);
    }

    @SuppressWarnings("deprecation")
    public static void setCookieOldApi(Context context, String cookieUrl, String data) {
        // The sync manager is created before the cookie is set, because the sync() call at the end
        // is what pushes the change to storage on older platforms.
        CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookie 有効期限を設定
        String expiresTimestamp = PFXCalendarUtil.toStringTimeIntervalSinceNow(300);
        // For data "a=b" the stored value is "a=b; expires=<timestamp>; ", where the timestamp is
        // the text PFXCalendarUtil builds for an interval of 300 from now.
        String cookieValue = String.format("%s; expires=%s; ", data, expiresTimestamp);
        cookieManager.setCookie(cookieUrl, cookieValue);
        syncManager.sync();
    }

    @TargetApi(21)
    public static void setCookie(Context context, String data) {
        WebView webView = PFXAdCallRequestExecutor.getInstance(context).mWebView;
        setCookie(webView, getCookieUrl(), data);
    }

    @TargetApi(21)
    public static void setCookie(WebView webView, String cookieUrl, String data) {
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party acceptance is a per-WebView setting, so it applies only to the view passed
        // in.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // cookie有効期限を設定
        String expiresTimestamp = PFXCalendarUtil.toStringTimeIntervalSinceNow(300);
        String cookieValue = String.format("%s; expires=%s; ", data, expiresTimestamp);
        CookieManager.getInstance().setCookie(cookieUrl, cookieValue);
        CookieManager.getInstance().flush();
    }

    /**
     * Returns only a scheme and host, with no path, chosen by PFX_NATIVE_AD_ENV: DEV uses the two
     * static fields, STG a staging host, and any other value the production host.
     */
    public static String getCookieUrl() {
        String url;

        if (PFXBuildConfigure.PFX_NATIVE_AD_ENV == PFXBuildConfigure.PFXBuildEnv.DEV) {
            url = String.format("%s://%s",
                    PFX_AD_REQUEST_SCHEME_DEV, PFX_AD_REQUEST_DOMAIN_DEV);
        } else if (PFXBuildConfigure.PFX_NATIVE_AD_ENV == PFXBuildConfigure.PFXBuildEnv.STG) {
            url = String.format("%s://%s",
                    "https",
                    "stg-cdn.adsdk.example");
        } else {
            url = String.format("%s://%s",
                    "https",
                    "cdn.adsdk.example");
        }
        return url;
    }
}
