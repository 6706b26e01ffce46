/*
 * Keeps the paged list of a talk's blocked members and builds its own
 * TalkMemberBlockedListRequestV2 from the API key, talk id and field limiter. After each page,
 * onTaskPostExecute passes the page to ListResultV2 and then records the server's member count,
 * which getTotalCount returns. That count is written to the parcel after the base class's data and
 * is read back in the same order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class TalkMemberBlockedListResultV2 extends ListResultV2<ProfileApiResult, TalkMemberBlockedListRequestV2> {

    /**
     * Each page replaces this value instead of adding to it, so it holds the count from the latest
     * response.
     */
    private int totalCount;

    public TalkMemberBlockedListResultV2(ApiAccessKey apiKey,
                                         final long talkId, ApiFieldParameterLimiter apiFieldParameterLimiter) {
        // Wraps the three arguments in a new request that ListResultV2 keeps and uses for loading.
        super(new TalkMemberBlockedListRequestV2(apiKey, talkId, apiFieldParameterLimiter));
    }

    public static final Parcelable.Creator<TalkMemberBlockedListResultV2> CREATOR = new CreatorTalkMemberBlockedListResultV2();

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * POST EXECUTE
     *
     * @param result コレクション
     */
    @Override
    public void onTaskPostExecute(SinceListResultInterface<ProfileApiResult> result) {
        super.onTaskPostExecute(result);
        // TalkMemberBlockedList.getCount returns the server's "count" of blocked members, while
        // its getTotal is the size of the page just loaded. This is 0 before the first page.
        totalCount = result.getCount();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base class's data. The Parcel constructor reads it last.
        dest.writeInt(totalCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TalkMemberBlockedListResultV2(Parcel source) {
        super(source);
        // Must follow super(source), because the base class's fields come first in the parcel.
        totalCount = source.readInt();
    }

    public static class CreatorTalkMemberBlockedListResultV2 implements Parcelable.Creator<TalkMemberBlockedListResultV2> {
        private CreatorTalkMemberBlockedListResultV2() {
        }

        @Override
        public TalkMemberBlockedListResultV2 createFromParcel(Parcel source) {
            return new TalkMemberBlockedListResultV2(source);
        }

        @Override
        public TalkMemberBlockedListResultV2[] newArray(int size) {
            return new TalkMemberBlockedListResultV2[size];
        }
    }
}
