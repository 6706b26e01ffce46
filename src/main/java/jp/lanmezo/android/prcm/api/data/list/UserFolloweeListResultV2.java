/*
 * Paged list of the profiles a user follows, built on ListResultV2 with a
 * UserFolloweeListRequestV2 as its loader. After each page loads, onTaskPostExecute lets the
 * superclass handle the page and then copies the server's total into totalCount, which
 * getTotalCount reports. totalCount is written after the superclass data in the Parcel and read
 * back in the same order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class UserFolloweeListResultV2 extends ListResultV2<ProfileApiResult, UserFolloweeListRequestV2>{
	/**
	 * Server-side total from the latest page, not the number of profiles loaded so far; it stays 0
	 * until a page arrives.
	 */
	private int totalCount;
	
	@Override
	public int getTotalCount() {
		return totalCount;
	}
	
	@Override
	public void onTaskPostExecute(SinceListResultInterface<ProfileApiResult> result) {
		super.onTaskPostExecute(result);
		this.totalCount = result.getTotal();
	}

	/**
	 * Builds the request from the key and the user id; callers give no field limiter.
	 */
	public UserFolloweeListResultV2(ApiAccessKey apikey,
			int viewUserId) {
		super(new UserFolloweeListRequestV2(apikey, viewUserId));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// totalCount goes after the superclass data, the same order the Parcel constructor reads.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.totalCount);
	}

	public UserFolloweeListResultV2(Parcel in) {
		super(in);
		this.totalCount = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UserFolloweeListResultV2> CREATOR = new Parcelable.Creator<UserFolloweeListResultV2>() {
		public UserFolloweeListResultV2 createFromParcel(Parcel source) {
			return new UserFolloweeListResultV2(source);
		}

		public UserFolloweeListResultV2[] newArray(int size) {
			return new UserFolloweeListResultV2[size];
		}
	};
}
