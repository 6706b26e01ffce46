/*
 * Loads the news list page from the PrcmUrl base, with the tracking query parameters already in
 * the path and a fixed title. The footer is hidden after base setup, and the screen reports "Web
 * News Top" to analytics.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import jp.lanmezo.android.prcm.activity.basic.PrcmNewsWebBrowserActivityV2;
import jp.lanmezo.android.prcm.constants.PrcmUrl;

/**
 * プリキャンニュースのトップ画面(一覧)
 *
 */
public final class WebNewsTopActivity extends PrcmNewsWebBrowserActivityV2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setDefaultParameters("プリキャンニュース", PrcmUrl.getUrl("/news?utm_source=prcm-android&utm_medium=examplemedia&utm_campaign=webview"));
		super.onCreate(savedInstanceState);
		hideFooterNavigation();
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Web News Top";
	}

}
