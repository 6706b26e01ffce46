/*
 * Holds two optional talk notification flags to send in a settings update, set one by one or
 * copied from a fetched TalkNotificationSettingApiResult, and carries them across Android parcels.
 * Null means "not set" in memory, but parcelling writes any non-true value as 0, so a null flag
 * comes back as false after a round trip.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TalkNotificationSettingApiPutParams implements Parcelable {

	Boolean commented = null;
	Boolean commentReplied = null;

	public TalkNotificationSettingApiPutParams() {
	}

	public Boolean getCommentReplied() {
		return commentReplied;
	}

	public Boolean getCommented() {
		return commented;
	}

	public void setCommentReplied(Boolean commentReplied) {
		this.commentReplied = commentReplied;
	}

	public void setCommented(Boolean commented) {
		this.commented = commented;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes commented, then commentReplied; the Parcel constructor reads them back in this
		// same order.
		dest.writeInt(Boolean.TRUE.equals(commented) ? 1 : 0);
		dest.writeInt(Boolean.TRUE.equals(commentReplied) ? 1 : 0);
	}

	/**
	 * Copies both flags from the parsed result, so data and its setting must be non-null.
	 */
	public TalkNotificationSettingApiPutParams(TalkNotificationSettingApiResult data) {
		commented = data.setting.commented;
		commentReplied = data.setting.commentReplied;
	}

	public static final Parcelable.Creator<TalkNotificationSettingApiPutParams> CREATOR = new CreatorTalkNotificationSettingApiPutParams();

	public static class CreatorTalkNotificationSettingApiPutParams implements Parcelable.Creator<TalkNotificationSettingApiPutParams> {

		private CreatorTalkNotificationSettingApiPutParams() {
		}

		@Override
		public TalkNotificationSettingApiPutParams createFromParcel(Parcel source) {
			return new TalkNotificationSettingApiPutParams(source);
		}

		@Override
		public TalkNotificationSettingApiPutParams[] newArray(int size) {
			return new TalkNotificationSettingApiPutParams[size];
		}

	}

	/**
	 * Any int other than 1 reads as false, so both fields are non-null afterwards.
	 */
	public TalkNotificationSettingApiPutParams(Parcel parcel) {
		commented = (parcel.readInt() == 1) ? true : false;
		commentReplied = (parcel.readInt() == 1) ? true : false;
	}
}
