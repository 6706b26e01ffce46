/*
 * Shows a web page in a WebView inside a swipe-refresh container, sending app and device details
 * as cookies and an X-WSSE authentication header. onCreate builds the views and, if default
 * parameters were set before then, loads them. Otherwise a subclass calls setContentView with a
 * URL, which stores it and runs setView. setView resets cookies, builds the header, configures the
 * WebView and its clients, and starts the load. Link taps go to app screens, in-app commands,
 * openUrl or back into the WebView, with the header added only for prcm hosts.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.UrlIntentActivity;
import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.DialogUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.TitlebarIconView;
import jp.lanmezo.android.prcm.view.buttons.PrcmStateImageButton;

/**
 * Cookieと認証ヘッダを付けてURLを表示するWebブラウザ画面
 */
public abstract class PrcmWebBrowserActivityV2 extends PrcmActivityMainV2 implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Created in onCreate and null before it, so setView and the refresh methods must run
     * afterwards.
     */
    protected WebView webView;

    /**
     * Set by setContentView and read by setView; a null value makes setView close the screen.
     */
    private String url;

    /**
     * When set, links not handled by an earlier branch are passed to openUrl instead of loading in
     * place.
     */
    protected boolean openLinkInBrowser = false;

    /**
     * Checked only after openLinkInBrowser; when set, remaining links are stopped and not loaded.
     */
    protected boolean ignoreLink = false;

    /**
     * When false, the forward title bar button stays hidden.
     */
    protected boolean navigationButtons = true;

    /**
     * Title and URL pair from setDefaultParameters; onCreate loads it and getAnalyticsScreenName
     * reports its title.
     */
    private Pair<String, String> defaultParams = null;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ForwardButtonTitlebarIconView forwardTitlebarButton;

    public void enableSwipeRefreshing() {
        // The layout starts disabled in onCreate, so pulling does nothing until this is called; it
        // must follow onCreate, which creates the layout.
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public String getAnalyticsScreenName() {

        // Reports the default title when defaults were set, else a fixed name.
        if (defaultParams != null) {
            return defaultParams.first;
        } else {
            return "Web Browser";
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_browser);

        forwardTitlebarButton = new ForwardButtonTitlebarIconView(getContext());
        forwardTitlebarButton.setVisibility(View.GONE);
        // Hidden until onPageFinished finds forward history.
        addTitlebarIconRight(forwardTitlebarButton, (ViewGroup) findViewById(R.id.root_layout));


        // レイアウトセット
        webView = new WebView(this);
        final RelativeLayout root = (RelativeLayout) findViewById(R.id.root_layout);

        // The WebView is wrapped in the refresh layout, which is placed between the header and the
        // footer navigation.
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.addView(webView);
        swipeRefreshLayout.setEnabled(false);

        final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.BELOW, R.id.part_header);
        param.addRule(RelativeLayout.ABOVE, R.id.part_footer_navigation);
        root.addView(swipeRefreshLayout, param);

        // Default parameters must be set before this point to be loaded here;
        // setContentView(String) keeps the title just set.
        if (defaultParams != null) {
            setTitle(defaultParams.first);
            setContentView(defaultParams.second);
        }
    }

    @Override
    public void onRefresh() {
        // Reload keeps the current page; the spinner is cleared only when stopRefreshing is
        // called, as the news subclass does when a page finishes.
        webView.reload();
    }

    /**
     * Sets the title first, then loads; must run after onCreate because setView uses the WebView.
     */
    public void setContentView(String title, String url) {

        setTitle(title);
        this.url = url;
        setView();
    }

    /**
     * Loads url and keeps the current title.
     */
    public void setContentView(String url) {
        this.url = url;
        setView();
    }

    /**
     * URLのストリングパラメータ値を保持するUriクラスにおいてストリングパラメータを追加してUriを構築する
     *
     * @param url Uriを構築するための元になるURL
     * @param key 設定するストリングパラメータのkey
     * @param value 設定するストリングパラメータのvalue
     * @see Uri#buildUpon()
     * @see Uri.Builder#appendQueryParameter(String, String)
     * @see Uri.Builder#build()
     */
    public static String setUriParams(String url, String key, String value) {

        // For example, adding key a with value b to a URL ending in ?x=1 gives ?x=1&a=b, with the
        // value percent-encoded.
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    public void setDefaultParameters(String title, String url) {
        defaultParams = new Pair<String, String>(title, url);
    }

    public void setDefaultParameters(int titleResourceId, String url) {
        defaultParams = new Pair<String, String>(this.getString(titleResourceId), url);
    }

    public void setView() {

        // Without a URL there is nothing to show, so the screen closes.
        if (url == null) {
            finish();
            return;
        }

        // Novel-domain URLs are shown by a separate screen, and this one closes.
        if (PrcmUrl.isNovelDomain(url)) {
            startActivity(new PrcmActivityLauncher(getContext()).getNovelWebViewActivityIntent(url));
            finish();
            return;
        }

        // uuidやバージョン情報をCookieに設定する
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        String guidParam = "guid=" + Preferences.getUuid(getApplicationContext());
        CookieManager.getInstance().setCookie(".prcm.jp", guidParam);

        String appVersionParam = "app_version=" + PrcmApplication.getVersionName();
        CookieManager.getInstance().setCookie(".prcm.jp", appVersionParam);

        String appVersionCodeParam = "app_version_code=" + PrcmApplication.getVersionCode();
        CookieManager.getInstance().setCookie(".prcm.jp", appVersionCodeParam);

        String osVersionParam = "os_version=" + Build.VERSION.RELEASE;
        CookieManager.getInstance().setCookie(".prcm.jp", osVersionParam);

        String sdkVersionParam = "sdk_version=" + Build.VERSION.SDK_INT;
        CookieManager.getInstance().setCookie(".prcm.jp", sdkVersionParam);

        CookieSyncManager.getInstance().sync();

        // Computed once per setView and captured by the clients below, so every later load from
        // this setup reuses the same header value.
        final String xwsse = ApiAuth.generateAuthHeader(getApiAccessKey());

        final Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("X-WSSE", xwsse);

        // WebView設定
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);

        // Needed for links that open new windows to reach onCreateWindow below.
        webView.getSettings().setSupportMultipleWindows(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // Runs on every finished page, so the button follows the history after each
                // navigation.
                if (navigationButtons && webView.canGoForward()) {
                    forwardTitlebarButton.setVisibility(View.VISIBLE);
                } else {
                    forwardTitlebarButton.setVisibility(View.GONE);
                }

                // 退会後のページを開いた場合は強制的にログアウトする
                if (url.equals(PrcmUrl.getSecureUrl("/account/withdraw?withdraw-status=finish"))) {
                    startActivity(getActivityLauncher().showLogoutActivityIntent());
                    addOnBackPressedListener(new OnBackPressedListener() {
                        @Override
                        public boolean onBackPressed(Activity activity) {
                            startActivity(getActivityLauncher().showTabHomeActivityIntent());
                            finish();
                            return true;
                        }
                    });
                }
            }

            // うまくSSLがいかなかった場合
            public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                    SslError error) {
                // Either listener cancels the SSL request, so the page does not load. The second
                // listener also goes back in history, or closes the screen when there is none.
                final Dialog dialog = DialogUtils.showYesNoDialog(PrcmWebBrowserActivityV2.this.getContext(), null,
                        "SSLのセキュリティ証明書が信頼できません。\nこのページを開くと、セキュリティ上の危険にさらされる可能性があります。\n\nこのエラーを無視してページを開きますか？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                } else {
                                    finish();
                                }
                            }
                        }, false, null);

                // Consumes the Back key while the dialog shows, so only its buttons close it.
                dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                try {

                    // Checks run in order and the first match returns; novel-domain links are
                    // checked first and open their own screen.
                    if (PrcmUrl.isNovelDomain(url)) {
                        PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
                        startActivity(launcher.getNovelWebViewActivityIntent(url));
                        view.stopLoading();
                        return true;
                    }

                    final Intent urlIntent = UrlIntentActivity.processURL(getContext(), url);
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
                        // Prcm hosts get the X-WSSE header passed to openUrl; other hosts are
                        // opened without it.
                        if (isPrcmHostUrl(url)) {
                            openUrl(url, extraHeaders);
                        } else {
                            openUrl(url);
                        }
                        return true;

                    } else if (ignoreLink) {
                        // url移動を許可しない
                        view.stopLoading();
                        return true;
                    } else if (Pattern.compile("/account/|sign-in").matcher(url).find()) {
                        // urlの中に文字列["/account/"、"sign-in"]のいずれかがマッチする時falseリターンの場合はそのままOKする
                        return false;
                    }
                } catch (Exception e) {
                    // A failure in any branch is logged and the link then falls through to the
                    // load below.
                    Log.printStackTrace(e);
                }

                // Links that match no branch load inside this WebView here, with the header only
                // for prcm hosts, and returning true keeps the WebView from loading them a second
                // time. URLs containing /account/ or sign-in returned false earlier, so the
                // WebView loads those itself without the header.
                if (isPrcmHostUrl(url)) {
                    view.loadUrl(url, extraHeaders);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            // 新しいウィンドウで開くリンクの処理
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                    Message message) {
                // The new window's WebView is not placed in the layout here; its client hands each
                // URL it is asked to load to openUrl, adding the header for prcm hosts.
                WebView newWebView = new WebView(webView.getContext());
                WebViewClient webViewClient = new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView tmpView, String url) {
                        if (isPrcmHostUrl(url)) {
                            openUrl(url, extraHeaders);
                        } else {
                            openUrl(url);
                        }

                        return false;
                    }
                };

                newWebView.setWebViewClient(webViewClient);

                // Handing the WebView back through the message's transport and sending it
                // completes the window request; returning true reports that a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                transport.setWebView(newWebView);
                message.sendToTarget();
                return true;
            }
        });

        // Clears the cache, including disk files, on each setView before the first load, which
        // carries the header.
        webView.clearCache(true);

        webView.loadUrl(url, extraHeaders);
    }

    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * True only for http or https URLs whose host, in lower case, is prcm.jp, ends with .prcm.jp,
     * or equals the host of the secure URL. For example, host Img.PRCM.jp becomes img.prcm.jp and
     * passes, while prcm.jp.other and URLs without a host fail.
     */
    private static boolean isPrcmHostUrl(String url) {
        if (url == null) {
            return false;
        }
        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        final String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        final String lowerHost = host.toLowerCase(java.util.Locale.ROOT);
        if (lowerHost.equals("prcm.jp") || lowerHost.endsWith(".prcm.jp")) {
            return true;
        }
        final String secureHost = Uri.parse(PrcmUrl.getSecureUrl("/")).getHost();
        return secureHost != null && lowerHost.equals(secureHost.toLowerCase(java.util.Locale.ROOT));
    }

    public class ForwardButtonTitlebarIconView extends TitlebarIconView {

        public ForwardButtonTitlebarIconView(Context context) {
            super(context);
        }

        @Override
        public PrcmStateImageButton initializeIconStateImagebutton() {

            PrcmStateImageButton titlebarForwardBtn = super.initializeIconStateImagebutton();
            // Both the not-done and done states use the same beige arrow, so the icon does not
            // change with state.
            titlebarForwardBtn.setId(R.id.titlebar_forward_btn_image);
            titlebarForwardBtn.setNotDoneImageResource(R.drawable.ico_rightarrow_beige);
            titlebarForwardBtn.setDoneImageResource(R.drawable.ico_rightarrow_beige);
            return titlebarForwardBtn;
        }

        @Override
        public void initializeView() {
            super.initializeView();
            this.setId(R.id.titlebar_forward_btn);

        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean performClick() {
            // A click moves the page forward in history instead of running the base click
            // handling; onPageFinished then updates the button's visibility.
            webView.goForward();

            return true;
        }
    }

    public interface PermissionCallback {
        void onCompleted();
    }
}
