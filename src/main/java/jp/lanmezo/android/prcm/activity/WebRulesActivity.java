/*
 * Shows the terms-of-service page in the in-app web browser, titled by the menu_rules string, at
 * the web host's /tos path with mode=app.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;

/**
 * 利用規約ページです。
 *
 */
public final class WebRulesActivity extends PrcmWebBrowserActivityV2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setDefaultParameters(R.string.menu_rules, String.format("http://%s%s", PrcmApplication.getWebHost(), "/tos?mode=app"));
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Information TOS";
	}
}
