/*
 * Hosts a WebView for ad HTML inside a PFXView. It reads the tag id from its XML attributes and
 * enables JavaScript and DOM storage. The WebView also bypasses the cache and, on API 21 and
 * later, allows mixed content. Every navigation is intercepted and none is loaded in the WebView.
 * http(s) URLs open in an external app through ACTION_VIEW. URLs carrying the rendered or
 * response-error markers are reported to the listener. Any other URL is ignored. Nothing here
 * loads content into the WebView.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.Views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.text.MessageFormat;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.HashMapEX;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.Logger;

public class PFXAdWebView extends PFXView {

    public interface PFXAdWebViewListener {
        void onPfxAdRendered();
        void onPfxError();
    }

    /**
     * The rendered marker may appear anywhere in a URL, while the error marker must start it.
     */
    static final String PFX_AD_RENDERED_SCHEME_WITH_COLON = "pfx-ad-rendered:";
    static final String PFX_AD_RESPONSE_ERROR_SCHEME_WITH_COLON = "pfx-ad-res:";

    WebView mAdWebView;
    PFXAdWebViewListener mListener;

    public PFXAdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With null attrs, mTagId keeps whatever value the superclass gave it.
        if (attrs != null) {
            HashMapEX map = createMapFromAttributeSet(attrs);
            String tagId = map.get("profitx_tagid");

            // tagIdが不正値の場合はエラーログのみ出力して処理を続ける
            if ((tagId == null) || (tagId.equals(""))) {
                // A null tagId is formatted into the message as "null".
                Logger.error(MessageFormat.format("tagIdが不正です。（tagId={0}）", tagId));
            } else {
                mTagId = tagId;
            }
        }

        mAdWebView = new WebView(context);

        // Fills the parent in both directions.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAdWebView.setLayoutParams(layoutParams);
        mAdWebView.setVerticalScrollBarEnabled(false);
        mAdWebView.setHorizontalScrollBarEnabled(false);

        mAdWebView.getSettings().setJavaScriptEnabled(true);
        mAdWebView.getSettings().setDomStorageEnabled(true);
        mAdWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // setMixedContentMode exists only from Lollipop (API 21), so older devices skip it to
        // avoid a missing-method error.
        if (Build.VERSION.SDK_INT >= 21){
            setMixedContentMode();
        }

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Logger.debug(">>>>>>>>>>>>>>>>>>>webview url:" + url);
                // The http(s) check runs first, so an http URL that also contains a marker is
                // opened externally and is never reported to the listener.
                if(canOpenUrl(url)){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets startActivity work even when the context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } else if(isPfxAdRendered(url)) {
                    if (mListener != null) {
                        mListener.onPfxAdRendered();
                    }
                } else if(isPfxAdError(url)) {
                    if(mListener != null) {
                        mListener.onPfxError();
                    }
                }
                // 全てのURLをWebViewで読み込まずにこちらで処理する
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl ) {
                // 負のエラーコードのみログに出力する
                if (errorCode < 0) {
                    // WebViewClient's ERROR_ constants are negative, so this filter keeps those
                    // platform error codes.
                    Logger.error( "PFXNativeAdWebView#onReceivedError " + errorCode + " " + failingUrl);
                }
            }
        };
        mAdWebView.setWebViewClient(webViewClient);
        addView(mAdWebView);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setMixedContentMode() {
        mAdWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    static boolean canOpenUrl(String url) {
        // URLのスキームがhttpもしくはhttpsであればブラウザで開く
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /**
     * E.g. "x:pfx-ad-rendered:" matches at index 2.
     */
    static boolean isPfxAdRendered(String url) {
        // URLにpfx-ad-rendered:が含まれているか判定する
        return TextUtils.indexOf(url, PFX_AD_RENDERED_SCHEME_WITH_COLON, 0) >= 0;
    }

    /**
     * E.g. "pfx-ad-res:x" matches at 0, while "x:pfx-ad-res:" gives 2 and does not match.
     */
    static boolean isPfxAdError(String url) {
        // URLの頭がpfx-ad-res:であるか判定する
        return TextUtils.indexOf(url, PFX_AD_RESPONSE_ERROR_SCHEME_WITH_COLON, 0) == 0;
    }

    /**
     * Without a listener, the rendered and error markers are still consumed but reported nowhere.
     */
    public void setListener(PFXAdWebViewListener l) {
        mListener = l;
    }
}
