/*
 * A list of PictureDetailResult built from a JSON array. It passes through a Parcel as a count
 * followed by each element.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class PictureDetailList extends ArrayList<PictureDetailResult> implements Parcelable {
	private static final long serialVersionUID = 7756650585810951254L;

	public PictureDetailList() {}

	public PictureDetailList(final JsonNode result) throws ApiIllegalMessageFormatException {
		// Walks the array by index, so an empty array gives an empty list. Each element is parsed
		// by PictureDetailResult, and an exception from it stops the whole list.
		for (int i = 0, j = result.size(); i < j; i++) {
			add(new PictureDetailResult(result.get(i)));
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(final Parcel dest, final int flags) {
		// This size prefix tells the Parcel constructor how many elements to read back. An empty
		// list writes only 0.
		dest.writeInt(size());

		for (final PictureDetailResult result : this) {
			dest.writeParcelable(result, flags);
		}
	}

	public static final Parcelable.Creator<PictureDetailList> CREATOR = new CreatorPictureDetailList();

	public static class CreatorPictureDetailList implements Parcelable.Creator<PictureDetailList> {
		private CreatorPictureDetailList() {
		}

		@Override
		public PictureDetailList createFromParcel(final Parcel in) {
			return new PictureDetailList(in);
		}

		@Override
		public PictureDetailList[] newArray(final int size) {
			return new PictureDetailList[size];
		}
	}

	public PictureDetailList(final Parcel in) {
		for (int i = 0, j = in.readInt(); i < j; i++) {
			// The element class loader lets readParcelable resolve the PictureDetailResult
			// creator. Elements are appended in the order they were written.
			add((PictureDetailResult)in.readParcelable(PictureDetailResult.class.getClassLoader()));
		}
	}
}
