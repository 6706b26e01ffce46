/*
 * Describes how to fetch pages of one talk's members. The API key and field limiter go to
 * ListRequestV2, and the talk id is kept here. load passes these values and a page number to
 * TalkApi.memberList. equals and hashCode add the talk id to the base class's checks, and canEqual
 * is consulted from the other side. The talk id is written to the parcel after the base class's
 * data and is read back in the same order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class TalkMemberListRequestV2 extends ListRequestV2<SinceListResultInterface<ProfileApiResult>> {

    /**
     * Talk whose members are listed. It takes part in equals, hashCode and the parcel.
     */
    private final long talkId;

    public TalkMemberListRequestV2(ApiAccessKey apiKey, final long talkId, ApiFieldParameterLimiter apiFieldParameterLimiter) {
        super(apiKey, apiFieldParameterLimiter);
        this.talkId = talkId;
    }

    public static final Parcelable.Creator<TalkMemberListRequestV2> CREATOR = new CreatorTalkMemberListRequestV2();

    public static class CreatorTalkMemberListRequestV2 implements Parcelable.Creator<TalkMemberListRequestV2> {
        private CreatorTalkMemberListRequestV2() {
        }

        @Override
        public TalkMemberListRequestV2 createFromParcel(Parcel source) {
            return new TalkMemberListRequestV2(source);
        }

        @Override
        public TalkMemberListRequestV2[] newArray(int size) {
            return new TalkMemberListRequestV2[size];
        }
    }

    @Override
    public boolean canEqual(Object other) {
        // A subclass that overrides this can refuse equality with a plain instance, which keeps
        // equals symmetric.
        return other instanceof TalkMemberListRequestV2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TalkMemberListRequestV2)) {
            return false;
        }
        TalkMemberListRequestV2 other = (TalkMemberListRequestV2) o;
        // This check is called on the other object, so an instance of a subclass with its own
        // canEqual is not equal to this one.
        if (!other.canEqual(this)) {
            return false;
        }
        // Whatever ListRequestV2 compares must also match before the talk ids are compared.
        if (!super.equals(o)) {
            return false;
        }
        return getTalkId() == other.getTalkId();
    }

    public long getTalkId() {
        return talkId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long talkId = getTalkId();
        // XORs the high and low 32 bits of the id, because >>> binds tighter than ^. For example,
        // id 7 adds 7, giving result * 59 + 7.
        return result * 59 + (int) (talkId ^ talkId >>> 32);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.talkId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TalkMemberListRequestV2(Parcel source) {
        super(source);
        // Read after the base class's fields, matching the order in writeToParcel.
        this.talkId = source.readLong();
    }

    @Override
    public TalkMemberList load(int page) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        return TalkApi.memberList(getApiKey(), talkId, page,
                getApiFieldParameterLimiter());
    }
}
