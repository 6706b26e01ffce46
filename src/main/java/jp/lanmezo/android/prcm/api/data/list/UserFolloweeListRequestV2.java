/*
 * Request object for the followee list of one user, used as the loader behind
 * UserFolloweeListResultV2. load(since) fetches one page through UserFollowApi.followList, using
 * the inherited apiKey and the stored viewUserId. The Parcel form is the superclass data followed
 * by viewUserId, and the Parcel constructor reads it back in that order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.UserFollowApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@EqualsAndHashCode(callSuper=true)
public class UserFolloweeListRequestV2 extends ListRequestV2<SinceListResultInterface<ProfileApiResult>> {

	@Getter
	private final int viewUserId;
	
	/**
	 * Passes null as the superclass's second argument; load here never reads a field limiter.
	 */
	public UserFolloweeListRequestV2(ApiAccessKey apikey, int viewUserId) {
		super(apikey, null);
		this.viewUserId = viewUserId;
	}
	
	/**
	 * since is the page cursor, such as the getSince value of the previous UserFolloweeList; a
	 * list that returned 0 yields since 0 on the next call.
	 */
	@Override
	public UserFolloweeList load(int since)
			throws ApiAccessException, PrcmException,
			AuthorizationRequiredException {
		return UserFollowApi.followList(this.apiKey, viewUserId, since);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass writes first so that its Parcel constructor, called first in the Parcel
		// constructor below, reads the same bytes.
		super.writeToParcel(dest, flags);
		dest.writeInt(viewUserId);
	}

	public UserFolloweeListRequestV2(Parcel in) {
		// Must run before viewUserId is read, matching the order used by writeToParcel.
		super(in);
		this.viewUserId = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UserFolloweeListRequestV2> CREATOR = new Parcelable.Creator<UserFolloweeListRequestV2>() {
		public UserFolloweeListRequestV2 createFromParcel(Parcel source) {
			return new UserFolloweeListRequestV2(source);
		}

		public UserFolloweeListRequestV2[] newArray(int size) {
			return new UserFolloweeListRequestV2[size];
		}
	};
}
