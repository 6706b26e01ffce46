/*
 * Provides the loader for picture-response history pages. load passes the stored API key and a
 * since cursor to GazoResHistoryApi and returns a GazoResHistoryList. That list's getSince gives
 * the cursor for the following call. The class adds no fields of its own, so Parcel handling is
 * left to ListRequestV2.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.GazoResHistoryApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.GazoResHistoryApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class GazoResHistoryRequestV2
extends ListRequestV2<SinceListResultInterface<GazoResHistoryApiResult>> {
	
	/**
	 * The Creator class name differs in spelling from the request class, but it builds
	 * GazoResHistoryRequestV2 instances.
	 */
	public final static Parcelable.Creator<GazoResHistoryRequestV2> CREATOR = new CreateGazoResHitoryListRequestV2();

	
	public GazoResHistoryRequestV2(ApiAccessKey apiKey) {
		super( apiKey, null );
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only delegates, because this subclass has no state beyond what ListRequestV2 writes.
		super.writeToParcel(dest, flags);
	}
	
	public GazoResHistoryRequestV2(Parcel in) {
		super( in );
	}
	
	
	@Override
	public GazoResHistoryList load(int since)
	throws ApiAccessException, PrcmException, AuthorizationRequiredException {
		// Each call fetches one page at the given since. The returned list's getSince turns a
		// server next of -1 into 0.
		return GazoResHistoryApi.listGazoResHistory( this.apiKey, since );
	}

	@Override
	public int describeContents() {
		return 0;
	}

	
	public static class CreateGazoResHitoryListRequestV2 implements Parcelable.Creator<GazoResHistoryRequestV2> {

		private CreateGazoResHitoryListRequestV2() {}

		public GazoResHistoryRequestV2 createFromParcel(Parcel source) {
            return new GazoResHistoryRequestV2(source);
        }

        public GazoResHistoryRequestV2[] newArray(int size) {
            return new GazoResHistoryRequestV2[size];
        }
		
	}

}
