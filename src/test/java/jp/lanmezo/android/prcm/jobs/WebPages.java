package jp.lanmezo.android.prcm.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The browser's part of a WebView page under Robolectric, which loads nothing itself: the request the
 * app made (its URL, headers and form body) is sent to the backend stand-in, and the page's redirect is
 * handed to the app's WebViewClient as a navigation.
 */
final class WebPages {
    private WebPages() {
    }

    /** Records the form body of WebView.postUrl, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /**
     * On a device the first WebView the app creates (the home screen's ad views) lets
     * CookieSyncManager.getInstance() answer; Robolectric's WebView does not, so the host does it.
     */
    static void allowCookieSync() {
        android.webkit.CookieSyncManager.createInstance(jp.lanmezo.android.prcm.host.Host.app());
    }

    static WebView webView(Activity activity) {
        WebView found = find(activity.getWindow().getDecorView());
        if (found == null) {
            throw new AssertionError("no WebView on " + activity);
        }
        return found;
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The URL the page was opened with: the form post if there was one, else the last load. */
    static String url(WebView view) {
        ShadowWebView shadow = Shadow.extract(view);
        if (shadow instanceof PostingWebView && ((PostingWebView) shadow).postedUrl != null) {
            return ((PostingWebView) shadow).postedUrl;
        }
        return shadow.getLastLoadedUrl();
    }

    /**
     * Sends the page's request (or, with a form, posts it to the page's own URL) and follows it as a
     * browser does. Returns the last URL the app was handed (a redirect), or null.
     */
    static String open(WebView view, String form) throws IOException {
        ShadowWebView shadow = Shadow.extract(view);
        byte[] body = form != null ? form.getBytes("UTF-8") : null;
        if (body == null && shadow instanceof PostingWebView && ((PostingWebView) shadow).postedUrl != null) {
            body = ((PostingWebView) shadow).postedData;
        }
        return load(view, url(view), body);
    }

    /**
     * A navigation the page makes (a link, a form sent to url): for a link the app's WebViewClient is
     * asked first (Android doesn't ask it for a form's POST); if it lets the WebView load it, the page
     * is requested and followed.
     */
    static String navigate(WebView view, String url, String form) throws IOException {
        ShadowWebView shadow = Shadow.extract(view);
        if (form == null && shadow.getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            return url;
        }
        return load(view, url, form != null ? form.getBytes("UTF-8") : null);
    }

    /** Requests url with the app's headers (the page's session); follows a redirect, else the page finishes. */
    private static String load(WebView view, String url, byte[] body) throws IOException {
        ShadowWebView shadow = Shadow.extract(view);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        String location = c.getHeaderField("Location");
        c.disconnect();
        if (status / 100 == 3 && location != null) {
            return navigate(view, java.net.URI.create(url).resolve(location).toString(), null);
        }
        shadow.getWebViewClient().onPageFinished(view, url);
        return null;
    }
}
