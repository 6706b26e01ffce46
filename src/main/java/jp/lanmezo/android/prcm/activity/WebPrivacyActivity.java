/*
 * Shows the privacy statement page in the in-app web browser, with a literal Japanese title
 * instead of a string resource, at the web host's /privacy path with mode=app.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;

/**
 * プライバシーステートメント画面
 *
 */
public final class WebPrivacyActivity extends PrcmWebBrowserActivityV2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setDefaultParameters("プライバシーステートメント", String.format("http://%s%s", PrcmApplication.getWebHost(), "/privacy?mode=app"));
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Information Privacy";
	}
}
