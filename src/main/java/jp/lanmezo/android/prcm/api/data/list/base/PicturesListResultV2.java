/*
 * Base list result whose items are picture details and whose request type yields since-based
 * picture detail results; both constructors only pass their argument, a request or a Parcel, on to
 * ListResultV2.
 */
package jp.lanmezo.android.prcm.api.data.list.base;

import android.os.Parcel;

import jp.lanmezo.android.prcm.api.data.PictureDetailResult;

public abstract class PicturesListResultV2<RequestType extends ListRequestV2<? extends SinceListResultInterface<PictureDetailResult>>>
	extends ListResultV2<PictureDetailResult, RequestType> {

	/**
	 * @param request
	 */
	public PicturesListResultV2(RequestType request) {
		super(request);
	}

	// **************************************************
	// Parcelable
	// **************************************************

	/**
	 * Parcelable Constructor.
	 * 
	 * @param in
	 */
	public PicturesListResultV2(Parcel in) {
		super(in);
	}

}
