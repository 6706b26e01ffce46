/*
 * Holds a picture list whose request is a fixed list of picture ids, so the total count is just
 * the number of ids requested. Requests can be built from a List or a long array of ids. The list
 * loading and the Parcel state come from the base classes. Every instance shares one static
 * ApiResultCache, and the instance stores itself there each time its list changes and each time it
 * is written to a Parcel.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.cache.ApiResultCache;

public class GazoIdListPicsResultV2 extends PicturesListResultV2<GazoIdListPicsRequestV2> {
	
	public final static Parcelable.Creator<GazoIdListPicsResultV2> CREATOR = new CreatorGazoIdListPicsResultV2();
	
	/**
	 * Shared by all instances of this class and assigned once in the static block below.
	 */
	public static final ApiResultCache<GazoIdListPicsResultV2> cache;
	
	
	public GazoIdListPicsResultV2(GazoIdListPicsRequestV2 request) {
		super( request );
	}
	
	public GazoIdListPicsResultV2(ApiAccessKey apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter, List<Long> gazoIdList) {
		super( new GazoIdListPicsRequestV2( apiKey, apiFieldParameterLimiter, gazoIdList ) );
	}

	public GazoIdListPicsResultV2(ApiAccessKey apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter, long[] gazoIdList) {
		super( new GazoIdListPicsRequestV2( apiKey, apiFieldParameterLimiter, gazoIdList ) );
	}
	
	
	@Override
	public int getTotalCount() {
		
		// The count comes from the request, not from the server, so it is known before any page
		// has loaded.
		return this.getRequest().getGazoIdList().size();
		
	}
	
	
	@Override
	public void onListChanged() {
		
		super.onListChanged();
		
		// The base class's change handling runs first, so the cache receives the updated list.
		cache.set( this );
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Writing to a Parcel also refreshes the cache, so an instance that is being saved stays
		// reachable through it.
		cache.set(this);
	}
	
	public GazoIdListPicsResultV2(Parcel in) {
		super( in );
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	static {
		// This runs once when the class loads, after CREATOR is set, so cache is ready before any
		// instance can call set.
		cache = new ApiResultCache<GazoIdListPicsResultV2>( new ApiResultCache.TimeGuardCacheMap<GazoIdListPicsResultV2>( 5 ) );
	}
	
	
	public static class CreatorGazoIdListPicsResultV2 implements Parcelable.Creator<GazoIdListPicsResultV2> {

		private CreatorGazoIdListPicsResultV2() {}

		public GazoIdListPicsResultV2 createFromParcel(Parcel source) {
            return new GazoIdListPicsResultV2(source);
        }

        public GazoIdListPicsResultV2[] newArray(int size) {
            return new GazoIdListPicsResultV2[size];
        }
		
	}


}
