/*
 * Shows any page whose title and URL arrive as intent extras, with navigation buttons off and the
 * footer navigation hidden.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;

public class WebInformationActivity extends PrcmWebBrowserActivityV2 {

	public static final String INTENT_EXTRA_TITLE = "title";
	public static final String INTENT_EXTRA_URL = "url";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag and the defaults are set before super.onCreate, and the footer is hidden only
		// after it; the other screens here use the same order.
		navigationButtons = false;

		String url = getIntent().getStringExtra(INTENT_EXTRA_URL);
		setDefaultParameters(getIntent().getStringExtra(INTENT_EXTRA_TITLE), url);

		super.onCreate(savedInstanceState);

		hideFooterNavigation();
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Detail Information";
	}
}
