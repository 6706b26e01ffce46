/*
 * A list request for the popular pictures of a topic, identified by id, that loads pages through
 * ListPicturesApi.topicsPopularPics. The overridden setApiFieldParameterLimiter adds "count" and
 * the PicturesResult fields to any non-null limiter. The id is parcelled after the base state and
 * read back in the same order. equals and hashCode extend the base versions with id.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.ListPicturesApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class TopicsPopularPicsRequestV2 extends PicturesListRequestV2 {

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TopicsPopularPicsRequestV2> CREATOR = new CreatorTopicsPopularPicsRequestV2();

    /**
     * Set only in the constructors and included in parcelling, equality and hashing.
     */
    private int id;

    public TopicsPopularPicsRequestV2(ApiAccessKey apiAccessKey, ApiFieldParameterLimiter apiFieldParameterLimiter, int id) {
        super(apiAccessKey, apiFieldParameterLimiter);
        this.id = id;
    }

    @Override
    public void setApiFieldParameterLimiter(ApiFieldParameterLimiter apiFieldParameterLimiter) {
        // The base setter runs first, then the extra fields are added to the same limiter object,
        // so they also change what the caller holds.
        super.setApiFieldParameterLimiter(apiFieldParameterLimiter);

        // A null limiter is stored as null and nothing is added.
        if (apiFieldParameterLimiter != null) {
            apiFieldParameterLimiter.addAll("count");
            PicturesResult.addRequiredApiFieldParameters(apiFieldParameterLimiter);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
    }

    @Override
    public PicturesResult load(int since) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        // Reads the limiter field directly and passes -1 as the last argument, as it stands.
        return ListPicturesApi.topicsPopularPics(apiKey, apiFieldParameterLimiter, id, since, -1);
    }

    public static class CreatorTopicsPopularPicsRequestV2 implements Parcelable.Creator<TopicsPopularPicsRequestV2> {

        private CreatorTopicsPopularPicsRequestV2() {}

        @Override
        public TopicsPopularPicsRequestV2 createFromParcel(Parcel source) {
            return new TopicsPopularPicsRequestV2(source);
        }

        @Override
        public TopicsPopularPicsRequestV2[] newArray(int size) {
            return new TopicsPopularPicsRequestV2[size];
        }

    }

    /**
     * Reads id after the base state, matching writeToParcel.
     */
    public TopicsPopularPicsRequestV2(Parcel source) {
        super(source);
        id = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TopicsPopularPicsRequestV2)) return false;
        TopicsPopularPicsRequestV2 other = (TopicsPopularPicsRequestV2) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        // Two requests with the same base state but different topic ids are not equal.
        if (this.id != other.id) return false;
        return true;
    }

    @Override
    public boolean canEqual(Object other) {
        return other instanceof TopicsPopularPicsRequestV2;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: base hash 10 and id 3 give 10*59+3 = 593.
        result = result * 59 + this.id;
        return result;
    }

}
