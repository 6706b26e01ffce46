/*
 * Describes a picture-list request for one album identified by a string uid. It passes the API key
 * and a field limiter to PicturesListRequestV2, and load forwards both fields, the uid and the
 * page to ListPicturesApi.albumPics. Equality and hashing combine the base state with albumUid and
 * treat a null uid as a value of its own. The uid is parceled after the base state and read back
 * in the same order.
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

public class AlbumPicsRequestV2 extends PicturesListRequestV2 {

    /**
     * May be null; equals, hashCode and the parcel round trip all accept null.
     */
    private String albumUid;

    public AlbumPicsRequestV2(ApiAccessKey apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter, String albumUid) {
        super(apiKey, apiFieldParameterLimiter);
        this.albumUid = albumUid;
    }

    /**
     * Subclasses can override this to refuse equality with plain instances of this type.
     */
    @Override
    public boolean canEqual(Object o) {
        return o instanceof AlbumPicsRequestV2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AlbumPicsRequestV2)) {
            return false;
        }
        AlbumPicsRequestV2 other = (AlbumPicsRequestV2) o;
        // The reverse check keeps equals symmetric when a subclass narrows canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        String otherAlbumUid = other.albumUid;
        // Two null uids count as equal, while a null uid and a non-null uid do not.
        if (albumUid == null ? otherAlbumUid != null : !albumUid.equals(otherAlbumUid)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null uid contributes 43. For example, a base hash of 1 with a null uid gives 1 * 59 +
        // 43 = 102.
        return super.hashCode() * 59 + (albumUid == null ? 43 : albumUid.hashCode());
    }

    @Override
    public PicturesResult load(int page) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        // Reads the inherited apiKey and apiFieldParameterLimiter fields directly, so the limiter
        // given at construction shapes the response.
        return ListPicturesApi.albumPics(apiKey, apiFieldParameterLimiter, albumUid, page);
    }

    // Parcelable Methods //////////////////////////////////////////////////////////////////////////
    @Override public void writeToParcel(Parcel dest, int flags) {
        // The uid goes after the base state, which is the order the Parcel constructor expects.
        super.writeToParcel(dest, flags);
        dest.writeString(albumUid);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AlbumPicsRequestV2> CREATOR = new CreatorAlbumPicsRequestV2();

    public static class CreatorAlbumPicsRequestV2 implements Parcelable.Creator<AlbumPicsRequestV2> {
        private CreatorAlbumPicsRequestV2() {}

        @Override
        public AlbumPicsRequestV2 createFromParcel(Parcel source) {
            return new AlbumPicsRequestV2(source);
        }

        @Override
        public AlbumPicsRequestV2[] newArray(int size) {
            return new AlbumPicsRequestV2[size];
        }
    }

    public AlbumPicsRequestV2(Parcel in) {
        super(in);
        // Reads albumUid after the base state, mirroring writeToParcel; a null written by
        // writeString comes back as null.
        this.albumUid = in.readString();
    }
}
