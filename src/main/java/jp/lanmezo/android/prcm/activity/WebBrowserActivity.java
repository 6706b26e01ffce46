/*
 * Generic in-app browser screen configured entirely by intent extras: title, URL to load,
 * analytics name and three flags that depend only on whether an extra is present. A fresh launch
 * (through onCreate) and a reused instance (through onNewIntent) both take the same
 * reset-then-apply path.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;

public class WebBrowserActivity extends PrcmWebBrowserActivityV2 {
	public static final String INTENT_EXTRA_ANALYTICS_SCREEN_NAME = "screen_name";
	public static final String INTENT_EXTRA_TITLE = "title";
	public static final String INTENT_EXTRA_URL = "url";
	public static final String INTENT_EXTRA_OPEN_LINK_IN_BROWSER = "open_link_in_browser";
	public static final String INTENT_EXTRA_IGNORE_LINK = "ignore_link";
	public static final String INTENT_EXTRA_NO_NAVIGATION_BUTTONS = "no_navigation_buttons";

	/**
	 * Name reported until an intent supplies screen_name; onNewIntent never resets it, so a later
	 * intent without the extra keeps the previous name.
	 */
	private String analyticsScreenName = "Web View";

	@Override
	public String getAnalyticsScreenName() {
		return analyticsScreenName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launch intent is applied only on a fresh start; after recreation from saved state it
		// is not re-applied here.
		if (savedInstanceState == null) {
			onNewIntent(getIntent());
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Title, page and flags are reset first so that values from an earlier intent don't carry
		// over when the new one omits them.
		setTitle("");
		setContentView("about:blank");
		openLinkInBrowser = false;
		ignoreLink = false;

		if (intent.hasExtra(INTENT_EXTRA_ANALYTICS_SCREEN_NAME)) {
			analyticsScreenName = intent.getStringExtra(INTENT_EXTRA_ANALYTICS_SCREEN_NAME);
		}
		if (intent.hasExtra(INTENT_EXTRA_TITLE)) {
			setTitle(intent.getStringExtra(INTENT_EXTRA_TITLE));
		}
		if (intent.hasExtra(INTENT_EXTRA_URL)) {
			setContentView(intent.getStringExtra(INTENT_EXTRA_URL));
		}
		// Presence alone decides these flags: an open_link_in_browser extra holding false still
		// sets openLinkInBrowser to true.
		openLinkInBrowser = intent.hasExtra(INTENT_EXTRA_OPEN_LINK_IN_BROWSER);
		ignoreLink = intent.hasExtra(INTENT_EXTRA_IGNORE_LINK);
		navigationButtons = !intent.hasExtra(INTENT_EXTRA_NO_NAVIGATION_BUTTONS);
	}
}
