/*
 * Shows a fixed list of pictures through a PictureDetailListPicsRequestV2, and keeps the latest
 * instance in a static cache. Both list constructors wrap their arguments in that request. The
 * total count is the size of the request's list, not a value from any loaded page. The cache is
 * updated whenever the list changes and whenever the object is written to a parcel.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.cache.ApiResultCache;

/**
 * 指定された {@link PictureDetailResult} のリストのビューを表現するクラスです。
 */
public class PictureDetailListPicsResultV2 extends PicturesListResultV2<PictureDetailListPicsRequestV2> {

    /**
     * Static, so one cache is shared by every instance of this class.
     */
    public static final ApiResultCache<PictureDetailListPicsResultV2> cache = new ApiResultCache<PictureDetailListPicsResultV2>(
            new ApiResultCache.TimeGuardCacheMap(5));

    public PictureDetailListPicsResultV2(ApiAccessKey apiAccessKey, ApiFieldParameterLimiter apiFieldParameterLimiter,
            PictureDetailResult[] pictureDetailResultList) {
        super(new PictureDetailListPicsRequestV2(apiAccessKey, apiFieldParameterLimiter, pictureDetailResultList));
    }

    public PictureDetailListPicsResultV2(ApiAccessKey apiAccessKey, ApiFieldParameterLimiter apiFieldParameterLimiter,
            List<PictureDetailResult> pictureDetailResultList) {
        super(new PictureDetailListPicsRequestV2(apiAccessKey, apiFieldParameterLimiter, pictureDetailResultList));
    }

    @Override
    public int getTotalCount() {
        // Taken from the request's list each time, so it equals the number of pictures given at
        // construction.
        return getRequest().getPictureDetailResultList().size();
    }

    /**
     * Runs after the base handling, so the cache receives the instance once its list is up to
     * date.
     */
    @Override
    public void onListChanged() {
        super.onListChanged();

        cache.set(this);
    }

    /**
     * The instance is also stored in the cache after it is written, so writing it to a parcel
     * refreshes the cache.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        cache.set(this);
    }

    /**
     * Only the base data is read, because this class writes nothing extra. Restoring from a parcel
     * does not touch the cache.
     */
    public PictureDetailListPicsResultV2(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PictureDetailListPicsResultV2> CREATOR = new CreatorPictureDetailListPicsResultV2();

    public static class CreatorPictureDetailListPicsResultV2 implements Creator<PictureDetailListPicsResultV2> {

        private CreatorPictureDetailListPicsResultV2() {
        }

        @Override
        public PictureDetailListPicsResultV2 createFromParcel(Parcel in) {
            return new PictureDetailListPicsResultV2(in);
        }

        @Override
        public PictureDetailListPicsResultV2[] newArray(int size) {
            return new PictureDetailListPicsResultV2[size];
        }

    }

}
