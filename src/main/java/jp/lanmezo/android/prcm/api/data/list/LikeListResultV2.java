/*
 * Pages through the likes on one picture by wrapping a LikeListRequestV2 for the given picture id.
 * After each loaded page it records the page's total. It saves that total in a Parcel after the
 * base class state.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.LikeApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class LikeListResultV2 extends ListResultV2<LikeApiResult, LikeListRequestV2> {
	
	public final static Parcelable.Creator<LikeListResultV2> CREATOR = new CreatorLikeListResultV2();
	
	/**
	 * Stays 0 until the first page has been handled by onTaskPostExecute.
	 */
	private int totalCount;
	
	
	public LikeListResultV2( ApiAccessKey apiKey, long gazoId ) {
		
		super( new LikeListRequestV2( apiKey, gazoId ) );
		
	}
	
	@Override
	public int getTotalCount() {

		// This is the server's total from the latest page, not the number of likes loaded so far.
		return this.totalCount;
		
	}
	
	
	@Override
	public void onTaskPostExecute( SinceListResultInterface<LikeApiResult> result ) {
		
		super.onTaskPostExecute( result );
		
		// The base class handles the page first; each later page then overwrites the total. For
		// LikesList, this is the server's count field.
		this.totalCount = result.getTotal();
		
	}
	
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		
		super.writeToParcel( dest, flags );
		// Written after the base state and read back in the same position by the Parcel
		// constructor.
		dest.writeInt( this.totalCount );
		
	}
	
	public LikeListResultV2( Parcel in ) {
		
		super(in);
		this.totalCount = in.readInt();
		
	}

	@Override
	public int describeContents() {
		
		return 0;
		
	}

	
	public static class CreatorLikeListResultV2 implements Parcelable.Creator<LikeListResultV2> {

		private CreatorLikeListResultV2() {}

		public LikeListResultV2 createFromParcel(Parcel source) {
			
            return new LikeListResultV2(source);
            
        }

        public LikeListResultV2[] newArray(int size) {
        	
            return new LikeListResultV2[size];
            
        }
		
	}


}
