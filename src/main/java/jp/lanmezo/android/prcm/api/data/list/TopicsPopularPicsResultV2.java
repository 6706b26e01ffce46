/*
 * Accumulates popular-picture pages for a topic, keeps the total from the latest page, and stores
 * itself in a static cache shared by the class. cache.set(this) runs whenever the list changes and
 * whenever the object is parcelled, so the cached entry follows the last instance touched in
 * either way. Construction, including from a Parcel, does not store anything in the cache.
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

public class TopicsPopularPicsResultV2 extends PicturesListResultV2<TopicsPopularPicsRequestV2> {

    /**
     * A single cache shared by every instance, built around a TimeGuardCacheMap with the argument
     * 5 * 1 as written.
     */
    public static final ApiResultCache<TopicsPopularPicsResultV2> cache = new ApiResultCache<TopicsPopularPicsResultV2>(new ApiResultCache.TimeGuardCacheMap(5 * 1));

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TopicsPopularPicsResultV2> CREATOR = new CreatorTopicsPopularPicsResultV2();

    /**
     * Starts at 0 until the first page arrives, then holds that page's total.
     */
    private int totalCount = 0;

    public TopicsPopularPicsResultV2(TopicsPopularPicsRequestV2 request) {
        super(request);
    }

    @SuppressWarnings("UnusedDeclaration")
    public TopicsPopularPicsResultV2(ApiAccessKey apiAccessKey, ApiFieldParameterLimiter apiFieldParameterLimiter, int topicId) {
        super(new TopicsPopularPicsRequestV2(apiAccessKey, apiFieldParameterLimiter, topicId));
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void onListChanged() {
        super.onListChanged();
        // Runs after the base update, so the cache receives the already changed list.
        cache.set(this);
    }

    @Override
    public void onTaskPostExecute(SinceListResultInterface<PictureDetailResult> result) {
        super.onTaskPostExecute(result);
        // Overwritten with the latest page's total, not accumulated.
        totalCount = result.getTotal();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(totalCount);
        // Parcelling has a side effect: it makes this instance the cached one, even when the list
        // has not changed.
        cache.set(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class CreatorTopicsPopularPicsResultV2 implements Parcelable.Creator<TopicsPopularPicsResultV2> {

        private CreatorTopicsPopularPicsResultV2() {}

        @Override
        public TopicsPopularPicsResultV2[] newArray(int size) {
            return new TopicsPopularPicsResultV2[size];
        }

        @Override
        public TopicsPopularPicsResultV2 createFromParcel(Parcel source) {
            return new TopicsPopularPicsResultV2(source);
        }

    }

    public TopicsPopularPicsResultV2(Parcel source) {
        super(source);
        // An instance restored from a Parcel is not put into the cache until its list changes or
        // it is parcelled again.
        totalCount = source.readInt();
    }

}
