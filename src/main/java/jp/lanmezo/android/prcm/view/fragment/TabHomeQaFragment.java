/*
 * Shows the /qa/prepics/list page built by PrcmUrl in a WebView inside a swipe-to-refresh layout.
 * onCreateView first shows a centered spinner, then sets cookies for .prcm.jp: the stored UUID,
 * the app and OS versions, and any analytics id found beforehand. It then loads the page with a
 * signed X-WSSE header, and the first finished page swaps the spinner for the WebView. Tapped
 * links go to an app intent, to the separate Q&A app through its custom scheme when that app is
 * installed, or else back to the WebView; new-window requests are handed to openUrl.
 * Pull-to-refresh reloads the page, and the host can drive back navigation through canGoBack and
 * goBack.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.UrlIntentActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.DialogUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.ShareUtilV2;
import jp.lanmezo.android.prcm.view.CustomSwipeRefreshLayout;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

/**
 * The fragment is its own refresh listener, so the pull gesture and the child-scroll check both
 * act on the single webView field.
 */
public class TabHomeQaFragment extends PrcmFragment implements CustomSwipeRefreshLayout.CustomRefreshListener {

    private LinearLayout linearLayout;
    private WebView webView;
    /**
     * Generated once per class load. The WebView takes this id only after loadUrl, and
     * onPageFinished then searches for it to tell whether the WebView is already in the layout.
     */
    private static final int WEBVIEW_ID = PrcmActivityV2.generateViewId();
    private String url;
    private String gaTrackerId;
    private CustomSwipeRefreshLayout refreshLayout;

    private static final String QA_URL_SCHEME = "prcmqa://qa.prcm.jp/";

    /**
     * Group 1 captures the numeric contents id and group 2 the launch type, which can only be one
     * of the three launch-type constants below.
     */
    private static final String QA_DETAIL_PATH_REGEXP = "/qa/prepics/detail\\?contents_id=([0-9]+)&app_launch=(consultation|aorb|baton)";

    private static final String QA_APP_URL_SCHEME_CONSULTATION = QA_URL_SCHEME + "consultation-detail/";
    private static final String QA_APP_URL_SCHEME_A_OR_B = QA_URL_SCHEME + "aorb-detail/";
    private static final String QA_APP_URL_SCHEME_BATON = QA_URL_SCHEME + "baton-detail/";

    private static final String QA_APP_LAUNCH_TYPE_CONSULTATION = "consultation";
    private static final String QA_APP_LAUNCH_TYPE_A_OR_B = "aorb";
    private static final String QA_APP_LAUNCH_TYPE_BATON = "baton";

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater,container,savedInstanceState);

        // Holds the loading view first and the WebView later; it is wrapped by refreshLayout, not
        // returned directly.
        linearLayout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);

        initializeLoadingView();

        url = PrcmUrl.getUrl("/qa/prepics/list");
        // This must run before removeAllCookie below, because it reads an existing _ga cookie that
        // is about to be wiped and is set again further down.
        gaTrackerId = getGATrackerId();

        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().sync();

        // Each setCookie call adds one name=value pair for the .prcm.jp domain, so the page gets
        // five or six separate cookies.
        String cookie = "guid=" + Preferences.getUuid(getApplicationContext());
        CookieManager.getInstance().setCookie(".prcm.jp", cookie);

        cookie = "app_version=" + PrcmApplication.getVersionName();
        CookieManager.getInstance().setCookie(".prcm.jp", cookie);

        cookie = "app_version_code=" + PrcmApplication.getVersionCode();
        CookieManager.getInstance().setCookie(".prcm.jp", cookie);

        cookie = "os_version=" + Build.VERSION.RELEASE;
        CookieManager.getInstance().setCookie(".prcm.jp", cookie);

        cookie = "sdk_version=" + Build.VERSION.SDK_INT;
        CookieManager.getInstance().setCookie(".prcm.jp", cookie);

        // If no valid _ga value was found, the cookie is left unset rather than set to an empty
        // value.
        if (gaTrackerId != null) {
            CookieManager.getInstance().setCookie(".prcm.jp", "_ga=" + gaTrackerId);

        }

        Map<String, String> extraHeaders = new HashMap<String,String>();
        // The header goes only into this map, which is passed with the initial loadUrl below.
        extraHeaders.put("X-WSSE", ApiAuth.generateAuthHeader(getApiAccessKey()));

        webView = new WebView(getContext());
        webView.setId(R.id.home_qa_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(false);
        // WebChromeClient.onCreateWindow is only called when multiple windows are supported, so
        // without this, links that open new windows would not reach openUrl.
        webView.getSettings().setSupportMultipleWindows(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {

                    // A non-null intent means the app handles this URL itself, so loading is
                    // stopped and true tells the WebView not to load it.
                    Intent i = UrlIntentActivity.processURL(getContext(), url);

                    if (i != null){
                        view.stopLoading();
                        startActivity(i);
                        return true;
                    }
                    else {
                        if (ShareUtilV2.isQaApplicationInstalled(getContext())) {
                            String regexp = String.format("http://%s%s", PrcmApplication.getWebHost(), QA_DETAIL_PATH_REGEXP);
                            Pattern p = Pattern.compile(regexp);
                            Matcher m = p.matcher(url);

                            if (m.find()) {
                                String id = m.group(1);
                                String appLaunchType = m.group(2);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri paramUri;
                                if (QA_APP_LAUNCH_TYPE_A_OR_B.equals(appLaunchType)) {
                                    paramUri = Uri.parse(QA_APP_URL_SCHEME_A_OR_B + id);
                                } else if (QA_APP_LAUNCH_TYPE_BATON.equals(appLaunchType)) {
                                    paramUri = Uri.parse(QA_APP_URL_SCHEME_BATON + id);
                                } else {
                                    paramUri = Uri.parse(QA_APP_URL_SCHEME_CONSULTATION + id);
                                }

                                intent.setData(paramUri);

                                view.stopLoading();
                                startActivity(intent);

                                return true;
                            }
                        }
                    }
                }
                catch (Exception ex){
                    Log.printStackTrace(ex);
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // refreshLayout is assigned at the end of onCreateView, which runs on the UI
                // thread before this callback can be delivered. The call ends both the first-load
                // state and a pull-to-refresh.
                refreshLayout.setRefreshing(false);

                // On the first finished page the layout still holds only the spinner, so the
                // spinner is removed and the WebView added. On later pages the id is found and the
                // layout is left as it is.
                if(linearLayout.findViewById(WEBVIEW_ID)==null){
                    linearLayout.removeAllViews();
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    linearLayout.addView(webView,layoutParams);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                Dialog confirmDialog = DialogUtils.showConfirmDialog(getActivity(),
                        null,
                        "SSLのセキュリティ証明書が信頼できません。\nこのページを開くと、セキュリティ上の危険にさらされる可能性があります。\n\nこのエラーを無視してページを開きますか？",
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                                // The dialog returns to the previous page if there is one;
                                // otherwise it closes the hosting activity.
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                } else {
                                    getActivity().finish();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                } else {
                                    getActivity().finish();
                                }
                            }
                        },
                        false, null);
                confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true for the back key uses up the key press, so back alone
                        // does not close the dialog without a choice.
                        return (keyCode == KeyEvent.KEYCODE_BACK);
                    }
                });
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

                // The child WebView is never added to the layout. The URL it gets is passed to
                // openUrl, and the child is then destroyed without loading it.
                WebView childWebView = new WebView(webView.getContext());
                childWebView.setWebViewClient( new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        openUrl(url);
                        view.stopLoading();
                        view.destroy();
                        return true;
                    }
                });

                // The child is handed back through the message's WebViewTransport, and the WebView
                // then loads the new window's URL into it. That load reaches the child's
                // shouldOverrideUrlLoading above.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childWebView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                try {
                    // The alert text is shown as a short toast instead of a dialog.
                    Toast.makeText( getContext(), message, Toast.LENGTH_SHORT ).show();
                } finally {
                    // confirm() is in finally so the page's script gets its alert() result even if
                    // the toast throws.
                    result.confirm();
                }

                return true;
            }
        });

        // Passing true also deletes cached files on disk, so each creation of the view fetches the
        // page fresh.
        webView.clearCache(true);

        webView.loadUrl(url,extraHeaders);
        webView.setId(WEBVIEW_ID);

        // The view returned to the framework is this wrapper, which contains linearLayout.
        refreshLayout = CustomSwipeRefreshLayout.createWrappedView(getContext(), this, linearLayout);

        return refreshLayout;
    }


    /**
     * The spinner is wrapped in a full-size FrameLayout so that Gravity.CENTER centers it within
     * the whole area.
     */
    private void initializeLoadingView(){
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ProgressBar progress = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        progressLayoutParams.gravity = Gravity.CENTER;
        progress.setLayoutParams(progressLayoutParams);
        LinearLayout.LayoutParams layoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout layout = new FrameLayout(getActivity());
        layout.addView(progress);
        layout.setLayoutParams(layoutLayoutParams);

        linearLayout.addView(layout);

    }

    public boolean canGoBack() {
        // The null check covers calls made before onCreateView has built the WebView.
        return webView != null && webView.canGoBack();
    }

    public boolean goBack() {

        webView.goBack();

        // Always reports that it handled back, so callers should check canGoBack first.
        return true;
    }

    private String getGATrackerId(){
        String cookieString = CookieManager.getInstance().getCookie(".prcm.jp");

        String gaTracker = null;
        if(cookieString != null){
            // Group 1 takes "GA", a digit, a dot, a digit, a dot, ten digits, a dot, and ten
            // digits. The trailing lazy group has nothing after it, so it matches empty. Example:
            // "a=1; _ga=GA1.2.1234567890.1234567890; b=2" gives "GA1.2.1234567890.1234567890".
            Pattern p = Pattern.compile("_ga=(GA[0-9]{1}\\.[0-9]{1}\\.[0-9]{10}\\.[0-9]{10}(.*?))");
            Matcher m = p.matcher(cookieString);

            if(m.find()){
                gaTracker = m.group(1);
            }
        }

        return gaTracker;
    }

    @Override
    public void onSwipeRefresh() {
        // reload() repeats the current page; onPageFinished then clears the refreshing spinner.
        webView.reload();
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // The pull gesture is only treated as a refresh when the page is scrolled to its top.
        return (webView.getScrollY() > 0);
    }
}
