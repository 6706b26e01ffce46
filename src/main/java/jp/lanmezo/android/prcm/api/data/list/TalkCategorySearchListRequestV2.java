/*
 * Requests pages of talks filtered by category id, subcategory id and sort type. load passes
 * these, the page and a fixed 45 to TalkApi.searchCategoryTalks, along with the current limiter.
 * The three fields are final and are set either by the main constructor or by the Parcel
 * constructor. equals and hashCode cover all three plus the superclass state, so requests with the
 * same filters match.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class TalkCategorySearchListRequestV2 extends ListRequestV2<TalkList> {
    /**
     * The filter values never change after construction, which keeps the hash of a stored request
     * stable.
     */
    private final int categoryId;
    private final int subCategoryId;
    private final int sortType;

    public TalkCategorySearchListRequestV2(ApiAccessKey apiAccessKey, int categoryId, int subCategoryId, int sortType, ApiFieldParameterLimiter apiFieldParameterLimiter) {
        super(apiAccessKey, apiFieldParameterLimiter);
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.sortType = sortType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof TalkCategorySearchListRequestV2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TalkCategorySearchListRequestV2)) {
            return false;
        }
        TalkCategorySearchListRequestV2 other = (TalkCategorySearchListRequestV2) o;
        // Checking the other object's canEqual keeps equality symmetric when a subclass narrows
        // canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        if (getCategoryId() != other.getCategoryId()) {
            return false;
        }
        if (getSubCategoryId() != other.getSubCategoryId()) {
            return false;
        }
        // sortType has no getter, so it is compared through the field directly.
        return sortType == other.sortType;
    }

    @Override
    public int hashCode() {
        // The hash combines the superclass hash with categoryId, subCategoryId and sortType, using
        // a multiplier of 59. These are the same values equals compares.
        int result = super.hashCode() * 59 + getCategoryId();
        result = result * 59 + getSubCategoryId();
        return result * 59 + sortType;
    }

    @Override
    public TalkList load(int page) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        // The limiter is read through getApiFieldParameterLimiter, so it is the one currently set
        // rather than the one given at construction. The value 45 is fixed for every page.
        return TalkApi.searchCategoryTalks(apiKey, categoryId, subCategoryId, sortType, page, 45, getApiFieldParameterLimiter());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order is superclass fields, categoryId, subCategoryId, then sortType. The Parcel
        // constructor reads them back in this order.
        super.writeToParcel(parcel, i);
        parcel.writeInt(categoryId);
        parcel.writeInt(subCategoryId);
        parcel.writeInt(sortType);
    }

    public TalkCategorySearchListRequestV2(Parcel in) {
        super(in);
        // The fields are read in the order writeToParcel wrote them, after the superclass data.
        categoryId = in.readInt();
        subCategoryId = in.readInt();
        sortType = in.readInt();
    }

    /**
     * Android looks up this CREATOR by reflection. Its nested class name differs from the outer
     * class name, but only the field name matters.
     */
    public static final Parcelable.Creator<TalkCategorySearchListRequestV2> CREATOR = new CreatorTalkSearchListRequestV2();

    public static class CreatorTalkSearchListRequestV2 implements Parcelable.Creator<TalkCategorySearchListRequestV2> {
        private CreatorTalkSearchListRequestV2() {}

        @Override
        public TalkCategorySearchListRequestV2 createFromParcel(Parcel in) {
            return new TalkCategorySearchListRequestV2(in);
        }
        @Override
        public TalkCategorySearchListRequestV2[] newArray(int size) {
            return new TalkCategorySearchListRequestV2[size];
        }
    }
}
