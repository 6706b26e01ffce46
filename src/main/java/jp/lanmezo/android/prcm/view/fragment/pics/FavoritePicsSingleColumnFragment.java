/*
 * Supplies a single-column picture list backed by FavoritePicsResultV2 for the account behind the
 * API access key.
 */
package jp.lanmezo.android.prcm.view.fragment.pics;

import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.list.FavoritePicsResultV2;

public class FavoritePicsSingleColumnFragment extends PicsSingleColumnFragment<FavoritePicsResultV2> {

    @Override
    public FavoritePicsResultV2 createListResult() {
        final ApiAccessKeyForAccount apiAccessKey = (ApiAccessKeyForAccount)getApiAccessKey();

        // PicsSingleColumnFragment calls createListResult in onCreate, so the access key must be
        // set before then.
        if (apiAccessKey == null) {
            throw new IllegalStateException("Must set api access key.");
        }

        return new FavoritePicsResultV2(apiAccessKey, null);
    }
}
