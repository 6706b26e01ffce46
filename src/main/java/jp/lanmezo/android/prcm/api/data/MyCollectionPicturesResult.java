/*
 * A PicturesResult for a collection's pictures, as built by MyCollectionItemsResult.getPictures.
 * Its constructors and writeToParcel leave all the work to the superclass.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.list.PicturesResult;

public class MyCollectionPicturesResult extends PicturesResult {

	public MyCollectionPicturesResult(int total,
			PictureDetailList pictures, int since) {
		super(total, pictures, since);
	}

	public MyCollectionPicturesResult(Parcel in) {
		super(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	/**
	 * Unparcelling through this CREATOR rebuilds this subtype instead of a plain PicturesResult.
	 */
	public static final Parcelable.Creator<MyCollectionPicturesResult> CREATOR = new CreatorMyCollectionPicturesResult();
	static public class CreatorMyCollectionPicturesResult implements Parcelable.Creator<MyCollectionPicturesResult> {

		private CreatorMyCollectionPicturesResult() {
		}

		@Override
		public MyCollectionPicturesResult createFromParcel(Parcel source) {
			return new MyCollectionPicturesResult(source);
		}

		@Override
		public MyCollectionPicturesResult[] newArray(int size) {
			return new MyCollectionPicturesResult[size];
		}
	}

}
