/*
 * Requests pages of the user's talk history. Loading goes through TalkApi.historyList with a fixed
 * 45 and no field limiter. The class has no fields of its own, so equals, hashCode and parceling
 * all defer to the superclass. The one type check that matters is canEqual, which keeps instances
 * from matching other request types.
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

public class TalkHistoryListRequestV2 extends ListRequestV2<TalkList> {
    public TalkHistoryListRequestV2(ApiAccessKey apiAccessKey) {
        // No limiter is stored; null is passed to the superclass.
        super(apiAccessKey, null);
    }
    @Override
    public TalkList load(int page) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        // A null limiter is passed here regardless of what the superclass holds.
        return TalkApi.historyList(apiKey, page, 45, null);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof TalkHistoryListRequestV2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TalkHistoryListRequestV2)) {
            return false;
        }
        // The check asks the other object's canEqual, so that a subclass narrowing canEqual does
        // not compare equal to an instance of this class.
        if (!((TalkHistoryListRequestV2) o).canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash comes only from the superclass, which matches an equals that adds no fields.
        return super.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // No fields are added, so the Parcel constructor only needs the superclass to read its
        // part.
        super.writeToParcel(parcel, i);
    }

    public TalkHistoryListRequestV2(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TalkHistoryListRequestV2> CREATOR = new CreatorTalkHistoryListRequestV2();

    public static class CreatorTalkHistoryListRequestV2 implements Parcelable.Creator<TalkHistoryListRequestV2> {
        private CreatorTalkHistoryListRequestV2() {}

        @Override
        public TalkHistoryListRequestV2 createFromParcel(Parcel in) {
            return new TalkHistoryListRequestV2(in);
        }
        @Override
        public TalkHistoryListRequestV2[] newArray(int size) {
            return new TalkHistoryListRequestV2[size];
        }
    }
}
