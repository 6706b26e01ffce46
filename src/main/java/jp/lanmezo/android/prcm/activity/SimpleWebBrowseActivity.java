/*
 * Opens a web page whose URL and title come from the intent extras, with navigation buttons turned
 * off.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;

/**
 * Webブラウザ。指定のURLを指定のタイトルにて表示する。
 */
public class SimpleWebBrowseActivity extends PrcmWebBrowserActivityV2 {

    public static final String INTENT_EXTRA_TITLE = "title";
    public static final String INTENT_EXTRA_URL = "url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These defaults are set before super.onCreate so they are in place when the base class's
        // onCreate runs; a missing extra gives null for the url or title.
        navigationButtons = false;
        final String url = getIntent().getStringExtra(INTENT_EXTRA_URL);
        final String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
        setDefaultParameters(title, url);

        super.onCreate(savedInstanceState);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "SimpleWebBrowseActivity";
    }

}
