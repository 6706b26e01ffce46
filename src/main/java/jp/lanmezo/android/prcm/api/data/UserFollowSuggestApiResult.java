/*
 * Pairs a suggested user's sys_id with a profile and keeps that profile current through the shared
 * ProfileApiResult cache. Whether built from JSON or from a parcel, the profile is swapped for the
 * cache's version via getNewerNoCheck, and this object registers as a listener. Later,
 * onUpdateApiResultCache replaces the held profile. getDataId exposes sys_id as the id.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.util.Log;

public class UserFollowSuggestApiResult implements Parcelable, ApiResultCache.ApiResultCacheListener<ProfileApiResult>, HasIdDataResultInterface {

	private int sysId;
	private ProfileApiResult profile;

	public int getSysId() {
		return sysId;
	}

	public ProfileApiResult getProfile() {
		return profile;
	}

	public UserFollowSuggestApiResult(JsonNode jNode) {

		// A missing "sys_id" throws NullPointerException here, which the catch below does not
		// handle.
		sysId = jNode.get("sys_id").asInt();

		ProfileApiResult pAR = null;
		// If the profile fails to parse, the stack trace is logged and profile stays null while
		// the object is still built.
		try {
			pAR = new ProfileApiResult(jNode.get("profile"));
			pAR = ProfileApiResult.cache.getNewerNoCheck(pAR);
			ProfileApiResult.cache.addListener(pAR, this);
		} catch (ApiIllegalMessageFormatException e) {
			Log.printStackTrace(e);
		}
		profile = pAR;
	}

	/**
	 * API field parameter に動的パラメータを 付加する。
	 * @param flp
	 * @see ApiFieldParameterLimiter
	 */
	public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter flp) {

		// Registers, under "albums", the sys_id and profile fields that the JSON constructor
		// reads, plus the profile subfields and both photo densities.
		flp.get("albums").addAll("sys_id");
		flp.get("albums").get("profile").addAll("view_user_id");
		flp.get("albums").get("profile").addAll("nick_name");
		flp.get("albums").get("profile").get("profile_photo").addAll("xhdpi");
		flp.get("albums").get("profile").get("profile_photo").addAll("xxhdpi");
		flp.get("albums").get("profile").addAll("flags");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor: sys_id, then the profile parcelable.
		dest.writeInt(sysId);
		dest.writeParcelable(profile, flags);
	}

	public static final Parcelable.Creator<UserFollowSuggestApiResult> CREATOR = new CreatorUserFollowSuggestApiResult();

	public static class CreatorUserFollowSuggestApiResult implements Parcelable.Creator<UserFollowSuggestApiResult> {

		private CreatorUserFollowSuggestApiResult() {
		}

		@Override
		public UserFollowSuggestApiResult createFromParcel(Parcel source) {
			return new UserFollowSuggestApiResult(source);
		}

		@Override
		public UserFollowSuggestApiResult[] newArray(int size) {
			return new UserFollowSuggestApiResult[size];
		}

	}

	public UserFollowSuggestApiResult(Parcel parcel) {
		sysId = parcel.readInt();

		ProfileApiResult pAR =  parcel.readParcelable(ProfileApiResult.class.getClassLoader());
		// Takes the cache's newer instance if there is one, so a profile restored from a parcel is
		// not staler than the cache.
		profile = ProfileApiResult.cache.getNewerNoCheck(pAR);
		ProfileApiResult.cache.addListener(pAR, this);
	}

	@Override
	public void onUpdateApiResultCache(ProfileApiResult newData) {
		// Called by the cache when a newer profile arrives for the one registered; it only swaps
		// the reference.
		profile = newData;
	}

	@Override
	public long getDataId() {
		return sysId;
	}
}
