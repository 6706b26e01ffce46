/*
 * Request object for the pictures one user has posted, serving as the loader for
 * UserPostedPicsResultV2. load(since) calls ListPicturesApi.userPostedPics with the inherited
 * apiKey and apiFieldParameterLimiter, the stored viewUserId and the cursor. Unlike the follow
 * requests, it passes the caller's field limiter to the superclass and uses it on every load.
 * viewUserId follows the superclass data in the Parcel.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.ListPicturesApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper=true)
public class UserPostedPicsRequestV2 extends PicturesListRequestV2 {

	/**
	 * Id of the user whose posts are loaded; it is set by either constructor and written to the
	 * Parcel.
	 */
	private int viewUserId;

	public UserPostedPicsRequestV2(ApiAccessKey apikey,
			ApiFieldParameterLimiter apiFields, int viewUserId) {
		super(apikey, apiFields);
		this.viewUserId = viewUserId;
	}

	/**
	 * Returns a PicturesResult for the page that starts at cursor since; the field limiter given
	 * at construction decides which fields are requested.
	 */
	@Override
	public PicturesResult load(int since) throws ApiAccessException,
			PrcmException, AuthorizationRequiredException {
		return ListPicturesApi.userPostedPics(apiKey, apiFieldParameterLimiter,
				this.viewUserId, since);
	}

	public UserPostedPicsRequestV2(Parcel in) {
		// The superclass must read its fields before viewUserId, the same order writeToParcel
		// uses.
		super(in);
		this.viewUserId = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass data goes first so that the Parcel constructor's super(in) reads it
		// before viewUserId.
		super.writeToParcel(dest, flags);
		dest.writeInt(viewUserId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UserPostedPicsRequestV2> CREATOR = new Parcelable.Creator<UserPostedPicsRequestV2>() {
		public UserPostedPicsRequestV2 createFromParcel(Parcel source) {
			return new UserPostedPicsRequestV2(source);
		}

		public UserPostedPicsRequestV2[] newArray(int size) {
			return new UserPostedPicsRequestV2[size];
		}
	};
}
