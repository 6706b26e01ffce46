/*
 * Full-screen flick view over an album's picture list, which must come from an intent or from
 * saved state. Both sources are passed through the shared album picture cache, and saving state
 * writes the current list back into it.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.lanmezo.android.prcm.activity.basic.PrcmFlickActivityV2;
import jp.lanmezo.android.prcm.api.data.list.AlbumPicsResultV2;

public final class AlbumPicsFlickActivity extends PrcmFlickActivityV2<AlbumPicsResultV2> {

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        AlbumPicsResultV2.cache.set(getResultList());
    }

    @Override
    public AlbumPicsResultV2 onCreateListResult() {
        // The no-argument path has no list to show, so it always throws.
        throw new IllegalArgumentException("call this activity with ListResult intent");
    }

    @Override
    public AlbumPicsResultV2 onCreateListResult(Bundle savedInstanceState) {
        return AlbumPicsResultV2.cache.getNewerNoCheck(super.onCreateListResult(savedInstanceState));
    }

    @Override
    public AlbumPicsResultV2 onCreateListResult(Intent intent) {
        return AlbumPicsResultV2.cache.getNewerNoCheck(super.onCreateListResult(intent));
    }

    @Override
    public final String getAnalyticsScreenName() {
        return "Album Image Flick";
    }


}
