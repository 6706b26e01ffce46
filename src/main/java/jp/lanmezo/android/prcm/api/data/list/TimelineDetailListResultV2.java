/*
 * Accumulates timeline detail pages for one access key and always drives a TimelineDetailRequestV2
 * built from that key. After the base class processes each page, count is replaced by that page's
 * total. getApiResultTimeMillis is overridden to return 0 no matter what was loaded. The count is
 * parcelled after the base state and read back in the same order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.TimelineDetailApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class TimelineDetailListResultV2 extends ListResultV2<TimelineDetailApiResult, TimelineDetailRequestV2> {

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TimelineDetailListResultV2> CREATOR = new CreatorTimelineDetailListResultV2();

    private int count;

    /**
     * The request is created here and is not supplied by the caller, so its field limiter is
     * always the null that TimelineDetailRequestV2 passes.
     */
    public TimelineDetailListResultV2(ApiAccessKey apiAccessKey) {
        super(new TimelineDetailRequestV2(apiAccessKey));
    }

    public int getCount() {
        return count;
    }

    @Override
    public void onTaskPostExecute(SinceListResultInterface<TimelineDetailApiResult> result) {
        super.onTaskPostExecute(result);
        // Replaced, not added up: the value is the total of the latest page only.
        count = result.getTotal();
    }

    @Override
    public long getApiResultTimeMillis() {
        // Returns the constant 0 in place of the base implementation's value.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(count);
    }

    @SuppressWarnings("unused")
    public TimelineDetailListResultV2(Parcel source) {
        // Base state is read first, then count, mirroring writeToParcel.
        super(source);
        count = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class CreatorTimelineDetailListResultV2 implements Parcelable.Creator<TimelineDetailListResultV2> {

        private CreatorTimelineDetailListResultV2() {}

        @Override
        public TimelineDetailListResultV2[] newArray(int size) {
            return new TimelineDetailListResultV2[size];
        }

        @Override
        public TimelineDetailListResultV2 createFromParcel(Parcel source) {
            return new TimelineDetailListResultV2(source);
        }

    }


}
