/*
 * Fetches pages of the talks joined under the given API key. load calls TalkApi.myJoinedList with
 * the inherited key, the page, and two fixed arguments. The request passes null as its field
 * limiter and keeps no fields of its own, so equals, hashCode and the parcel all defer to
 * ListRequestV2, and canEqual limits equality to this type.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class TalkMyJoinedListRequestV2 extends ListRequestV2<TalkList> {

    public TalkMyJoinedListRequestV2(ApiAccessKey apiKey) {
        // Passes null as the field limiter. load does not read the limiter at all.
        super(apiKey, null);
    }

    public static final Parcelable.Creator<TalkMyJoinedListRequestV2> CREATOR = new CreatorTalkMyJoinedListRequestV2();

    public static class CreatorTalkMyJoinedListRequestV2 implements Parcelable.Creator<TalkMyJoinedListRequestV2> {
        private CreatorTalkMyJoinedListRequestV2() {
        }

        @Override
        public TalkMyJoinedListRequestV2 createFromParcel(Parcel source) {
            return new TalkMyJoinedListRequestV2(source);
        }

        @Override
        public TalkMyJoinedListRequestV2[] newArray(int size) {
            return new TalkMyJoinedListRequestV2[size];
        }
    }

    @Override
    public boolean canEqual(Object other) {
        // A subclass that overrides this can refuse equality with a plain instance, which keeps
        // equals symmetric.
        return other instanceof TalkMyJoinedListRequestV2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TalkMyJoinedListRequestV2)) {
            return false;
        }
        // This check is called on the other object, so an instance of a subclass with its own
        // canEqual is not equal to this one.
        if (!((TalkMyJoinedListRequestV2) o).canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        // There is no state of its own, so matching base fields is enough.
        return true;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the base class's data is written, and the Parcel constructor reads back only that.
        super.writeToParcel(dest, flags);
    }

    public TalkMyJoinedListRequestV2(Parcel source) {
        super(source);
    }

    @Override
    public TalkList load(int page) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        // Reads the inherited apiKey field directly. page is handed to TalkApi unchanged, and 45
        // and null are the same on every call.
        return TalkApi.myJoinedList(apiKey, page, 45, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
