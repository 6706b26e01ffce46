/*
 * Collects the user's talk history, creating its own TalkHistoryListRequestV2 from an access key.
 * After each page arrives it keeps the total count reported by the server. The count is parceled
 * after the superclass state and read back in that same position.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class TalkHistoryListResultV2 extends ListResultV2<TalkDetailResult, TalkHistoryListRequestV2> {
    private int totalCount;

    public TalkHistoryListResultV2(ApiAccessKey apiAccessKey) {
        // The request is built here, so callers supply only the key.
        super(new TalkHistoryListRequestV2(apiAccessKey));
    }

    @Override
    public void onTaskPostExecute(SinceListResultInterface<TalkDetailResult> pictureDetailResultSinceListResult) {
        super.onTaskPostExecute(pictureDetailResultSinceListResult);
        // The superclass handles the page first, and then the total is replaced with the latest
        // response's count.
        totalCount = pictureDetailResultSinceListResult.getTotal();
    }
    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // totalCount goes after the superclass data. The Parcel constructor reads it in that
        // order.
        parcel.writeInt(totalCount);
    }

    public TalkHistoryListResultV2(Parcel in) {
        super(in);
        totalCount = in.readInt();
    }

    public static final Parcelable.Creator<TalkHistoryListResultV2> CREATOR = new CreatorTalkHistoryListResultV2();

    public static class CreatorTalkHistoryListResultV2 implements Parcelable.Creator<TalkHistoryListResultV2> {
        private CreatorTalkHistoryListResultV2() {}

        @Override
        public TalkHistoryListResultV2 createFromParcel(Parcel in) {
            return new TalkHistoryListResultV2(in);
        }
        @Override
        public TalkHistoryListResultV2[] newArray(int size) {
            return new TalkHistoryListResultV2[size];
        }
    }
}
