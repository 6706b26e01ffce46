/*
 * Describes one paged request for the users who follow an album, keyed by an integer album id.
 * load forwards the key, the id and the page to AlbumFollowApi.followersList, and the base class
 * gets null as its second constructor argument. Equality and hashing combine the base state with
 * sysId. The parcel holds the base state and then sysId, and the Parcel constructor reads them
 * back in that order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.AlbumFollowApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class AlbumFollowerListRequestV2 extends ListRequestV2<SinceListResultInterface<ProfileApiResult>> {

    /**
     * Selects the album whose followers are loaded; it takes part in equals, hashCode and the
     * parcel.
     */
    private final int sysId;

    public AlbumFollowerListRequestV2(ApiAccessKey apiKey, int sysId) {
        super(apiKey, null);
        this.sysId = sysId;
    }

    public int getSysId() {
        return sysId;
    }

    /**
     * Subclasses can override this to refuse equality with plain instances of this type.
     */
    @Override
    public boolean canEqual(Object o) {
        return o instanceof AlbumFollowerListRequestV2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AlbumFollowerListRequestV2)) {
            return false;
        }
        AlbumFollowerListRequestV2 other = (AlbumFollowerListRequestV2) o;
        // The reverse check keeps equals symmetric when a subclass narrows canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        return getSysId() == other.getSysId();
    }

    @Override
    public int hashCode() {
        // For example, a base hash of 3 and sysId 10 give 3 * 59 + 10 = 187.
        return super.hashCode() * 59 + getSysId();
    }

    @Override
    public AlbumFollowerList load(int page) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        return AlbumFollowApi.followersList(getApiKey(), sysId, page);
    }

    // Parcelable Methods //////////////////////////////////////////////////////////////////////////
    @Override public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: the base state first, then sysId.
        super.writeToParcel(dest, flags);
        dest.writeInt(sysId);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AlbumFollowerListRequestV2> CREATOR = new CreatorAlbumFollowerListRequestV2();

    public static class CreatorAlbumFollowerListRequestV2 implements Parcelable.Creator<AlbumFollowerListRequestV2> {
        private CreatorAlbumFollowerListRequestV2() {}

        @Override public AlbumFollowerListRequestV2 createFromParcel(Parcel source) {return new AlbumFollowerListRequestV2(source);}

        @Override public AlbumFollowerListRequestV2[] newArray(int size) {return new AlbumFollowerListRequestV2[size];}
    }

    public AlbumFollowerListRequestV2(Parcel in) {
        super(in);
        // Reads sysId after the base state, mirroring writeToParcel.
        this.sysId = in.readInt();
    }
}
