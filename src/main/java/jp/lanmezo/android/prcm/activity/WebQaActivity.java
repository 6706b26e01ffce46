/*
 * Opens the QA share page for one consultation id in the shared browser screen, without navigation
 * buttons or the footer.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;

import java.security.InvalidParameterException;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.activity.basic.PrcmWebBrowserActivityV2;

public class WebQaActivity extends PrcmWebBrowserActivityV2 {
    public static final String INTENT_EXTRA_CONSULTATION_ID = "INTENT_EXTRA_CONSULTATION_ID";

    @Override
    public String getAnalyticsScreenName() {
        return "Qa";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // A missing extra throws InvalidParameterException, so every caller must put
        // INTENT_EXTRA_CONSULTATION_ID in the intent.
        if(!intent.hasExtra(INTENT_EXTRA_CONSULTATION_ID)){
            throw new InvalidParameterException();
        }
        final int consultationId = intent.getExtras().getInt(INTENT_EXTRA_CONSULTATION_ID);

        navigationButtons = false;
        // The id is appended right after contents_id=, so id 42 gives
        // .../qa/share/pre-gazo?mode=app&contents_id=42.
        final String url = String.format("http://%s%s%d", PrcmApplication.getWebHost(), "/qa/share/pre-gazo?mode=app&contents_id=", consultationId);
        setDefaultParameters("プリキャンQA", url);

        super.onCreate(savedInstanceState);
        hideFooterNavigation();
    }
}
