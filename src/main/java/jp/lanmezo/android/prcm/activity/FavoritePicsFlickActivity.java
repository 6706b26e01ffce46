/*
 * Flick viewer for favorite pictures, built on PrcmFlickActivityV2. It sends an impression event
 * on create and raises the image view count after each picture-info update. When the list result
 * is recreated from an intent or from saved state, it is swapped for the newer copy found in
 * FavoritePicsResultV2's cache; a fresh start keeps the base result.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.lanmezo.android.prcm.activity.basic.PrcmFlickActivityV2;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.list.FavoritePicsResultV2;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public final class FavoritePicsFlickActivity extends PrcmFlickActivityV2<FavoritePicsResultV2> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("timeline_flick");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updatePicInfo() {
        super.updatePicInfo();
        // Runs after every info update, so each update of the shown picture triggers one
        // view-count task.
        execIncreaseImageViewCountTask();
    }

    @Override
    public FavoritePicsResultV2 onCreateListResult(Intent resultFromSoftKeyboard) {
        FavoritePicsResultV2 result = super.onCreateListResult(resultFromSoftKeyboard);
        result = FavoritePicsResultV2.cache.getNewerNoCheck(result);
        return result;
    }

    @Override
    public FavoritePicsResultV2 onCreateListResult(Bundle savedInstanceState) {
        FavoritePicsResultV2 result = super.onCreateListResult(savedInstanceState);
        // With no saved state the base result is returned as it is; only a restored result is
        // checked against the cache.
        if (savedInstanceState == null) {
            return result;
        } else {
            result = FavoritePicsResultV2.cache.getNewerNoCheck(result);
            return result;
        }
    }

    @Override
    public FavoritePicsResultV2 onCreateListResult() {
        // The cast throws ClassCastException if the access key is not an ApiAccessKeyForAccount.
        return new FavoritePicsResultV2((ApiAccessKeyForAccount) getApiAccessKey(), null);
    }

    @Override
    public final String getAnalyticsScreenName() {
        return "Feed Image Flick";
    }
}
