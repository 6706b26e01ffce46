/*
 * Collects talk search results for a TalkCategorySearchListRequestV2, which does the loading.
 * After each page arrives it keeps the total count reported by the server. The count is parceled
 * after the superclass state and restored in that same position. Field registration for the
 * limiter is handed to TalkList.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class TalkCategorySearchListResultV2 extends ListResultV2<TalkDetailResult, TalkCategorySearchListRequestV2> {
    /**
     * The value is 0 until the first page has been processed.
     */
    private int totalCount;

    public TalkCategorySearchListResultV2(TalkCategorySearchListRequestV2 request) {
        super(request);
    }

    @Override
    public void onTaskPostExecute(SinceListResultInterface<TalkDetailResult> pictureDetailResultSinceListResult) {
        super.onTaskPostExecute(pictureDetailResultSinceListResult);
        // The total is replaced on each load, so it reflects the latest response.
        totalCount = pictureDetailResultSinceListResult.getTotal();
    }
    @Override
    public int getTotalCount() {
        return totalCount;
    }
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter apiFieldParameterLimiter) {
        // The required fields are exactly those TalkList registers, because the request loads
        // TalkList pages.
        TalkList.addRequiredApiFieldParameters(apiFieldParameterLimiter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // The count is written after the superclass data, and the Parcel constructor reads it in
        // the same slot.
        parcel.writeInt(totalCount);
    }

    public TalkCategorySearchListResultV2(Parcel in) {
        super(in);
        totalCount = in.readInt();
    }

    public static final Parcelable.Creator<TalkCategorySearchListResultV2> CREATOR = new CreatorTalkSearchListResultV2();

    public static class CreatorTalkSearchListResultV2 implements Parcelable.Creator<TalkCategorySearchListResultV2> {
        private CreatorTalkSearchListResultV2() {}

        @Override
        public TalkCategorySearchListResultV2 createFromParcel(Parcel in) {
            return new TalkCategorySearchListResultV2(in);
        }
        @Override
        public TalkCategorySearchListResultV2[] newArray(int size) {
            return new TalkCategorySearchListResultV2[size];
        }
    }
}
