/*
 * FAQ screen that sets a title resource and a plain-http FAQ URL on the web host as defaults, then
 * lets the browser base class build the page.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;

public final class WebFaqActivity extends PrcmWebBrowserActivityV2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setDefaultParameters(R.string.menu_faq, String.format("http://%s%s", PrcmApplication.getWebHost(), "/pics/faq?mode=app"));
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Information Faq";
	}

}
