/*
 * Describes one paged request for an album's comments, keyed by an integer album id, that can be
 * compared, hashed and passed between Android components as a Parcelable. load asks
 * AlbumApi.listComments for a given page using the inherited API key, and the base class gets null
 * as its second constructor argument. Equality and hashing combine the base state with sysId. The
 * parcel holds the base state first and sysId after it, and the Parcel constructor reads them back
 * in that order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.AlbumApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.CommentApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class AlbumCommentListRequestV2 extends ListRequestV2<SinceListResultInterface<CommentApiResult>> {

    /**
     * Selects the album whose comments are loaded; it takes part in equals, hashCode and the
     * parcel.
     */
    private final int sysId;

    public AlbumCommentListRequestV2(ApiAccessKey apiKey, int sysId) {
        super(apiKey, null);
        this.sysId = sysId;
    }

    public int getSysId() {
        return sysId;
    }

    /**
     * Subclasses can override this to refuse equality with plain instances of this type, which
     * equals honours through the reverse check.
     */
    @Override
    public boolean canEqual(Object o) {
        return o instanceof AlbumCommentListRequestV2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AlbumCommentListRequestV2)) {
            return false;
        }
        AlbumCommentListRequestV2 other = (AlbumCommentListRequestV2) o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass narrows canEqual.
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
        // For example, a base hash of 2 and sysId 7 give 2 * 59 + 7 = 125.
        return super.hashCode() * 59 + getSysId();
    }

    /**
     * The page number is forwarded unchanged, and any exception from the API call propagates to
     * the caller.
     */
    @Override
    public AlbumCommentsList load(int page) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        return AlbumApi.listComments(getApiKey(), sysId, page);
    }

    // Parcelable Methods //////////////////////////////////////////////////////////////////////////
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(sysId);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AlbumCommentListRequestV2> CREATOR = new CreatorAlbumCommentListRequestV2();

    public static class CreatorAlbumCommentListRequestV2 implements Parcelable.Creator<AlbumCommentListRequestV2> {
        private CreatorAlbumCommentListRequestV2() {}

        @Override public AlbumCommentListRequestV2 createFromParcel(Parcel source) {return new AlbumCommentListRequestV2(source);}

        @Override public AlbumCommentListRequestV2[] newArray(int size) {return new AlbumCommentListRequestV2[size];}
    }

    public AlbumCommentListRequestV2(Parcel in) {
        super(in);
        this.sysId = in.readInt();
    }
}
