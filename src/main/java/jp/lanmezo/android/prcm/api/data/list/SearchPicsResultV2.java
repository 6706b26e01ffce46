/*
 * Holds the growing result list of a picture keyword search, and builds or wraps a
 * SearchPicsRequestV2 that does the loading. After each loaded page it records the server's total
 * count. All instances share a static cache, and an instance puts itself in that cache whenever
 * its list changes and whenever it is written to a Parcel. totalCount is parceled after the
 * superclass state and read back in the same position.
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

public class SearchPicsResultV2 extends PicturesListResultV2<SearchPicsRequestV2> {
    private int totalCount = 0;
    /**
     * This is a single cache shared by every instance, limited to 5 entries by an LRU map.
     */
    public static final ApiResultCache<SearchPicsResultV2> cache = new ApiResultCache<SearchPicsResultV2>(new ApiResultCache.LruCacheMap(5));
    public SearchPicsResultV2(SearchPicsRequestV2 listRequestV2) {
        super(listRequestV2);
    }
    public SearchPicsResultV2(ApiAccessKey apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter, String keyword, boolean isPostOnly, int sort) {
        super(new SearchPicsRequestV2(apiKey, apiFieldParameterLimiter, keyword, isPostOnly, sort));
    }
    public SearchPicsResultV2(ApiAccessKey apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter, String keyword, boolean isPostOnly) {
        // This shorter constructor fixes sort to 0.
        super(new SearchPicsRequestV2(apiKey, apiFieldParameterLimiter, keyword, isPostOnly, 0));
    }

    @Override
    public void onTaskPostExecute(SinceListResultInterface<PictureDetailResult> sinceListResult) {
        super.onTaskPostExecute(sinceListResult);
        // The superclass handles the page first. The total is then overwritten with the count from
        // the latest response rather than added up.
        totalCount = sinceListResult.getTotal();
    }
    @Override
    public int getTotalCount() {
        return totalCount;
    }
    public static void cacheClear() {
        ApiResultCache.clear(cache);
    }
    @Override
    public void onListChanged() {
        super.onListChanged();
        // The cache is updated after the superclass reacts, so the cached entry reflects the
        // changed list.
        cache.set(this);
    }

    public boolean loadNextbySinceIdNext(int sinceId) {
        // This returns false without loading once results.hasAllData is set. Otherwise it returns
        // whatever loadBySinceId reports.
        if (results.hasAllData) {
            return false;
        }
        return loadBySinceId(sinceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // totalCount follows the superclass data, and the Parcel constructor reads it in that same
        // slot. Writing to a Parcel also refreshes this instance in the shared cache.
        parcel.writeInt(totalCount);
        cache.set(this);
    }

    public SearchPicsResultV2(Parcel in) {
        super(in);
        totalCount = in.readInt();
    }

    public static final Parcelable.Creator<SearchPicsResultV2> CREATOR = new CreatorSearchPicsResultV2();

    public static class CreatorSearchPicsResultV2 implements Parcelable.Creator<SearchPicsResultV2> {
        private CreatorSearchPicsResultV2() {}

        @Override
        public SearchPicsResultV2 createFromParcel(Parcel in) {
            return new SearchPicsResultV2(in);
        }
        @Override
        public SearchPicsResultV2[] newArray(int size) {
            return new SearchPicsResultV2[size];
        }
    }
}
