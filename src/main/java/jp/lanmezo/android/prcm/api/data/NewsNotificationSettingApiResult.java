/*
 * Holds a user's news-notification settings read from an API JSON object: the numeric
 * "view_user_id" and a "flags" object with three booleans. Parceling writes the user id as an int
 * and then Flags as a nested Parcelable, and the Parcel constructor reads them back in that order.
 * NewsNotificationSettingApiPutParams copies these flags as the starting values for an update.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class NewsNotificationSettingApiResult implements Parcelable {

    public static final Creator<NewsNotificationSettingApiResult> CREATOR = new CreatorNewsNotificationSettingApiResult();

    public final Flags flags;

    public final int viewUserId;

    public NewsNotificationSettingApiResult(JsonNode node) throws ApiIllegalMessageFormatException {
        viewUserId = node.get("view_user_id").asInt();
        flags = new Flags(node.get("flags"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewUserId);
        // this.flags is the field, while flags here is the int of Parcelable write flags handed on
        // to the nested object.
        dest.writeParcelable(this.flags, flags);
    }

    public NewsNotificationSettingApiResult(Parcel in) {
        viewUserId = in.readInt();
        // Flags' own class loader lets the parcel find the nested class when it rebuilds it.
        flags = in.readParcelable(Flags.class.getClassLoader());
    }

    public static final class Flags implements Parcelable {

        public static final Creator<Flags> CREATOR = new CreatorFlags();

        public final boolean daily;

        public final boolean commentReply;

        public final boolean goodOrBad;

        public Flags(JsonNode node) {
            // Reads the keys "daily", "comment_reply" and "good_or_bad" into final fields, so a
            // Flags never changes after construction.
            daily = node.get("daily").asBoolean();
            commentReply = node.get("comment_reply").asBoolean();
            goodOrBad = node.get("good_or_bad").asBoolean();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Three ints, 1 for true and 0 for false, in the order daily, commentReply, goodOrBad.
            // The Parcel constructor reads the same order and counts only 1 as true.
            dest.writeInt(daily ? 1 : 0);
            dest.writeInt(commentReply ? 1 : 0);
            dest.writeInt(goodOrBad ? 1 : 0);
        }

        public Flags(Parcel in) {
            daily = in.readInt() == 1;
            commentReply = in.readInt() == 1;
            goodOrBad = in.readInt() == 1;
        }

        public static class CreatorFlags implements Parcelable.Creator<Flags> {

            private CreatorFlags() {
            }

            @Override
            public Flags createFromParcel(Parcel source) {
                return new Flags(source);
            }

            @Override
            public Flags[] newArray(int size) {
                return new Flags[size];
            }
        };

    }

    public static class CreatorNewsNotificationSettingApiResult implements
            Parcelable.Creator<NewsNotificationSettingApiResult> {

        private CreatorNewsNotificationSettingApiResult() {
        }

        @Override
        public NewsNotificationSettingApiResult createFromParcel(Parcel source) {
            return new NewsNotificationSettingApiResult(source);
        }

        @Override
        public NewsNotificationSettingApiResult[] newArray(int size) {
            return new NewsNotificationSettingApiResult[size];
        }
    };

}
