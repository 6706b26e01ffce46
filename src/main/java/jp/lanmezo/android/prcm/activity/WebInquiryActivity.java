/*
 * Opens the in-app web browser on the inquiry page, built from the configured web host, with the
 * support_mail string as its title and navigation buttons turned off.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;

public class WebInquiryActivity extends PrcmWebBrowserActivityV2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		navigationButtons = false;
		setDefaultParameters(R.string.support_mail, String.format("http://%s%s", PrcmApplication.getWebHost(), "/inquiry/top?mode=app"));
		super.onCreate(savedInstanceState);
		// Unlike the settings above, the footer is hidden only after super.onCreate has run.
		hideFooterNavigation();
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Inquiry";
	}
}
