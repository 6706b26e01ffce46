/*
 * Shows a web page in a WebView screen, loading the URL from the intent extra or a default novel
 * URL, and offers to install a separate app one time. Both onCreate and onNewIntent go through
 * onNewIntent, which resolves the url field that setUpWebView then reads. setUpWebView clears
 * cookies, adds device and app cookies, configures the WebView and loads the page with a WSSE auth
 * header. The inner WebViewClient answers SSL errors with a dialog and switches pull-to-refresh on
 * or off by the current URL. It also hands intent-scheme links to other apps after
 * sanitizeQueryIntentActivitiesIntent cleans them.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.regex.Pattern;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.DialogUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.view.buttons.PrcmStateImageButton;

public class NovelWebViewActivity extends PrcmActivityMainV2 {

    /**
     * Extra key read in onNewIntent; when it is absent, the default novel URL is used.
     */
    public static final String INTENT_EXTRA_URL = "url";

    private String url;
    /**
     * Checked with find(), so a match anywhere in the URL counts. In doUpdateVisitedHistory a
     * match enables pull-to-refresh and no match disables it.
     */
    private Pattern pullToRefreshOffPattern = Pattern.compile("comment/list");

    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.novelWebView) WebView novelWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_web_view);
        ButterKnife.bind(this);

        // タイトルバーコンポーネントの設定
        this.setTitleBarCloseBtnIcon(); // 閉じるボタンの表示を設定
        this.setTitle("プリ小説 byExampleCo");

        // Sends the launch intent down the same path as later intents, so URL resolution, WebView
        // setup and the install prompt each run in one place.
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each new intent replaces the URL and reruns the whole setup, including the cookie reset
        // and the cache clear.
        url = intent.getStringExtra(INTENT_EXTRA_URL);
        if (url == null) {
            url = PrcmUrl.getNovelUrl();
        }

        setUpWebView();
        showNovelAppInstallModalIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's page work while the activity is hidden; onResume undoes it.
        novelWebView.onPause();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    public void onResume() {
        super.onResume();
        novelWebView.onResume();
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    /**
     * タイトルバーのバック閉じるボタン表示を×に変更
     */
    @Override
    public void setTitleBarCloseBtnIcon() {
        // Sets both button states to the close icon so it looks the same in either state, then
        // sizes each to 27 by 27 scaled by the relative density.
        PrcmStateImageButton titlebarPrcmStateImageBtn = (PrcmStateImageButton) _findViewById(R.id.titlebar_back_btn_image);

        // ×ボタンに変更
        titlebarPrcmStateImageBtn.setNotDoneImageResource(R.drawable.ic_close);
        titlebarPrcmStateImageBtn.setDoneImageResource(R.drawable.ic_close);

        // ボタンサイズの調整
        float rd = PrcmDisplay.getRelativeDensity(getContext());
        ViewUtil.setWH(titlebarPrcmStateImageBtn.getDoneButton(), 27.0f, 27.0f, rd);
        ViewUtil.setWH(titlebarPrcmStateImageBtn.getNotDoneButton(), 27.0f, 27.0f, rd);
    }

    private void setUpWebView() {
        // Covers the case where the default URL is also null: the activity closes without loading
        // anything.
        if (url == null) {
            finish();
            return;
        }

        // クッキーの削除
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // クッキーを有効にする
        CookieManager.getInstance().setAcceptCookie(true);

        // 端末とアプリの情報をクッキーに付与する
        String guid_str = "guid=" + Preferences.getUuid(getApplicationContext());
        // setCookie takes one name=value pair per call, so each value gets its own call for the
        // same domain.
        CookieManager.getInstance().setCookie(".novel-portal.example", guid_str);

        String appVersion_str = "app_version=" + PrcmApplication.getVersionName();
        CookieManager.getInstance().setCookie(".novel-portal.example", appVersion_str);

        String appVersionCode_str = "app_version_code=" + PrcmApplication.getVersionCode();
        CookieManager.getInstance().setCookie(".novel-portal.example", appVersionCode_str);

        String osVersion_str = "os_version=" + Build.VERSION.RELEASE;
        CookieManager.getInstance().setCookie(".novel-portal.example", osVersion_str);

        String sdkVersion_str = "sdk_version=" + Build.VERSION.SDK_INT;
        CookieManager.getInstance().setCookie(".novel-portal.example", sdkVersion_str);

        // クッキーを同期
        CookieSyncManager.getInstance().sync();

        // The header map is passed with the loadUrl call at the end of this method.
        HashMap<String, String> authMap = new HashMap<>();
        // 認証ヘッダ
        authMap.put("X-WSSE", ApiAuth.generateAuthHeader(getApiAccessKey()));

        // WebViewの設定
        novelWebView.getSettings().setJavaScriptEnabled(true);
        novelWebView.getSettings().setBuiltInZoomControls(false);
        novelWebView.getSettings().setDisplayZoomControls(false);
        novelWebView.getSettings().setDomStorageEnabled(true);
        novelWebView.getSettings().setAllowFileAccess(true);
        novelWebView.getSettings().setAllowContentAccess(true);
        novelWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        novelWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        novelWebView.getSettings().setDatabaseEnabled(true);
        novelWebView.getSettings().setLoadsImagesAutomatically(true);
        novelWebView.getSettings().setLoadWithOverviewMode(true);
        novelWebView.getSettings().setUseWideViewPort(true);
        novelWebView.getSettings().setSupportMultipleWindows(true);
        novelWebView.getSettings().setSupportZoom(true);
        novelWebView.setFocusableInTouchMode(true);

        novelWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Reacts only to ACTION_DOWN, so one press goes back one page rather than twice.
                // It returns false when there is no history, which leaves the back key to the
                // activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_BACK && novelWebView.canGoBack()) {
                    novelWebView.goBack();
                    return true;
                }
                return false;
            }
        });

        // WebViewClient
        novelWebView.setWebViewClient(new NovelWebViewClient(this));

        // WebChromeClient
        novelWebView.setWebChromeClient(new NovelWebChromeClient(this));

        // キャッシュを削除する
        novelWebView.clearCache(true);

        // Loads after the cache is cleared, so the first page is fetched fresh, with the auth
        // header sent on this request.
        novelWebView.loadUrl(url, authMap);
    }

    private void showNovelAppInstallModalIfNeeded() {
        // The flag is written right after the dialog is shown, so it appears once whether the user
        // picks a button or not.
        if (Preferences.getBool(this, "pref_shown_novel_app_install_modal")) {
            return;
        }
        DialogUtils.showConfirmDialog(getContext(),
                "プリ小説のAndroidアプリがあります。",
                "アプリを使ってみますか？",
                "インストール", "いいえ",
                (dialog, which) -> onInstallConfirmed(this, dialog, which),
                (dialog, which) -> onInstallDismissed(this, dialog, which),
                true,
                null);
        FirebaseUtils.logEvent(this, "confirm_novel_app_show");
        Preferences.addBool(this, "pref_shown_novel_app_install_modal", true);
    }

    /**
     * Static handlers take the activity as a parameter instead of capturing it.
     */
    private static void onInstallConfirmed(NovelWebViewActivity activity, DialogInterface dialog, int which) {
        activity.openGooglePlay();
        FirebaseUtils.logEvent(activity, "confirm_novel_app_ok");
    }

    private static void onInstallDismissed(NovelWebViewActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        FirebaseUtils.logEvent(activity, "confirm_novel_app_cancel");
    }

    private void openGooglePlay() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.novelapp")));
    }

    /**
     * A footer tap opens the same store page as the install dialog and logs its own event.
     */
    @OnClick(R.id.novelWebViewFooterFrameLayout)
    public void onClickAdViewFrameLayout() {
        openGooglePlay();
        FirebaseUtils.logEvent(this, "novel_web_view_footer_tap");
    }

    public class NovelWebViewClient extends WebViewClient {
        private NovelWebViewActivity novelWebViewActivity;

        public NovelWebViewClient(NovelWebViewActivity novelWebViewActivity) {
            super();
            this.novelWebViewActivity = novelWebViewActivity;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            // Both buttons cancel the load; the second also goes back in history, or closes the
            // activity when there is none.
            DialogUtils.showYesNoDialog(
                    NovelWebViewActivity.this.getContext(),
                    null,
                    "SSLのセキュリティ証明書が信頼できません。\nこのページを開くと、セキュリティ上の危険にさらされる可能性があります。\n\nこのエラーを無視してページを開きますか？",
                    (dialog, which) -> handler.cancel(),
                    (dialog, which) -> {
                        handler.cancel();
                        if (novelWebView.canGoBack()) {
                            novelWebView.goBack();
                        } else {
                            NovelWebViewActivity.this.finish();
                        }
                    },
                    false,
                    null
            ).setOnKeyListener((DialogInterface dialogInterface, int i, KeyEvent keyEvent) -> {
                // Returning true for the back key consumes it, so back does not close the dialog
                // without a choice.
                return i == KeyEvent.KEYCODE_BACK;
            });
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            // Skips the update when neither the callback URL nor the WebView's URL is known.
            if (url == null && NovelWebViewActivity.this.novelWebView.getUrl() == null) {
                return;
            }

            // 特定のURLの時のみPull to refreshを有効
            swipeRefreshLayout.setEnabled(
                pullToRefreshOffPattern.matcher(
                    NovelWebViewActivity.this.novelWebView.getUrl() != null ?
                    NovelWebViewActivity.this.novelWebView.getUrl() : url
                ).find()
            );
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            // Returning false lets the WebView load the URL itself.
            if (uri == null) {
                return false;
            }

            String scheme = uri.getScheme();

            if (scheme == null) {
                return false;
            }

            // Only intent: URLs are handed off; every other scheme loads inside the WebView.
            if (scheme.equals("intent")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    sanitizeQueryIntentActivitiesIntent(intent);
                    NovelWebViewActivity.this.startActivity(intent);
                    return true;
                } catch (URISyntaxException e) {
                    CrashlyticsUtils.recordException(e);
                    return false;
                } catch (ActivityNotFoundException e) {
                    // Returns true when no app can handle the intent, so the link is dropped and
                    // the WebView does not load it.
                    return true;
                }
            }

            return false;
        }
    }

    // 許可したフラグ以外を除去し、コンポーネント指定を外してBROWSABLEカテゴリで解決させる
    private void sanitizeQueryIntentActivitiesIntent(Intent intent) {
        // The flag mask depends on the platform level. The AND keeps only flags present in both
        // values, so any flag the link set outside the mask is dropped.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 1007171600 : 1006632976;
        intent.setFlags(intent.getFlags() & flags);
        // Adding BROWSABLE and clearing the component means the intent resolves by action, data
        // and categories. Only activities that accept BROWSABLE can match.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        Intent selector = intent.getSelector();
        if (selector != null) {
            // The selector gets the same treatment because, when present, Android uses it to find
            // the target activity.
            selector.addCategory(Intent.CATEGORY_BROWSABLE);
            selector.setComponent(null);
        }
    }

    public class NovelWebChromeClient extends WebChromeClient {
        private NovelWebViewActivity novelWebViewActivity;

        public NovelWebChromeClient(NovelWebViewActivity novelWebViewActivity) {
            super();
            this.novelWebViewActivity = novelWebViewActivity;
        }

        /**
         * Returning false from each JS dialog callback leaves alert, confirm and prompt to the
         * WebView's default handling.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return false;
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        // Name reported to analytics for this screen.
        return "NovelWebViewActivity";
    }
}
