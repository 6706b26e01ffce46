/*
 * Request object for the follower list of one user, serving as the loader for
 * UserFollowerListResultV2. load(since) fetches one page through UserFollowApi.followerList, using
 * the inherited apiKey and the stored viewUserId. When parcelled, viewUserId is written after the
 * superclass data and read back after it by the Parcel constructor.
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
public class UserFollowerListRequestV2 extends ListRequestV2<SinceListResultInterface<ProfileApiResult>> {

	@Getter
	private final int viewUserId;
	
	/**
	 * Gives null as the superclass's second argument; load does not pass any field limiter on.
	 */
	public UserFollowerListRequestV2(ApiAccessKey apikey, int viewUserId) {
		super(apikey, null);
		this.viewUserId = viewUserId;
	}
	
	/**
	 * since is the cursor from the previous page's getSince, for example 0 after a list whose
	 * pager.next was -1.
	 */
	@Override
	public UserFollowerList load(int since)
			throws ApiAccessException, PrcmException,
			AuthorizationRequiredException {
		return UserFollowApi.followerList(this.apiKey, viewUserId, since);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass data goes first, matching the Parcel constructor, which calls super(in)
		// before reading viewUserId.
		super.writeToParcel(dest, flags);
		dest.writeInt(viewUserId);
	}

	public UserFollowerListRequestV2(Parcel in) {
		// Order matters: the superclass fields must be read before viewUserId, as writeToParcel
		// wrote them.
		super(in);
		this.viewUserId = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UserFollowerListRequestV2> CREATOR = new Parcelable.Creator<UserFollowerListRequestV2>() {
		public UserFollowerListRequestV2 createFromParcel(Parcel source) {
			return new UserFollowerListRequestV2(source);
		}

		public UserFollowerListRequestV2[] newArray(int size) {
			return new UserFollowerListRequestV2[size];
		}
	};
}
