/*
 * Opens the notices page in the shared web browser screen with the title "事務局からのお知らせ" and with
 * navigation buttons turned off.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;
import jp.lanmezo.android.prcm.constants.PrcmUrl;

public class InformationListActivity extends PrcmWebBrowserActivityV2 {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the values are in place when the base class's onCreate
		// runs.
		navigationButtons = false;
		setDefaultParameters("事務局からのお知らせ", PrcmUrl.getUrl("/information"));

		super.onCreate(savedInstanceState);
	}
	
	@Override
	public String getAnalyticsScreenName() {
		return "Information";
	}
}
