/*
 * Base request for picture lists that, whenever a field limiter is set, extends its "pictures"
 * entry with the fields picture details need, sys_id, and the profile flag is_follow. Equality
 * uses the canEqual pattern: the other side must accept this one, and then the parent's comparison
 * decides; hashCode defers to the parent so the two stay consistent.
 */
package jp.lanmezo.android.prcm.api.data.list.base;

import android.os.Parcel;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.PicturesResult;

public abstract class PicturesListRequestV2 extends ListRequestV2<PicturesResult> {

	public PicturesListRequestV2(ApiAccessKey accessKey, ApiFieldParameterLimiter limiter) {
		super(accessKey, limiter);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2#setApiFieldParameterLimiter
	 * (jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter)
	 */
	@Override
	public void setApiFieldParameterLimiter(ApiFieldParameterLimiter limiter) {
		super.setApiFieldParameterLimiter(limiter);
		// A null limiter is still passed to the parent, but no fields are added.
		if (limiter != null) {
			PictureDetailResult.addRequiredApiFieldParameters(limiter.get("pictures"));
			limiter.get("pictures").addAll("sys_id");
			limiter.get("pictures").get("profile").get("flags").addAll("is_follow");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof PicturesListRequestV2)) {
			return false;
		}

		PicturesListRequestV2 other = (PicturesListRequestV2)obj;
		// Asking the other object's canEqual keeps equals symmetric when a subclass narrows it.
		if (!other.canEqual(this)) {
			return false;
		}

		if (!super.equals(obj)) {
			return false;
		}

		return true;
	}

	@Override
	protected boolean canEqual(Object obj) {
		return obj instanceof PicturesListRequestV2;
	}

	/**
	 * Parcel parcelConstructor
	 * 
	 * @param in
	 */
	public PicturesListRequestV2(Parcel in) {
		super(in);
	}

}
