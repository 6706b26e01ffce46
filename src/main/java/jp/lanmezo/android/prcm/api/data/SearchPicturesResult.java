/*
 * A pictures result that also keeps the search keyword from the response's text field, and
 * requests that field alongside the parent's fields.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.list.PicturesResult;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class SearchPicturesResult extends PicturesResult {
	private String keyword;

	public SearchPicturesResult(final JsonNode result) throws ApiIllegalMessageFormatException {
		super(result);

		// The parent constructor runs first. A response without text makes get return null and
		// throws NullPointerException.
		keyword = result.get("text").asText();
	}

	public static void addRequiredApiFieldParameters(final ApiFieldParameterLimiter fields) {
		fields.addAll("text");
		PicturesResult.addRequiredApiFieldParameters(fields);
	}

	public String getKeyword() { return keyword; }

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The parent's fields come first and the keyword last. This matches the Parcel
		// constructor, which calls super(in) before it reads the keyword.
		super.writeToParcel(dest, flags);
		dest.writeString(keyword);
	}

	/**
	 * This CREATOR hides the parent's, so unparceling through SearchPicturesResult yields the
	 * subclass with its keyword.
	 */
	public static final Parcelable.Creator<SearchPicturesResult> CREATOR = new CreatorSearchPicturesResult();

	public static class CreatorSearchPicturesResult implements Parcelable.Creator<SearchPicturesResult> {
		private CreatorSearchPicturesResult() {
		}

		@Override
		public SearchPicturesResult createFromParcel(final Parcel in) {
			return new SearchPicturesResult(in);
		}

		@Override
		public SearchPicturesResult[] newArray(final int size) {
			return new SearchPicturesResult[size];
		}
	}

	public SearchPicturesResult(final Parcel in) {
		super(in);
		keyword = in.readString();
	}
}
