/*
 * Holds the three news-notification switches to send in a settings update. Building it from a
 * NewsNotificationSettingApiResult copies the current daily, comment-reply and good-or-bad values,
 * so a caller then changes only the switches it sets. The no-argument constructor leaves all three
 * null.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsNotificationSettingApiPutParams implements Parcelable {

    public static final Creator<NewsNotificationSettingApiPutParams> CREATOR = new CreatorNewsNotificationSettingApiPutParams();
    
    public NewsNotificationSettingApiPutParams(NewsNotificationSettingApiResult previousStatus) {
        daily = previousStatus.flags.daily;
        commentReply = previousStatus.flags.commentReply;
        goodOrBad = previousStatus.flags.goodOrBad;
    }

    Boolean daily = null;

    Boolean commentReply = null;

    Boolean goodOrBad = null;

    public Boolean getCommentReply() {
        return commentReply;
    }

    public Boolean getDaily() {
        return daily;
    }

    public Boolean getGoodOrBad() {
        return goodOrBad;
    }

    public void setCommentReply(Boolean value) {
        commentReply = value;
    }

    public void setDaily(Boolean value) {
        daily = value;
    }

    public void setGoodOrBad(Boolean value) {
        goodOrBad = value;
    }

    public NewsNotificationSettingApiPutParams() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each switch is written as an int, 1 for true and 0 for false, in the order daily,
        // commentReply, goodOrBad. The Parcel constructor reads the same order and treats only 1
        // as true, so every value comes back non-null.
        dest.writeInt(daily ? 1 : 0);
        dest.writeInt(commentReply ? 1 : 0);
        dest.writeInt(goodOrBad ? 1 : 0);
    }

    public NewsNotificationSettingApiPutParams(Parcel in) {
        daily = in.readInt() == 1;
        commentReply = in.readInt() == 1;
        goodOrBad = in.readInt() == 1;
    }
    
    public static class CreatorNewsNotificationSettingApiPutParams implements Parcelable.Creator<NewsNotificationSettingApiPutParams> {

        private CreatorNewsNotificationSettingApiPutParams() {
        }

        @Override
        public NewsNotificationSettingApiPutParams createFromParcel(Parcel source) {
            return new NewsNotificationSettingApiPutParams(source);
        }

        @Override
        public NewsNotificationSettingApiPutParams[] newArray(int size) {
            return new NewsNotificationSettingApiPutParams[size];
        }
    }

}
