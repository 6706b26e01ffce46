/*
 * Subtype of PicturesResult that adds no fields of its own. JSON parsing, parceling and the
 * required API field list all delegate to the parent, so the class only gives news pictures a type
 * of their own.
 */
package jp.lanmezo.android.prcm.homerenewal.news.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.list.PicturesResult;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class NewsPicturesResult extends PicturesResult {

	// Constructor -------------------------------------------------------------
	public NewsPicturesResult(JsonNode json) throws ApiIllegalMessageFormatException {
		super(json);
	}

	// Parcelable --------------------------------------------------------------
	public static final Parcelable.Creator<NewsPicturesResult> CREATOR = new Parcelable.Creator<NewsPicturesResult>() {
		@Override
		public NewsPicturesResult[] newArray(int size) {
			return new NewsPicturesResult[size];
		}
		@Override
		public NewsPicturesResult createFromParcel(Parcel source) {
			return new NewsPicturesResult(source);
		}
	};
	/**
	 * CREATOR calls this constructor, and both it and writeToParcel defer to the parent, so the
	 * order in which values are written and read back stays whatever PicturesResult defines.
	 */
	public NewsPicturesResult(Parcel in) {
		super(in);
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	// Api Field Parameters ----------------------------------------------------
	public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {
		// Requests exactly the parent's fields, since this class reads nothing extra.
		PicturesResult.addRequiredApiFieldParameters(limiter);
	}
}
