/*
 * Describes a paged request whose pages come from AlbumFollowApi.followsList, using only the
 * inherited API key and a page number. It adds no fields, so equality, hashing and parceling are
 * those of ListRequestV2. canEqual limits equality to this type and its subclasses.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.AlbumFollowApi;
import jp.lanmezo.android.prcm.api.data.AlbumDetailPagedList;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class AlbumFollowListRequestV2 extends ListRequestV2<AlbumDetailPagedList> {

    public AlbumFollowListRequestV2(ApiAccessKey apiKey) {
        super(apiKey, null);
    }

    /**
     * Lets a subclass refuse equality with plain instances of this type.
     */
    @Override
    public boolean canEqual(Object o) {
        return o instanceof AlbumFollowListRequestV2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AlbumFollowListRequestV2)) {
            return false;
        }
        // The reverse canEqual check keeps equals symmetric when a subclass overrides canEqual.
        if (!((AlbumFollowListRequestV2) o).canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        // With no own fields, the base comparison alone decides equality.
        return true;
    }

    @Override
    public int hashCode() {
        // Delegating keeps the rule that equal objects have equal hashes, because equals also
        // defers to the base.
        return super.hashCode();
    }

    @Override
    public AlbumDetailPagedList load(int page) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        return AlbumFollowApi.followsList(getApiKey(), page);
    }

    // Parcelable Methods //////////////////////////////////////////////////////////////////////////
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the base state is written, and the Parcel constructor reads only the base state; a
        // new field must be added to both.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AlbumFollowListRequestV2> CREATOR = new CreatorAlbumFollowListRequestV2();

    public static class CreatorAlbumFollowListRequestV2 implements Parcelable.Creator<AlbumFollowListRequestV2> {
        private CreatorAlbumFollowListRequestV2() {}

        @Override
        public AlbumFollowListRequestV2 createFromParcel(Parcel source) {return new AlbumFollowListRequestV2(source);}

        @Override
        public AlbumFollowListRequestV2[] newArray(int size) {return new AlbumFollowListRequestV2[size];}
    }

    public AlbumFollowListRequestV2(Parcel in) {
        super(in);
    }
}
