/*
 * Paged list of one user's posted pictures, built on PicturesListResultV2 with a
 * UserPostedPicsRequestV2 as its loader. onTaskPostExecute stores each page's server total in
 * totalCount for getTotalCount. A shared static ApiResultCache receives this object whenever the
 * list changes and whenever it is written to a Parcel. The Parcel form is the superclass data
 * followed by totalCount.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.cache.ApiResultCache;

public class UserPostedPicsResultV2 extends
		PicturesListResultV2<UserPostedPicsRequestV2> {
	/**
	 * Total from the latest loaded page; it stays 0 until the first page completes.
	 */
	private int totalCount = 0;
	
	/**
	 * One cache shared by all instances; onListChanged and writeToParcel store the current object
	 * in it.
	 */
	public static final ApiResultCache<UserPostedPicsResultV2> cache = new ApiResultCache<UserPostedPicsResultV2>(
			new ApiResultCache.TimeGuardCacheMap(5));

	public UserPostedPicsResultV2(UserPostedPicsRequestV2 request) {
		super(request);
	}

	@Override
	public int getTotalCount() {
		return totalCount;
	}

	@Override
	public void onListChanged() {
		super.onListChanged();
		cache.set(this);
	}
	
	@Override
	public void onTaskPostExecute(SinceListResultInterface<PictureDetailResult> result) {
		super.onTaskPostExecute(result);
		this.totalCount = result.getTotal();
	}
	
	/**
	 * The superclass data is written first, followed by totalCount.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(totalCount);
		// Parcelling also stores this object in the shared cache, after its data has been written.
		cache.set(this);
	}

	/**
	 * Builds the request from the key, field limiter and user id, so the limiter set here applies
	 * to every page.
	 */
	public UserPostedPicsResultV2(ApiAccessKey apikey,
			ApiFieldParameterLimiter apiFields, int viewUserId) {
		super(new UserPostedPicsRequestV2(apikey, apiFields, viewUserId));
	}

	public UserPostedPicsResultV2(Parcel in) {
		// Reads totalCount after the superclass data, matching writeToParcel.
		super(in);
		totalCount = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UserPostedPicsResultV2> CREATOR = new Parcelable.Creator<UserPostedPicsResultV2>() {
		public UserPostedPicsResultV2 createFromParcel(Parcel source) {
			return new UserPostedPicsResultV2(source);
		}

		public UserPostedPicsResultV2[] newArray(int size) {
			return new UserPostedPicsResultV2[size];
		}
	};
}
