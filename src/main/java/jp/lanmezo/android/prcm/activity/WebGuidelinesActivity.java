/*
 * Loads the guideline page with a string-resource title as defaults for the browser base class,
 * and reports "Information Guideline" to analytics.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;

/**
 * 投稿規定ページです。
 *
 */
public final class WebGuidelinesActivity extends PrcmWebBrowserActivityV2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Unlike the FAQ, privacy and rules screens, the host here is written into the string
		// rather than taken from PrcmApplication.getWebHost().
		setDefaultParameters(R.string.menu_guidelines, "http://webapp.example/guideline?mode=app");
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Information Guideline";
	}
}
