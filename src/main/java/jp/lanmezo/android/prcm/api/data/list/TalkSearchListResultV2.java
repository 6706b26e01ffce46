/*
 * Holds the accumulated results of a talk search request and adds the total reported by the loaded
 * pages. After the base class handles a page in onTaskPostExecute, totalCount is replaced by that
 * page's total, so it reflects the most recent page. The count is parcelled after the base state
 * and is read back in the same order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class TalkSearchListResultV2 extends ListResultV2<TalkDetailResult, TalkSearchListRequestV2> {

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TalkSearchListResultV2> CREATOR = new CreatorTalkSearchListResultV2();

    private int totalCount;

    public TalkSearchListResultV2(TalkSearchListRequestV2 request) {
        super(request);
    }

    /**
     * Adds only the fields that TalkList declares as required; this class registers none of its
     * own.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter apiFieldParameterLimiter) {
        TalkList.addRequiredApiFieldParameters(apiFieldParameterLimiter);
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void onTaskPostExecute(SinceListResultInterface<TalkDetailResult> result) {
        super.onTaskPostExecute(result);
        // The total is overwritten rather than summed. If pages report 120 and then 118,
        // getTotalCount returns 118.
        totalCount = result.getTotal();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must come after the base state, matching the read order in the Parcel constructor.
        dest.writeInt(totalCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TalkSearchListResultV2(Parcel source) {
        super(source);
        totalCount = source.readInt();
    }

    public static class CreatorTalkSearchListResultV2 implements Parcelable.Creator<TalkSearchListResultV2> {

        private CreatorTalkSearchListResultV2() {}

        @Override
        public TalkSearchListResultV2 createFromParcel(Parcel source) {
            return new TalkSearchListResultV2(source);
        }

        @Override
        public TalkSearchListResultV2[] newArray(int size) {
            return new TalkSearchListResultV2[size];
        }

    }
}
