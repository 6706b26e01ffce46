/*
 * Signs the user in through a web callback. On creation it wipes all WebView cookies. setView then
 * POSTs an access token, its expiry and the current viewUserId to the secure host's
 * line-auth-callback-app endpoint; in link-in mode the URL also carries pid, t and s from a
 * parcelled SignatureApiResult. When the page later launches LoginCheckAndLoginActivityV2, the
 * redirect target is copied onto that intent and this screen closes.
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
import jp.lanmezo.android.prcm.api.data.SignatureApiResult;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.util.Log;

public class WebLineLoginActivity extends PrcmWebBrowserActivityV2 {

	public static final String INTENT_EXTRA_ACCESS_TOKEN = "accessToken";
	public static final String INTENT_EXTRA_EXPIRE = "expire";
	public static final String INTENT_EXTRA_LINK_IN_MODE = "link-in-mode";
	public static final String INTENT_EXTRA_SIGNATURE = "signature";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		navigationButtons = false;
		// Every cookie is cleared before anything loads so the callback starts without an earlier
		// session; sync flushes the removal.
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
		// about:blank is passed as the default URL; the page actually shown comes from the POST in
		// setView.
		setDefaultParameters("LINEログイン", "about:blank");
		super.onCreate(savedInstanceState);
		hideFooterNavigation();
	}

	/**
	 * Only delegates to the base class; nothing here posts again for a new intent.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void setView() {
		super.setView();
		String lineAccessToken = getIntent().getStringExtra(INTENT_EXTRA_ACCESS_TOKEN);
		// Expiry defaults to 0 when absent and is sent as its decimal string, e.g. 3600 becomes
		// expire=3600.
		long expire = getIntent().getLongExtra(INTENT_EXTRA_EXPIRE, 0);
		boolean isLinkInMode = getIntent().getBooleanExtra(INTENT_EXTRA_LINK_IN_MODE, false);
		// The callback is percent-encoded so its ? and = survive as a single redirect_uri value;
		// if encoding throws, the raw URL is used after the stack trace is logged.
		String callbackUrl = PrcmUrl.getUrl("/sign-in-line?mode=app");
		try {
			callbackUrl = URLEncoder.encode(callbackUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.printStackTrace(e);
		}
		String url = new StringBuilder(PrcmApplication.getUrlPrefix("https://") + PrcmApplication.getSecureHost())
				.append(String.format("/line-auth-callback-app?mode=app&client_id=%s&response_type=code&redirect_uri=%s", "YOUR_LINE_CLIENT_ID", callbackUrl))
				.toString();
		// Example: with pid 12, t 34 and s "abc", the URL gains
		// "&link-in-mode=1&pid=12&t=34&s=abc"; %d needs pid and t to be integral.
		if (isLinkInMode) {
			url = url.concat("&link-in-mode=1");
			SignatureApiResult signature = getIntent().getParcelableExtra(INTENT_EXTRA_SIGNATURE);
			url = new StringBuilder(url)
					.append(String.format("&pid=%d&t=%d&s=%s", signature.pid, signature.t, signature.s))
					.toString();
		}
		try {
			lineAccessToken = URLEncoder.encode(lineAccessToken, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.printStackTrace(e);
		}
		// Form body for postUrl: the token is URL-encoded, while viewUserId and expire are
		// inserted as plain numbers.
		String postData = String.format("view_user_id=%s&accessToken=%s&expire=%s", String.valueOf(getApiAccessKey().viewUserId), lineAccessToken, Long.toString(expire));
		webView.postUrl(url, postData.getBytes());
	}

	/**
	 * Intercepts navigation to the login-check screen: redirect extras from this activity's launch
	 * intent are copied onto it and this screen finishes, so Back does not return to the login
	 * page.
	 */
	@Override
	public void startActivity(Intent intent) {
		if (intent.getComponent() != null
				&& LoginCheckAndLoginActivityV2.class.getName().equals(intent.getComponent().getClassName())) {
			LoginCheckAndLoginActivityV2.copyRedirectIntent(getIntent(), intent);
			super.startActivity(intent);
			finish();
		} else {
			super.startActivity(intent);
		}
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Line Login";
	}
}
