/*
 * Describes the request that loads pages of comments for one picture. It keeps the picture and
 * gives the superclass a null field limiter. load fetches one page at a given since value through
 * PictureCommentApi.list. Equality and hash code come from the superclass fields alone because the
 * picture is excluded. The picture is parceled after the superclass state and read back in the
 * same order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.PictureCommentApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.CommentApiResult;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@EqualsAndHashCode(callSuper = true)
public class CommentListRequestV2 extends ListRequestV2<SinceListResultInterface<CommentApiResult>> {
    public static final Parcelable.Creator<CommentListRequestV2> CREATOR = new CreatorCommentListRequestV2();
    /**
     * Left out of equals and hashCode, so two requests whose superclass fields match compare equal
     * even when they hold different pictures.
     */
    @Getter
    @EqualsAndHashCode.Exclude
    private final PictureDetailResult picture;

    public CommentListRequestV2(ApiAccessKey key, PictureDetailResult picture) {
        // The comment request passes no field limiter to the superclass, unlike the picture list
        // requests.
        super(key, null);
        this.picture = picture;
    }

    public CommentListRequestV2(Parcel parcel) {
        super(parcel);
        // Must follow super(parcel), because writeToParcel writes the picture after the superclass
        // fields.
        this.picture = parcel.readParcelable(PictureDetailResult.class.getClassLoader());
    }

    /**
     * @return gazoId
     */
    public long getGazoId() {
        return picture.getGazoId();
    }

    /**
     * Passes the key, the picture and since unchanged to the comment API; each call returns one
     * page as a SinceListResultInterface.
     */
    @Override
    public SinceListResultInterface<CommentApiResult> load(int since) throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        return PictureCommentApi.list(this.apiKey, this.picture, since, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(this.picture, flags);
    }

    public static class CreatorCommentListRequestV2 implements Parcelable.Creator<CommentListRequestV2> {
        private CreatorCommentListRequestV2() {}

        @Override
        public CommentListRequestV2 createFromParcel(Parcel parcel) {
            return new CommentListRequestV2(parcel);
        }

        @Override
        public CommentListRequestV2[] newArray(int i) {
            return new CommentListRequestV2[i];
        }
    }
}
