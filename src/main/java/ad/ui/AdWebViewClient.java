/*
 * A WebViewClient shared by two kinds of container. In mode 0 the container is an ADG, and every
 * link is taken away from the WebView. The link then opens in an external activity, either at once
 * or after an OK/Cancel dialog. In mode 1 the container is a PfxWebView whose page returns JSON
 * results through a pfx-ad-res: URL. That mode also turns load errors into an empty result for the
 * view's listener.
 */
package ad.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.socdm.adgeneration.ADG;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;

import callback.AdResultListener;

import logging.DebugLog;

import webview.PfxWebView;

public class AdWebViewClient extends WebViewClient {
    /**
     * Mode 0 expects an ADG container. Mode 1 expects a PfxWebView, and shouldOverrideUrlLoading
     * also treats any other nonzero mode as a PfxWebView.
     */
    public int mode;
    public final ViewGroup container;

    public AdWebViewClient(ADG adg) {
        this((ViewGroup)adg, 0);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (mode) {
            case 0:
                ADG adg = ((ADG)container);
                ADG.a(adg, webView);
                if (!webView.equals(ADG.j(adg))) {
                    webView.destroy();
                }
                // The URL is opened when Android accepts it as valid, or when ADG.k is true and
                // the URL is not empty. Otherwise nothing is opened, but the method still returns
                // true, so the WebView never loads it itself.
                if (URLUtil.isValidUrl(url) || ADG.k(adg) && !TextUtils.isEmpty(url)) {
                    if (ADG.l(adg)) {
                        // ask the user before leaving for the link
                        AlertDialog.Builder builder = new AlertDialog.Builder(ADG.m(adg));
                        builder.setTitle("リンク先に遷移する");
                        // OK calls openUrl through UrlConfirmListener, and Cancel only cancels the
                        // dialog.
                        builder.setPositiveButton("OK", new UrlConfirmListener(this, webView, url));
                        builder.setNegativeButton("Cancel", new CancelClickListener());
                        builder.setCancelable(true);
                        builder.show();
                    } else {
                        openUrl(url);
                    }
                }
                return true;
            default:
                DebugLog.debug(">>>>>>>>PFXWebView shouldOverrideUrlLoading url " + url);
                boolean handled = false;
                // results come back through the pfx-ad-res: scheme
                if (!TextUtils.isEmpty(url) && url.startsWith("pfx-ad-res:")) {
                    handled = true;
                    try {
                        // The prefix "pfx-ad-res:" is 11 characters, so substring(11) keeps only
                        // the encoded payload. For example, "pfx-ad-res:%5B1%5D" decodes to "[1]",
                        // a one-element array.
                        String decoded = URLDecoder.decode(url.substring(11), "UTF-8");
                        JSONArray result = new JSONArray(decoded);
                        if (((PfxWebView) container).listener != null) {
                            ((PfxWebView) container).listener.onResult(result);
                        }
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                        AdResultListener listener = ((PfxWebView) container).listener;
                        if (listener != null) {
                            listener.onResult(new JSONArray());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AdResultListener listener = ((PfxWebView) container).listener;
                        if (listener != null) {
                            listener.onResult(new JSONArray());
                        }
                    }
                }
                // Other URLs return false and load normally in the WebView.
                return handled;
        }
    }

    public final void openUrl(String url) {
        ViewGroup container = this.container;
        // The click is reported before the activity starts, so it is counted even when no activity
        // can handle the URL.
        ADG.i((ADG)container).onClickAd();

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets startActivity launch the viewer from a context that is not
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ADG.m((ADG)container).startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 1:
                // WebViewClient error codes are negative constants, so any such failure in mode 1
                // yields an empty result for the listener.
                if (errorCode < 0) {
                    DebugLog.log("error", "PFXWebView#onReceivedError " + errorCode + " " + failingUrl, 2);
                    AdResultListener listener = ((PfxWebView) container).listener;
                    if (listener != null) {
                        listener.onResult(new JSONArray());
                    }
                }
                return;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                return;
        }
    }

    public AdWebViewClient(ViewGroup container, int mode) {
        super();
        this.mode = mode;
        this.container = container;
    }
}
