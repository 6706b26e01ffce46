/*
 * Parses the "setting" object of a talk notification settings response into two booleans and
 * passes them between components as a Parcelable. The outer result parcels its Setting as a nested
 * parcelable. Setting writes each flag as an int, 1 for true and 0 for false, and reads them back
 * in the same order.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class TalkNotificationSettingApiResult implements Parcelable {

	public final Setting setting;

	public TalkNotificationSettingApiResult(JsonNode jNode) throws ApiIllegalMessageFormatException {
		// Setting needs this node and both of its keys to be present; a missing one leaves a null
		// node whose get call throws NullPointerException.
		setting = new Setting(jNode.get("setting"));
	}

	public static final Parcelable.Creator<TalkNotificationSettingApiResult> CREATOR = new CreatorTalkNotificationSettingApiResult();

	public static class CreatorTalkNotificationSettingApiResult implements Parcelable.Creator<TalkNotificationSettingApiResult> {

		private CreatorTalkNotificationSettingApiResult() {
		}

		@Override
		public TalkNotificationSettingApiResult createFromParcel(Parcel source) {
			return new TalkNotificationSettingApiResult(source);
		}

		@Override
		public TalkNotificationSettingApiResult[] newArray(int size) {
			return new TalkNotificationSettingApiResult[size];
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final class Setting implements Parcelable {
		public final boolean commented;
		public final boolean commentReplied;

		public Setting(JsonNode jNode){
			commented = jNode.get("commented").asBoolean();
			// The JSON key "reply_commented" maps to commentReplied; Jackson's asBoolean gives
			// false for nodes it cannot read as true.
			commentReplied = jNode.get("reply_commented").asBoolean();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Order must match the Parcel constructor below: commented first, then commentReplied.
			dest.writeInt((commented) ? 1 : 0);
			dest.writeInt((commentReplied) ? 1 : 0);
		}

		public static final Creator<Setting> CREATOR = new CreatorSetting();

		public static class CreatorSetting implements Parcelable.Creator<Setting> {

			private CreatorSetting() {
			}

			@Override
			public Setting createFromParcel(Parcel source) {
				return new Setting(source);
			}

			@Override
			public Setting[] newArray(int size) {
				return new Setting[size];
			}

		}

		public Setting(Parcel parcel) {
			commented = (parcel.readInt() == 1) ? true : false;
			commentReplied = (parcel.readInt() == 1) ? true : false;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nested parcelable; the Parcel constructor reads it back with Setting's class loader.
		dest.writeParcelable(setting, flags);
	}

	public TalkNotificationSettingApiResult(Parcel parcel) {
		setting = parcel.readParcelable(Setting.class.getClassLoader());
	}
}
