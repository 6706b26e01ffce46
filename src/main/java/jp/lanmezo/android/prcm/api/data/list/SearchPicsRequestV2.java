/*
 * Describes a paged picture search as a parcelable request that keeps a keyword, a post-only flag
 * and a sort value. Each call to load passes these and the page number to
 * ListPicturesApi.searchPicsForResult. Equality and hashing cover the three fields plus the
 * superclass state, so two requests built with the same arguments compare equal. writeToParcel and
 * the Parcel constructor must keep the same field order, or restored requests read shifted values.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.ListPicturesApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class SearchPicsRequestV2 extends PicturesListRequestV2 {
    /**
     * The key and limiter go to the superclass. The search fields are only set here or in the
     * Parcel constructor, and nothing shown changes them later.
     */
    public SearchPicsRequestV2(ApiAccessKey apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter, String keyword, boolean isPostOnly, int sort) {
        super(apiKey, apiFieldParameterLimiter);
        this.keyword = keyword;
        this.postOn = isPostOnly;
        this.sort = sort;
    }

    private String keyword;
    private boolean postOn;
    private int sort;

    public String getKeyword() {
        return keyword;
    }

    public boolean isPostOn() {
        return postOn;
    }

    public int getSort() {
        return sort;
    }

    @Override
    public PicturesResult load(int page) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        // The post-only flag reaches the API only when page is -1. For example, postOn true with
        // page -1 passes true, but postOn true with page 3 passes false, so later pages ignore the
        // flag.
        return ListPicturesApi.searchPicsForResult(apiKey, apiFieldParameterLimiter, keyword, page, (postOn && page == -1), sort);
    }

    @Override
    public void setApiFieldParameterLimiter(ApiFieldParameterLimiter apiFieldParameterLimiter) {
        // The superclass stores the limiter first, and then the fields SearchPicturesResult needs
        // are added to it. A null limiter is still stored, but registration is skipped.
        super.setApiFieldParameterLimiter(apiFieldParameterLimiter);
        if (apiFieldParameterLimiter != null) {
            SearchPicturesResult.addRequiredApiFieldParameters(apiFieldParameterLimiter);
        }
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof SearchPicsRequestV2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SearchPicsRequestV2)) {
            return false;
        }
        SearchPicsRequestV2 other = (SearchPicsRequestV2) o;
        // Asking the other object's canEqual makes the test symmetric: a subclass that narrows
        // canEqual will not compare equal to a plain instance from either side.
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        if (isPostOn() != other.isPostOn()) {
            return false;
        }
        if (getSort() != other.getSort()) {
            return false;
        }
        String thisKeyword = getKeyword();
        String otherKeyword = other.getKeyword();
        // The keyword comparison is null-safe: two null keywords count as equal, while null
        // against any string does not.
        if (thisKeyword == null ? otherKeyword != null : !thisKeyword.equals(otherKeyword)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash mixes in the same fields that equals checks, using a multiplier of 59. Booleans
        // map to 79 or 97 and a null keyword maps to 43, so equal requests always give equal
        // hashes.
        int result = super.hashCode() * 59 + (isPostOn() ? 79 : 97);
        result = result * 59 + getSort();
        String thisKeyword = getKeyword();
        return result * 59 + (thisKeyword == null ? 43 : thisKeyword.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is superclass data, keyword, postOn as 1 or 0, then sort. The Parcel
        // constructor reads them back in exactly this order.
        super.writeToParcel(out, flags);
        out.writeString(keyword);
        out.writeInt(postOn ? 1 : 0);
        out.writeInt(sort);
    }
    /**
     * Android finds this static CREATOR by reflection to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SearchPicsRequestV2> CREATOR = new CreatorSearchPicsRequestV2();
    
    public static class CreatorSearchPicsRequestV2 implements Parcelable.Creator<SearchPicsRequestV2> {
        private CreatorSearchPicsRequestV2() {}

        @Override
        public SearchPicsRequestV2  createFromParcel(Parcel in) {
            return new SearchPicsRequestV2(in);
        }
        @Override
        public SearchPicsRequestV2[] newArray(int size) {
            return new SearchPicsRequestV2[size];
        }
    }
    public SearchPicsRequestV2(Parcel in) {
        super(in);
        keyword = in.readString();
        // Only the value 1 restores as true; any other int becomes false.
        postOn = (in.readInt() == 1);
        sort = in.readInt();
    }
}
