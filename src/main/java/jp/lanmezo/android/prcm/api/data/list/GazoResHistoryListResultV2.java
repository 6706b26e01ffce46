/*
 * Pages through a user's picture-response history by pairing the base list machinery with a
 * GazoResHistoryRequestV2. After each loaded page it copies the page's total into count. It saves
 * that value in a Parcel after the base class state.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.GazoResHistoryApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class GazoResHistoryListResultV2
extends ListResultV2<GazoResHistoryApiResult, GazoResHistoryRequestV2> {
	
	public final static Parcelable.Creator<GazoResHistoryListResultV2> CREATOR = new CreatorGazoResHistoryListResultV2();

	
	/**
	 * Stays 0 until the first page has been handled by onTaskPostExecute.
	 */
	private int count;
	

	public GazoResHistoryListResultV2(ApiAccessKey apiKey) {
		super( new GazoResHistoryRequestV2( apiKey ) );
	}
	
	
	public int getCount() {
		return this.count;
	}
	

	@Override
	public void onTaskPostExecute(SinceListResultInterface<GazoResHistoryApiResult> result) {
		super.onTaskPostExecute(result);
		
		// Each page overwrites the value, so count reflects the total reported by the latest page.
		// For GazoResHistoryList that is the server count field.
		this.count = result.getTotal();
		
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the base state; the Parcel constructor reads it back right after super(in)
		// consumes that state.
		dest.writeInt( this.count );
	}
	
	
	public GazoResHistoryListResultV2(Parcel in) {
		
		super( in );
		this.count = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static class CreatorGazoResHistoryListResultV2 implements Parcelable.Creator<GazoResHistoryListResultV2> {

		private CreatorGazoResHistoryListResultV2() {}

		public GazoResHistoryListResultV2 createFromParcel(Parcel source) {
            return new GazoResHistoryListResultV2(source);
        }

        public GazoResHistoryListResultV2[] newArray(int size) {
            return new GazoResHistoryListResultV2[size];
        }
		
	}

}
