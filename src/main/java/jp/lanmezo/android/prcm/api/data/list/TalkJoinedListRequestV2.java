/*
 * Extends the current user's joined-talk request with the id of the user whose joined talks are
 * shown. load is overridden so TalkApi.joinedList receives that id, a fixed 45 and no limiter.
 * equals, hashCode and parceling each add viewUserId after the superclass part.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class TalkJoinedListRequestV2 extends TalkMyJoinedListRequestV2 {
    /**
     * The id is final and is set only by the two constructors.
     */
    private final int viewUserId;

    public TalkJoinedListRequestV2(ApiAccessKey apiAccessKey, int viewUserId) {
        super(apiAccessKey);
        this.viewUserId = viewUserId;
    }

    public int getViewUserId() {
        return viewUserId;
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof TalkJoinedListRequestV2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TalkJoinedListRequestV2)) {
            return false;
        }
        TalkJoinedListRequestV2 other = (TalkJoinedListRequestV2) o;
        // The instanceof test already rejects plain superclass instances. Asking the other
        // object's canEqual also rejects subclasses that narrow it.
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        return getViewUserId() == other.getViewUserId();
    }

    @Override
    public int hashCode() {
        // viewUserId is mixed into the superclass hash with a multiplier of 59, matching the extra
        // field in equals.
        return super.hashCode() * 59 + getViewUserId();
    }

    @Override
    public TalkList load(int page) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        // This uses viewUserId instead of whatever the superclass load would request.
        return TalkApi.joinedList(apiKey, viewUserId, page, 45, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // viewUserId follows the superclass data, and the Parcel constructor reads it last.
        parcel.writeInt(viewUserId);

    }

    public TalkJoinedListRequestV2(Parcel in) {
        super(in);
        viewUserId = in.readInt();
    }

    public static final Parcelable.Creator<TalkJoinedListRequestV2> CREATOR = new CreatorTalkJoinedListRequestV2();

    public static class CreatorTalkJoinedListRequestV2 implements Parcelable.Creator<TalkJoinedListRequestV2> {
        private CreatorTalkJoinedListRequestV2() {}

        @Override
        public TalkJoinedListRequestV2 createFromParcel(Parcel in) {
            return new TalkJoinedListRequestV2(in);
        }
        @Override
        public TalkJoinedListRequestV2[] newArray(int size) {
            return new TalkJoinedListRequestV2[size];
        }
    }
}
