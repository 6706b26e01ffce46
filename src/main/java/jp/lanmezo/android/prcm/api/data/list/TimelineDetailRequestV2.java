/*
 * A list request that loads timeline detail pages through TimelineApi.listTimelineDetail, using
 * only the access key and the since cursor. It adds no fields of its own, so parcelling covers
 * only the base state. equals and hashCode defer to the base class, while canEqual limits equality
 * to instances of this class.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.TimelineApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.TimelineDetailApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class TimelineDetailRequestV2 extends ListRequestV2<SinceListResultInterface<TimelineDetailApiResult>> {

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TimelineDetailRequestV2> CREATOR = new CreateTimelineDetailListRequestV2();

    public TimelineDetailRequestV2(ApiAccessKey apiAccessKey) {
        // Passes a null field limiter. load never reads a limiter, so the server call gets no
        // field restriction from this request.
        super(apiAccessKey, null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static class CreateTimelineDetailListRequestV2 implements Parcelable.Creator<TimelineDetailRequestV2> {

        private CreateTimelineDetailListRequestV2() {}

        @Override
        public TimelineDetailRequestV2 createFromParcel(Parcel source) {
            return new TimelineDetailRequestV2(source);
        }

        @Override
        public TimelineDetailRequestV2[] newArray(int size) {
            return new TimelineDetailRequestV2[size];
        }

    }

    public TimelineDetailRequestV2(Parcel source) {
        super(source);
    }

    @Override
    public TimelineDetailList load(int since) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        // Returns the concrete TimelineDetailList, which is narrower than the declared
        // SinceListResultInterface type.
        return TimelineApi.listTimelineDetail(apiKey, since);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TimelineDetailRequestV2)) return false;
        TimelineDetailRequestV2 other = (TimelineDetailRequestV2) o;
        // Without this check, a subclass that narrows canEqual could equal this object in one
        // direction but not in the other.
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        return true;
    }

    @Override
    public boolean canEqual(Object other) {
        return other instanceof TimelineDetailRequestV2;
    }

    @Override
    public int hashCode() {
        // Equal requests differ only in base state, so the base hash is enough.
        return super.hashCode();
    }

}
