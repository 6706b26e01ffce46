/*
 * Holds the paged list of the account's favorite pictures on top of PicturesListResultV2, with no
 * state of its own. Its one addition is a static cache. Each list change and each parcel write
 * stores this instance there, after the superclass has finished its own work.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.cache.ApiResultCache;

public class FavoritePicsResultV2 extends PicturesListResultV2<FavoritePicsRequestV2> {
    public static final Parcelable.Creator<FavoritePicsResultV2> CREATOR = new CreatorFavoritePicsResultV2();

    public FavoritePicsResultV2(FavoritePicsRequestV2 request) {
        super(request);
    }

    public FavoritePicsResultV2(ApiAccessKeyForAccount apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter) {
        this(new FavoritePicsRequestV2(apiKey, apiFieldParameterLimiter));
    }

    public FavoritePicsResultV2(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One cache shared by every favorites result; onListChanged and writeToParcel refresh it.
     */
    public static final ApiResultCache<FavoritePicsResultV2> cache = new ApiResultCache<>(new ApiResultCache.TimeGuardCacheMap<FavoritePicsResultV2>(1));

    @Override
    public void onListChanged() {
        super.onListChanged();
        // Caches after the superclass has applied the change.
        cache.set(this);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writing to a parcel also refreshes the cache entry.
        cache.set(this);
    }

    public static class CreatorFavoritePicsResultV2 implements Parcelable.Creator<FavoritePicsResultV2> {
        private CreatorFavoritePicsResultV2() {}

        @Override
        public FavoritePicsResultV2 createFromParcel(Parcel parcel) {
            return new FavoritePicsResultV2(parcel);
        }

        @Override
        public FavoritePicsResultV2[] newArray(int i) {
            return new FavoritePicsResultV2[i];
        }
    }
}
