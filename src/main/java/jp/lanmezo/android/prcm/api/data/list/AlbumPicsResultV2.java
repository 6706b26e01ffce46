/*
 * Holds the paged picture list of one album and tracks the total count the server reports for it.
 * It is built from an AlbumPicsRequestV2 or restored from a Parcel. The instance is stored in a
 * cache shared by all album results whenever its list changes and whenever it is written to a
 * parcel. The total is written after the superclass state, so the Parcel constructor must read it
 * back in that same position.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.cache.ApiResultCache;

public class AlbumPicsResultV2 extends PicturesListResultV2<AlbumPicsRequestV2> {
    private int total = 0;
    public static final Parcelable.Creator<AlbumPicsResultV2> CREATOR = new CreatorAlbumPicsResultV2();


    public AlbumPicsResultV2(AlbumPicsRequestV2 request) {
        super(request);
    }

    /**
     * Builds the album request from the key, field limiter and album id, then takes the request
     * constructor's path.
     */
    public AlbumPicsResultV2(ApiAccessKey key, ApiFieldParameterLimiter apiFieldParameterLimiter, String albumId) {
        this(new AlbumPicsRequestV2(key, apiFieldParameterLimiter, albumId));
    }

    public AlbumPicsResultV2(Parcel in) {
        super(in);
        // Reads total only after super(in) has consumed the superclass fields, matching the order
        // in writeToParcel.
        total = in.readInt();
    }

    @Override
    public int getTotalCount() {
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A single static cache for every album result; onListChanged and writeToParcel both refresh
     * this instance's entry.
     */
    public static final ApiResultCache<AlbumPicsResultV2> cache = new ApiResultCache<>(new ApiResultCache.TimeGuardCacheMap<AlbumPicsResultV2>(5));


    @Override
    public void onListChanged() {
        super.onListChanged();
        // Caches after the superclass has applied the change, so the stored instance reflects the
        // new list.
        cache.set(this);
    }

    @Override
    public void onTaskPostExecute(SinceListResultInterface<PictureDetailResult> result) {
        super.onTaskPostExecute(result);
        // Total is taken from the latest page and replaces the previous value. It stays 0 until
        // the first page arrives, and it is written to the parcel.
        total = result.getTotal();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(total);
        // Writing to a parcel also refreshes the cache entry, after the total has been written.
        cache.set(this);
    }

    public static class CreatorAlbumPicsResultV2 implements Parcelable.Creator<AlbumPicsResultV2> {
        private CreatorAlbumPicsResultV2() {}

        @Override
        public AlbumPicsResultV2 createFromParcel(Parcel parcel) {
            return new AlbumPicsResultV2(parcel);
        }

        @Override
        public AlbumPicsResultV2[] newArray(int i) {
            return new AlbumPicsResultV2[i];
        }
    }
}
