/*
 * Keeps the paged list of a talk's members and builds its own TalkMemberListRequestV2 from the API
 * key, talk id and field limiter. After each page, onTaskPostExecute passes the page to
 * ListResultV2 and then records the server's member count, which getTotalCount returns. That count
 * is written to the parcel after the base class's data and is read back in the same order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class TalkMemberListResultV2 extends ListResultV2<ProfileApiResult, TalkMemberListRequestV2> {

    /**
     * Each page replaces this value instead of adding to it, so it holds the count from the latest
     * response.
     */
    private int totalCount;

    public TalkMemberListResultV2(ApiAccessKey apiKey,
                                  final long talkId, ApiFieldParameterLimiter apiFieldParameterLimiter) {
        // Wraps the three arguments in a new request that ListResultV2 keeps and uses for loading.
        super(new TalkMemberListRequestV2(apiKey, talkId,
                apiFieldParameterLimiter));
    }

    public static final Parcelable.Creator<TalkMemberListResultV2> CREATOR = new CreatorTalkMemberListResultV2();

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
        // TalkMemberList.getCount returns the server's "count" of members, while its getTotal is
        // the size of the page just loaded. This is 0 before the first page.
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

    public TalkMemberListResultV2(Parcel source) {
        super(source);
        // Must follow super(source), because the base class's fields come first in the parcel.
        totalCount = source.readInt();
    }

    public static class CreatorTalkMemberListResultV2 implements Parcelable.Creator<TalkMemberListResultV2> {
        private CreatorTalkMemberListResultV2() {
        }

        @Override
        public TalkMemberListResultV2 createFromParcel(Parcel source) {
            return new TalkMemberListResultV2(source);
        }

        @Override
        public TalkMemberListResultV2[] newArray(int size) {
            return new TalkMemberListResultV2[size];
        }
    }
}
