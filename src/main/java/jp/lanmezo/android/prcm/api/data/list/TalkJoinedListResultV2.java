/*
 * Holds the paged list of joined talks that a TalkMyJoinedListRequestV2 loads, and adds the
 * server's total to what ListResultV2 keeps. After each page arrives, onTaskPostExecute lets the
 * base class handle the page first and then stores that page's getTotal value. The total is
 * written to the parcel after the base class's data and is read back in the same order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class TalkJoinedListResultV2 extends ListResultV2<TalkDetailResult, TalkMyJoinedListRequestV2> {

    /**
     * Zero until the first page arrives. Each later page replaces the value instead of adding to
     * it.
     */
    private int totalCount;

    public TalkJoinedListResultV2(TalkMyJoinedListRequestV2 request) {
        super(request);
    }
    public static final Parcelable.Creator<TalkJoinedListResultV2> CREATOR = new CreatorTalkJoinedListResultV2();

    @Override
    public int getTotalCount() {
        return totalCount;
    }


    /**
     * POST EXECUTE
     *
     * @param listResult コレクション
     */
    @Override
    public void onTaskPostExecute(SinceListResultInterface<TalkDetailResult> listResult) {
        super.onTaskPostExecute(listResult);
        // For a TalkList, getTotal is the server's "count" field and not the size of this page, so
        // this holds the total across all pages.
        totalCount = listResult.getTotal();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after the base class's data, because the Parcel constructor reads super's
        // fields first and this int last.
        dest.writeInt(totalCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TalkJoinedListResultV2(Parcel source) {
        super(source);
        totalCount = source.readInt();
    }

    public static class CreatorTalkJoinedListResultV2 implements Parcelable.Creator<TalkJoinedListResultV2> {
        private CreatorTalkJoinedListResultV2() {
        }

        @Override
        public TalkJoinedListResultV2 createFromParcel(Parcel source) {
            return new TalkJoinedListResultV2(source);
        }

        @Override
        public TalkJoinedListResultV2[] newArray(int size) {
            return new TalkJoinedListResultV2[size];
        }
    }
}
