/*
 * Builds one timeline entry from a JSON node: its contents type, its pictures, the users involved,
 * and when and how often the action happened. It also passes the entry between components as a
 * Parcelable. The constructor picks which fields to fill by type. Picture posts take the user and
 * date from the first picture, while comment and like entries read an action user list, a date and
 * a count. Parcel write and read follow the same field order.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class TimelineDetailApiResult implements Parcelable, HasIdDataResultInterface {

	public enum TimelineContentsType {
		Gazo(1),
		Comment(2),
		Like(3),
		GazoMulti(4),
		Unkonwn(0);

		private TimelineContentsType(int type) {
			this.type = type;
		}

		private final int type;

		public int getValue() {
			return type;
		}

		/**
		 * Linear scan over all constants; a code with no match, such as 5, returns null rather
		 * than Unkonwn, and only 0 maps to Unkonwn.
		 */
		public static TimelineContentsType getType(int type) {
			for (TimelineContentsType contentsType : TimelineContentsType.values()) {
				if (contentsType.getValue() == type) {
					return contentsType;
				}
			}

			return null;		// nullの場合、許可しない
		}

	}

	/**
	 * Stays Unkonwn when "contents_type" is absent, which matches no switch case and keeps every
	 * other default.
	 */
	private TimelineContentsType type = TimelineContentsType.Unkonwn;

	private PictureDetailList pictures = new PictureDetailList();

	private ArrayList<ProfileApiResult> users = new ArrayList<ProfileApiResult>();

	private String actionDate = "";

	private int actionCount = 0;

	public TimelineContentsType getType() {
		return type;
	}

	/**
	 * Always 0 for timeline entries.
	 */
	public long getDataId() {
		return 0;
	}

	public PictureDetailList getPictures() {
		return pictures;
	}

	public ArrayList<ProfileApiResult> getUsers() {
		return users;
	}

	public String getActionDate() {
		return actionDate;
	}

	public int getActionCount() {
		return actionCount;
	}

	public TimelineDetailApiResult(JsonNode jNode) throws ApiIllegalMessageFormatException {
		try {
			// An unlisted code sets type to null, and the switch below then throws
			// NullPointerException, which the catch turns into ApiIllegalMessageFormatException.
			if (jNode.has("contents_type"))	type = TimelineContentsType.getType(jNode.get("contents_type").asInt());
			if (jNode.has("pictures"))		pictures = new PictureDetailList(jNode.get("pictures"));

			switch (type) {
			case GazoMulti:
			// User and date come from the first picture; an entry coded 1 with two or more
			// pictures is relabeled, e.g. Gazo with 3 pictures becomes GazoMulti.
			case Gazo:
				if (pictures != null) {
					users.add(pictures.get(0).getProfile());
					actionDate = pictures.get(0).getCreatedAt();
				}

				if (pictures.size() > 1) type = TimelineContentsType.GazoMulti;		// 画像が複数の場合
				break;
			// Each element of "action_users" becomes one ProfileApiResult; absent keys leave users
			// empty, actionDate "" and actionCount 0.
			case Comment:
			case Like:
				//「いいね」リスト
				if (jNode.has("action_users")) {
					final JsonNode actionUsers = jNode.get("action_users");
					for (int i=0,size=actionUsers.size(); i<size; ++i) {
						users.add(new ProfileApiResult(actionUsers.get(i)));
					}
				}
				if (jNode.has("action_date"))  actionDate  = jNode.get("action_date").asText();
				if (jNode.has("action_count")) actionCount = jNode.get("action_count").asInt();
				break;
			}
		} catch (NullPointerException e) {
			throw new ApiIllegalMessageFormatException(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The enum is parcelled as its int code and mapped back through getType on read.
		dest.writeInt(type.getValue());
		dest.writeParcelable(pictures, flags);
		dest.writeList(users);
		dest.writeString(actionDate);
		dest.writeInt(actionCount);
	}

	public static final Parcelable.Creator<TimelineDetailApiResult> CREATOR = new CreatorTimelineDetailResult();

	public static class CreatorTimelineDetailResult implements Parcelable.Creator<TimelineDetailApiResult> {

		private CreatorTimelineDetailResult() {
		}

		@Override
		public TimelineDetailApiResult createFromParcel(Parcel source) {
			return new TimelineDetailApiResult(source);
		}

		@Override
		public TimelineDetailApiResult[] newArray(int size) {
			return new TimelineDetailApiResult[size];
		}
	}

	public TimelineDetailApiResult(Parcel parcel) {

		final int intType = parcel.readInt();
		this.type     = TimelineContentsType.getType(intType);
		this.pictures = parcel.readParcelable(PictureDetailList.class.getClassLoader());

		users = new ArrayList<ProfileApiResult>();
		parcel.readList(users, ProfileApiResult.class.getClassLoader());

		this.actionDate  = parcel.readString();
		this.actionCount = parcel.readInt();
	}
}
