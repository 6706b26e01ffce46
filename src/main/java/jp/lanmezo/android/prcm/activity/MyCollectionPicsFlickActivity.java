/*
 * Flick viewer for collection pictures, which works only when the caller passes the list result in
 * the intent, because building its own list throws.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;

import jp.lanmezo.android.prcm.activity.basic.PrcmFlickActivityV2;
import jp.lanmezo.android.prcm.api.data.list.MyCollectionPicsResultV2;

public final class MyCollectionPicsFlickActivity extends PrcmFlickActivityV2<MyCollectionPicsResultV2> {

    @Override
    public MyCollectionPicsResultV2 onCreateListResult() {
        // Reached only when no list result was supplied, so a caller that skips the intent data
        // fails here.
        throw new IllegalArgumentException("call this activity with ListResult intent");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final String getAnalyticsScreenName() {
        return "マイコレ画像フリック";
    }
}
