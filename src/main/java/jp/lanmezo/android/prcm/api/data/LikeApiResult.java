/*
 * Parses one like from an API JSON node: its id, res number, creation time and the profile of the
 * user who gave it. The profile is replaced by the copy that ProfileApiResult.cache returns, and
 * the like registers as a cache listener so onUpdateApiResultCache can swap in newer profiles. The
 * object also round-trips through a Parcel.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.util.Log;

public class LikeApiResult implements Parcelable,ApiResultCache.ApiResultCacheListener<ProfileApiResult>, HasIdDataResultInterface {

	private int id;
	private int resNo;
	private ProfileApiResult profile;
	private String createdAt;

	/**
	 * Lists the fields the JSON constructor reads; "user" gets the profile's own required fields.
	 */
	public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter p){
		p.addAll("id");
		p.addAll("res_no");
		p.addAll("created_at");

		ProfileApiResult.addRequiredApiFieldParameters(p.get("user"),true);
	}

	/**
	 * No exception is wrapped here. A missing id, res_no or created_at lets a NullPointerException
	 * escape, while a malformed user is only logged and leaves profile null.
	 */
	public LikeApiResult(JsonNode likeNode) {
		this.id = likeNode.get("id").asInt();
		this.resNo = likeNode.get("res_no").asInt();
		ProfileApiResult _profile;
		try {
			_profile = new ProfileApiResult(likeNode.get("user"));
			// The cache may return a different instance than the one just parsed, and the listener
			// is registered on that returned instance.
			_profile = ProfileApiResult.cache.getNewerNoCheck(_profile);
			ProfileApiResult.cache.addListener(_profile,this);

		} catch (ApiIllegalMessageFormatException e) {
			Log.printStackTrace(e);
			_profile = null;
		}
		this.profile = _profile;


		this.createdAt = likeNode.get("created_at").asText();
	}

	public String getCreatedAt() {
		return createdAt;
	}

	@Override
	public long getDataId() {
		return (long)id;
	}


	public int getId() {
		return id;
	}

	public ProfileApiResult getProfile() {
		return profile;
	}

	public int getResNo() {
		return this.resNo;
	}

	/**
	 * Called by the profile cache with a newer profile, so getProfile reflects it.
	 */
	@Override
	public void onUpdateApiResultCache(final ProfileApiResult newData) {
		this.profile = newData;
	}



	/**
	 * The read order must match writeToParcel: id, resNo, profile, then createdAt. The profile is
	 * looked up in the cache and registered for updates like in the JSON constructor.
	 */
	public LikeApiResult(Parcel in) {
		this.id = in.readInt();
		this.resNo = in.readInt();

		final ProfileApiResult _profile = in.readParcelable(ProfileApiResult.class.getClassLoader());
		this.profile = ProfileApiResult.cache.getNewerNoCheck(_profile);
		ProfileApiResult.cache.addListener(_profile, this);

		this.createdAt = in.readString();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.resNo);
		dest.writeParcelable(this.profile, flags);
		dest.writeString(this.createdAt);
	}

	public static final Parcelable.Creator<LikeApiResult> CREATOR = new CreatorLikeApiResult();
	static public class CreatorLikeApiResult implements Parcelable.Creator<LikeApiResult> {

		private CreatorLikeApiResult() {
		}

		@Override
		public LikeApiResult createFromParcel(Parcel source) {
			return new LikeApiResult(source);
		}

		@Override
		public LikeApiResult[] newArray(int size) {
			return new LikeApiResult[size];
		}


	}

}
