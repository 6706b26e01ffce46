/*
 * Parses the notification-settings response into the viewing user's id and an immutable Flags
 * holder of eight switches, and can pass both through a Parcel. The outer object writes the id and
 * then hands the switches to Flags through writeParcelable. Flags writes them as eight ints of 1
 * or 0 in field order and reads them back in the same order. NotificationSettingApiPutParams
 * copies these flags when it builds an update.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class NotificationSettingApiResult implements Parcelable {
	public final int viewUserId;
	public final Flags flags;

	/**
	 * Both view_user_id and flags must be present. JsonNode.get returns null for a missing key,
	 * and the call that follows would then throw NullPointerException.
	 */
	public NotificationSettingApiResult(final JsonNode result) throws ApiIllegalMessageFormatException {
		viewUserId = result.get("view_user_id").asInt();
		flags = new Flags(result.get("flags"));
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(viewUserId);
		// this.flags is the Flags field, while the bare flags is the parcel write-flags parameter,
		// passed on unchanged.
		dest.writeParcelable(this.flags, flags);
	}

	public static final Parcelable.Creator<NotificationSettingApiResult> CREATOR = new CreatorNotificationSettingApiResult();

	public static class CreatorNotificationSettingApiResult implements Parcelable.Creator<NotificationSettingApiResult> {
		private CreatorNotificationSettingApiResult() {
		}

		@Override
		public NotificationSettingApiResult createFromParcel(final Parcel in) {
			return new NotificationSettingApiResult(in);
		}

		@Override
		public NotificationSettingApiResult[] newArray(final int size) {
			return new NotificationSettingApiResult[size];
		}
	}

	public NotificationSettingApiResult(final Parcel in) {
		viewUserId = in.readInt();
		// The Flags class loader lets readParcelable find the Flags creator recorded in the parcel
		// by writeParcelable.
		flags = in.readParcelable(Flags.class.getClassLoader());
	}

	public static final class Flags implements Parcelable {
		public final boolean liked;
		public final boolean commented;
		public final boolean commentReplied;
		public final boolean followed;
		public final boolean albumFollowed;
		public final boolean albumFeedPosted;
		public final boolean collectionRecommend;
		public final boolean timelineUpdated;

		/**
		 * The JSON keys are snake_case while the fields are camelCase. asBoolean gives false for
		 * values it cannot convert, and a missing key throws NullPointerException.
		 */
		public Flags(final JsonNode result) {
			liked = result.get("liked").asBoolean();
			commented = result.get("commented").asBoolean();
			commentReplied = result.get("comment_replied").asBoolean();
			followed = result.get("followed").asBoolean();
			albumFollowed = result.get("album_followed").asBoolean();
			albumFeedPosted = result.get("album_feed_posted").asBoolean();
			collectionRecommend = result.get("collection_recommend").asBoolean();
			timelineUpdated = result.get("timeline_updated").asBoolean();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			dest.writeInt(liked ? 1 : 0);
			dest.writeInt(commented ? 1 : 0);
			dest.writeInt(commentReplied ? 1 : 0);
			dest.writeInt(followed ? 1 : 0);
			dest.writeInt(albumFollowed ? 1 : 0);
			dest.writeInt(albumFeedPosted ? 1 : 0);
			dest.writeInt(collectionRecommend ? 1 : 0);
			dest.writeInt(timelineUpdated ? 1 : 0);
		}

		public static final Parcelable.Creator<Flags> CREATOR = new CreatorFlags();

		public static class CreatorFlags implements Parcelable.Creator<Flags> {
			private CreatorFlags() {
			}

			@Override
			public Flags createFromParcel(final Parcel in) {
				return new Flags(in);
			}

			@Override
			public Flags[] newArray(final int size) {
				return new Flags[size];
			}
		}

		public Flags(final Parcel in) {
			liked = in.readInt() == 1 ? true : false;
			commented = in.readInt() == 1 ? true : false;
			commentReplied = in.readInt() == 1 ? true : false;
			followed = in.readInt() == 1 ? true : false;
			albumFollowed = in.readInt() == 1 ? true : false;
			albumFeedPosted = in.readInt() == 1 ? true : false;
			collectionRecommend = in.readInt() == 1 ? true : false;
			timelineUpdated = in.readInt() == 1 ? true : false;
		}
	}
}
