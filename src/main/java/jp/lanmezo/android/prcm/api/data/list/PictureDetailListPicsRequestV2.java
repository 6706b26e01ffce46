/*
 * Serves a list of PictureDetailResult objects the caller already has, without calling the API.
 * Both public constructors keep a read-only view of the list. load copies every item into a new
 * PictureDetailList and returns it as a single page whose total is the item count. The list is
 * parceled as a typed list after the base data, and it takes part in equals and hashCode.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.PictureDetailList;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

/**
 * 指定された {@link PictureDetailResult} のリストに基づいたリクエストを表現するクラスです。
 */
public class PictureDetailListPicsRequestV2 extends PicturesListRequestV2 {

    /**
     * A read-only view. Code holding this field cannot add or remove entries.
     */
    private final List<PictureDetailResult> pictureDetailResultList;

    /**
     * Arrays.asList gives a fixed-size list backed by the array. Writes to the caller's array
     * elements still show through the view.
     */
    public PictureDetailListPicsRequestV2(ApiAccessKey apiAccessKey, ApiFieldParameterLimiter apiFieldParameterLimiter,
            PictureDetailResult[] pictureDetailResultList) {
        this(apiAccessKey, apiFieldParameterLimiter, Arrays.asList(pictureDetailResultList));
    }

    public PictureDetailListPicsRequestV2(ApiAccessKey apiAccessKey, ApiFieldParameterLimiter apiFieldParameterLimiter,
            List<PictureDetailResult> pictureDetailResultList) {
        super(apiAccessKey, apiFieldParameterLimiter);
        // unmodifiableList only wraps the given list. Changes the caller makes to that list later
        // are visible through this field.
        this.pictureDetailResultList = Collections.unmodifiableList(pictureDetailResultList);
    }

    /**
     * The since argument is ignored. For example, three stored items give PicturesResult(3, list
     * of those three, 0) on every call, and since is always 0.
     */
    @Override
    public PicturesResult load(int since) throws ApiAccessException, PrcmException,
            AuthorizationRequiredException {
        // A new PictureDetailList is built on each call, so later changes to the returned list do
        // not touch the stored one.
        PictureDetailList pictureDetailList = new PictureDetailList();
        pictureDetailList.addAll(pictureDetailResultList);
        return new PicturesResult(pictureDetailList.size(), pictureDetailList, 0);
    }

    /**
     * createTypedArrayList reads the layout that writeTypedList produces. It must come after the
     * base data, matching writeToParcel.
     */
    public PictureDetailListPicsRequestV2(Parcel in) {
        super(in);

        pictureDetailResultList = Collections.unmodifiableList(in.createTypedArrayList(PictureDetailResult.CREATOR));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeTypedList(pictureDetailResultList);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public List<PictureDetailResult> getPictureDetailResultList() {
        return pictureDetailResultList;
    }

    @Override
    public boolean canEqual(Object other) {
        return other instanceof PictureDetailListPicsRequestV2;
    }

    /**
     * Two requests match when both accept each other through canEqual, their base data is equal,
     * and their lists hold equal elements in the same order.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PictureDetailListPicsRequestV2)) return false;
        PictureDetailListPicsRequestV2 other = (PictureDetailListPicsRequestV2) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final List<PictureDetailResult> this$pictureDetailResultList = this.getPictureDetailResultList();
        final List<PictureDetailResult> other$pictureDetailResultList = other.getPictureDetailResultList();
        if (this$pictureDetailResultList == null ? other$pictureDetailResultList != null : !this$pictureDetailResultList.equals(other$pictureDetailResultList))
            return false;
        return true;
    }

    /**
     * Follows the same pattern as equals: the base hash times 59 plus the list hash. The value 43
     * stands in for a null list.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final List<PictureDetailResult> $pictureDetailResultList = this.getPictureDetailResultList();
        result = result * PRIME + ($pictureDetailResultList == null ? 43 : $pictureDetailResultList.hashCode());
        return result;
    }

    public static final Parcelable.Creator<PictureDetailListPicsRequestV2> CREATOR = new CreatorPictureDetailListPicsRequestV2();

    public static class CreatorPictureDetailListPicsRequestV2 implements Creator<PictureDetailListPicsRequestV2> {

        private CreatorPictureDetailListPicsRequestV2() {
        }

        @Override
        public PictureDetailListPicsRequestV2 createFromParcel(Parcel source) {
            return new PictureDetailListPicsRequestV2(source);
        }

        @Override
        public PictureDetailListPicsRequestV2[] newArray(int size) {
            return new PictureDetailListPicsRequestV2[size];
        }

    }

}
