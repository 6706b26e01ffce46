/*
 * Describes the request for the list of likes on one picture: the API key plus the picture id
 * (gazoId). load fetches one page from PictureApi at a since cursor. equals, canEqual and hashCode
 * add gazoId to the base class's identity, and the Parcel data appends gazoId after the base
 * state.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.LikeApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class LikeListRequestV2 extends ListRequestV2<SinceListResultInterface<LikeApiResult>> {
	
	public final static Parcelable.Creator<LikeListRequestV2> CREATOR = new CreatorLikeListRequestV2();
	
	private final long gazoId;
	
	
	public LikeListRequestV2( ApiAccessKey key, long gazoId ) {
		
		super( key, null );
		this.gazoId = gazoId;
	}
	
	/**
	 * equals on the other object calls this method, so a subclass can override it to refuse
	 * equality with this class.
	 */
	@Override
	public boolean canEqual( Object o ) {
		
		return o instanceof LikeListRequestV2;
		
	}
	
	@Override
	public boolean equals( Object o ) {
		
		if( o == this ) {
			return true;
		}
		if( !( o instanceof LikeListRequestV2 ) ) {
			return false;
		}
		LikeListRequestV2 other = ( LikeListRequestV2 ) o;
		// The check is made on the other object, so equality only holds when both sides accept
		// each other, which keeps equals symmetric with subclasses.
		if( !other.canEqual( this ) ) {
			return false;
		}
		// The base comparison must also hold, so two requests with the same gazoId but different
		// base state are not equal.
		if( !super.equals( o ) ) {
			return false;
		}
		return this.getGazoId() == other.getGazoId();
		
	}
	
	public long getGazoId() {
		
		return this.gazoId;
		
	}
	
	@Override
	public int hashCode() {
		
		int hashCode = super.hashCode();
		long gazoId = this.getGazoId();
		// The long is folded into an int. With super hash h and gazoId 5, the high half is 0, so
		// the result is h*59+5.
		return hashCode * 59 + ( int ) ( gazoId ^ gazoId >>> 32 );
		
	}
	
	@Override
	public LikesList load(int since)
	throws ApiAccessException, PrcmException, AuthorizationRequiredException {
		
		// Returns one LikesList page, and that page's getSince gives the cursor for the next call.
		return PictureApi.listLikes( this.apiKey, this.gazoId, since );
		
	}
	
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		
		super.writeToParcel( dest, flags );
		// gazoId is written after the base state, and the Parcel constructor reads it after
		// super(in) in the same order.
		dest.writeLong( this.gazoId );
		
	}
	
	
	public LikeListRequestV2( Parcel in ) {
		
		super( in );
		this.gazoId = in.readLong();
		
	}

	@Override
	public int describeContents() {
		
		return 0;
		
	}

	
	public static class CreatorLikeListRequestV2 implements Parcelable.Creator<LikeListRequestV2> {
		
		private CreatorLikeListRequestV2() {}
		
		public LikeListRequestV2 createFromParcel( Parcel source ) {
			
            return new LikeListRequestV2( source );
            
        }

        public LikeListRequestV2[] newArray( int size ) {
        	
            return new LikeListRequestV2[size];
            
        }
		
	}





}
