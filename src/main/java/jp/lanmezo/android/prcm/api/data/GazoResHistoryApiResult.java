/*
 * Holds one entry of response history for a picture, parsed from JSON. Every key is optional: when
 * a key is absent its field keeps its default, which is a null picture, false, or an empty string.
 * The entry round-trips through a Parcel in a fixed field order.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class GazoResHistoryApiResult implements Parcelable,  HasIdDataResultInterface {
	private PictureDetailResult picture;
	private boolean isComment = false;
	private String res = "";
	private String updatedAt = "";

	public GazoResHistoryApiResult(JsonNode jsonNode) throws ApiIllegalMessageFormatException {
		try {
			if(jsonNode.has("picture")){
				this.picture = new PictureDetailResult(jsonNode.get("picture"));
			}
			if(jsonNode.has("flg_write")){
				// booleanValue gives false for any node that is not a JSON boolean, so a value
				// such as 1 or "true" reads as false.
				this.isComment = jsonNode.get("flg_write").booleanValue();
			}
			if(jsonNode.has("res")){
				this.res = jsonNode.get("res").asText();
			}
			if(jsonNode.has("updated_at")){
				this.updatedAt = jsonNode.get("updated_at").asText();
			}
		} catch (NullPointerException e) {
			throw new ApiIllegalMessageFormatException(e);
		}
	}

	public GazoResHistoryApiResult(Parcel in) {
		this.picture = in.readParcelable(PictureDetailResult.class.getClassLoader());
		// The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
		this.isComment = in.readInt() == 1;
		this.res = in.readString();
		this.updatedAt = in.readString();
	}


	public boolean isComment() {
		return isComment;
	}

	public String getRes() {
		return res;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public PictureDetailResult getPicture() {
		return picture;
	}

	/**
	 * Always returns 0, so every history entry reports the same id to HasIdDataResultInterface
	 * callers.
	 */
	public long getDataId() {
		return 0;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(picture, flags);
		out.writeInt(isComment ? 1 :0);
		out.writeString(res);
		out.writeString(updatedAt);
	}

	public static final Parcelable.Creator<GazoResHistoryApiResult> CREATOR = new CreatorGazoResHistoryApiResult();
	static public class CreatorGazoResHistoryApiResult implements Parcelable.Creator<GazoResHistoryApiResult> {

		@Override
		public GazoResHistoryApiResult createFromParcel(Parcel source) {
			return new GazoResHistoryApiResult(source);
		}

		@Override
		public GazoResHistoryApiResult[] newArray(int size) {

			return new GazoResHistoryApiResult[size];
		}
	}
}
