/*
 * Holds an API access key of the view-user type together with a guid string. It is passed between
 * components as a Parcelable, and the guid is written after whatever the superclass writes.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiAccessKeyForViewUser extends ApiAccessKey {

	public final String guid;

	public ApiAccessKeyForViewUser(int viewUserId, String accessKey, String guid) {
		super(TYPE.VIEW_USER, viewUserId, accessKey);
		this.guid = guid;
	}

	public ApiAccessKeyForViewUser(Parcel in) {
		super(TYPE.VIEW_USER, in);
		// The read order must mirror writeToParcel: the superclass reads its part first, and the
		// guid comes last.
		this.guid = in.readString();
	}

	/**
	 * Takes the user id and key from another instance but uses the given guid in place of its old
	 * one.
	 */
	public ApiAccessKeyForViewUser(ApiAccessKeyForViewUser another, String guid) {
		super(TYPE.VIEW_USER, another.viewUserId, another.accessKey);
		this.guid = guid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(guid);
	}

	public static final Parcelable.Creator<ApiAccessKeyForViewUser> CREATOR = new CreatorApiAccessKeyForViewUser();
	public static class CreatorApiAccessKeyForViewUser implements Parcelable.Creator<ApiAccessKeyForViewUser> {

		private CreatorApiAccessKeyForViewUser() {
		}

		@Override
		public ApiAccessKeyForViewUser createFromParcel(Parcel source) {
			return new ApiAccessKeyForViewUser(source);
		}

		@Override
		public ApiAccessKeyForViewUser[] newArray(int size) {
			return new ApiAccessKeyForViewUser[size];
		}

	}
}
