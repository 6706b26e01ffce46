/*
 * Holds a received violation notice: user id, message, URL, a score count and two timestamp
 * strings, passed between components as a Parcelable. Fields are public and filled directly after
 * the no-argument constructor. isFailed treats the notice as unusable when the user id or the
 * message is empty. The timestamp getters turn the strings into epoch milliseconds through
 * DateUtil.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;

import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.Log;

/**
 * 違反の通知を受け取った時
 *
 */
public class WarningInfoResult implements Parcelable {

	public String view_user_id = null;
	public String message = null;
	public String url = null;
	public Scores scores = null;
	/**
	 * flags is not written by writeToParcel, so it is null after a parcel round trip.
	 */
	public Flags flags = null;
	public String updated_at = null;
	public String release_at = null;

	public static class Flags{};

	// //Internal class
	public static class Scores implements Parcelable {

		public Scores(int count) {
			this.count = count;
		}

		public int count = 0;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(count);
		}

		public static final Parcelable.Creator<Scores> CREATOR = new CreatorScores();

		public static class CreatorScores implements Parcelable.Creator<Scores> {

			private CreatorScores() {
			}

			@Override
			public Scores createFromParcel(Parcel source) {
				return new Scores(source);
			}

			@Override
			public Scores[] newArray(int size) {
				return new Scores[size];
			}
		}

		public Scores(Parcel parcel) {
			count = parcel.readInt();
		}

	}

	/**
	 * A ParseException is logged and yields 0, so callers get 0 for an unparseable timestamp.
	 */
	private long getAt(String val) {
		long at = 0;
		try {
			at = DateUtil.toDate(val).getTime();
		} catch (ParseException e) {
			Log.printStackTrace(e);
		}
		return at;
	}

	public long getUpdatedAt() {
		return getAt(updated_at);
	}

	public  long getReleaseAt() {
		return  getAt(release_at);
	}

	/**
	 * Null and "" both count as empty; url, scores and the timestamps are not checked.
	 */
	public boolean isFailed() {
		if (TextUtils.isEmpty(view_user_id)) {
			return true;
		}

		if (TextUtils.isEmpty(message)) {
			return true;
		}

		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(view_user_id);
		dest.writeString(message);
		dest.writeString(url);
		// A null scores is written as a null marker and read back as null.
		dest.writeParcelable(scores, flags);
		dest.writeString(updated_at);
		dest.writeString(release_at);
	}

	public static final Parcelable.Creator<WarningInfoResult> CREATOR = new CreatorAbWarningInfoResult();

	public static class CreatorAbWarningInfoResult implements Parcelable.Creator<WarningInfoResult> {

		private CreatorAbWarningInfoResult() {
		}

		@Override
		public WarningInfoResult createFromParcel(Parcel source) {
			return new WarningInfoResult(source);
		}

		@Override
		public WarningInfoResult[] newArray(int size) {
			return new WarningInfoResult[size];
		}

	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them.
	 */
	public WarningInfoResult(Parcel parcel) {
		view_user_id = parcel.readString();
		message = parcel.readString();
		url = parcel.readString();
		scores = parcel.readParcelable(Scores.class.getClassLoader());
		updated_at = parcel.readString();
		release_at = parcel.readString();
	}

	/**
	 * Leaves every field null for the caller to assign.
	 */
	public WarningInfoResult() {
	}
}
