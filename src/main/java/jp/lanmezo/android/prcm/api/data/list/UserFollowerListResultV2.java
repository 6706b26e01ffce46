/*
 * Paged list of a user's followers on top of ListResultV2, loading pages through a
 * UserFollowerListRequestV2. When a page finishes, onTaskPostExecute runs the superclass handling
 * and then stores the page's getTotal in totalCount for getTotalCount. In the Parcel, totalCount
 * comes after the superclass state and is read back in that order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class UserFollowerListResultV2 extends ListResultV2<ProfileApiResult, UserFollowerListRequestV2>{

	/**
	 * Total reported by the most recent page, which can differ from the number of profiles held;
	 * it is 0 before any page loads.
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
	 * Creates the matching follower request from the key and the user id, with no field limiter.
	 */
	public UserFollowerListResultV2(ApiAccessKey apikey,
			int viewUserId) {
		super(new UserFollowerListRequestV2(apikey, viewUserId));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// totalCount is written last, mirroring the Parcel constructor's read order.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.totalCount);
	}

	public UserFollowerListResultV2(Parcel in) {
		super(in);
		this.totalCount = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UserFollowerListResultV2> CREATOR = new Parcelable.Creator<UserFollowerListResultV2>() {
		public UserFollowerListResultV2 createFromParcel(Parcel source) {
			return new UserFollowerListResultV2(source);
		}

		public UserFollowerListResultV2[] newArray(int size) {
			return new UserFollowerListResultV2[size];
		}
	};

}
