/*
 * Represents one item of a collection as returned by the API, built from JSON or from a Parcel.
 * The picture and creation time may be missing from a reduced response. They are then stored as
 * null, and their getters throw ApiResultReducedException instead of returning null. The id is the
 * only field that must be present.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;

public class MyCollectionItemResult implements Parcelable, HasIdDataResultInterface  {

	/**
	 * created_at is not requested here, which is why the constructor treats it as optional.
	 */
	public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter p){
		p.addAll("id");
		PictureDetailResult.addRequiredApiFieldParameters(p.get("picture"));
	}

	final int id;
	final PictureDetailResult picture;
	final String createdAt;

	public MyCollectionItemResult(JsonNode jsonNode) throws ApiIllegalMessageFormatException {
		// If id is missing, get returns null and asInt throws a NullPointerException that is not
		// wrapped into the declared format exception.
		this.id = jsonNode.get("id").asInt();

		if (jsonNode.has("picture")) {
			this.picture = new PictureDetailResult(jsonNode.get("picture"));
		} else {
			this.picture = null;
		}

		if (jsonNode.has("created_at")) {
			this.createdAt = jsonNode.get("created_at").asText();
		} else {
			this.createdAt = null;
		}
	}

	@Override
	public long getDataId() {
		return id;
	}


	public int getId() {
		return id;
	}

	/**
	 * Throws ApiResultReducedException when the picture was absent from the source JSON.
	 */
	public PictureDetailResult getPicture() throws ApiResultReducedException {
		if (this.picture == null) {
			throw new ApiResultReducedException();
		} else {
			return this.picture;
		}
	}

	public String getCreatedAt() throws ApiResultReducedException {
		if (this.createdAt == null) {
			throw new ApiResultReducedException();
		} else {
			return this.createdAt;
		}
	}



	/**
	 * The field order matches writeToParcel. A null picture or createdAt comes back as null, so
	 * the reduced state survives the round trip.
	 */
	public MyCollectionItemResult(Parcel in ) {
		this.id = in.readInt();
		this.picture = in.readParcelable(PictureDetailResult.class.getClassLoader());
		this.createdAt = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeParcelable(this.picture, flags);
		dest.writeString(this.createdAt);
	}

	public static final Parcelable.Creator<MyCollectionItemResult> CREATOR = new CreatorMyCollectionItemResult();
	static public class CreatorMyCollectionItemResult implements Parcelable.Creator<MyCollectionItemResult> {

		private CreatorMyCollectionItemResult() {
		}

		@Override
		public MyCollectionItemResult createFromParcel(Parcel source) {
			return new MyCollectionItemResult(source);
		}

		@Override
		public MyCollectionItemResult[] newArray(int size) {
			return new MyCollectionItemResult[size];
		}


	}
}
