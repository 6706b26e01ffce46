/*
 * Parses one page of picture-response history from a JSON node into a list, a count and a since
 * cursor for the next page. addRequiredApiFieldParameters names the JSON fields the parser and the
 * nested results expect, so callers run it on the request's field limiter before the call. The
 * object is then read through SinceListResultInterface and can travel through a Parcel. The Parcel
 * constructor reads fields in the same order writeToParcel writes them.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.GazoResHistoryApiResult;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class GazoResHistoryList
implements SinceListResultInterface<GazoResHistoryApiResult>, Parcelable {
	
	public static final Parcelable.Creator<GazoResHistoryList> CREATOR = new CreatorGazoResHistoryList();
	
	/**
	 * This is never null after either constructor; it is empty when the response had no histories.
	 */
	private ArrayList<GazoResHistoryApiResult> histories;
	
	/**
	 * This is the server's count field, not the size of histories, and it stays 0 when the field
	 * is absent.
	 */
	private int count;
	
	private int since;

	
	public GazoResHistoryList ( JsonNode node )
	throws ApiIllegalMessageFormatException {
		
		this.parse( node );
		
	}
	
	/**
	 * Adds the top-level fields, then the picture fields, and then the profile fields under
	 * picture. The profile fields include the two follow flags.
	 */
	public static void addRequiredApiFieldParameters ( ApiFieldParameterLimiter apiFieldParameterLimiter ) {
		
		apiFieldParameterLimiter.addAll( "histories");
		apiFieldParameterLimiter.addAll("count");
		apiFieldParameterLimiter.addAll("pager");
		
		// The picture limiter is fetched again on the next line so that caption and the m
		// thumbnail can be added on top of what PictureDetailResult requires.
		PictureDetailResult.addRequiredApiFieldParameters(apiFieldParameterLimiter.get("picture"));
		
		ApiFieldParameterLimiter apiFieldParameterLimiterByPicture = apiFieldParameterLimiter.get("picture");
		
		apiFieldParameterLimiterByPicture.addAll("caption");
		apiFieldParameterLimiterByPicture.get( "thumbnails" ).addAll( "m" );
		
		ApiFieldParameterLimiter apiFieldParameterLimiterByProfile = apiFieldParameterLimiterByPicture.get( "profile" );
		ProfileApiResult.addRequiredApiFieldParameters( apiFieldParameterLimiterByProfile, true );
		apiFieldParameterLimiterByProfile.get("flags").addAll("is_follow");
		apiFieldParameterLimiterByProfile.get("flags").addAll("is_followed");
		
	}
	
	private void parse ( JsonNode node )
	throws ApiIllegalMessageFormatException {
		
		if( node.has("count") ) {
			this.count = node.get("count").asInt();
		}
		
		// A fresh list is created before the presence check, so a missing histories key gives an
		// empty list rather than null.
		this.histories = new ArrayList<GazoResHistoryApiResult>();
		if( node.has("histories") ) {
			
			JsonNode historiesNode = node.get("histories");
			for( int i = 0, l = historiesNode.size(); i < l; ++i ) {
				GazoResHistoryApiResult history = new GazoResHistoryApiResult( historiesNode.get(i) );
				this.histories.add( history );
			}
			
		}
		
		// pager.next is read without a presence check, so the response must contain it. A next
		// value of -1 is stored as 0, while next 120 stays 120.
		this.since = node.get("pager").get("next").asInt();
		if( this.since == -1 ) {
			this.since = 0;
		}
		
	}
	

	@Override
	public int getCount() {
		
		return this.count;
		
	}
	
	public ArrayList<GazoResHistoryApiResult> getHistories() {
		
		return this.histories;
		
	}
	
	@Override
	public List<GazoResHistoryApiResult> getObjects() {
		
		return this.histories;
		
	}

	@Override
	public int getSince() {
		
		return this.since;
		
	}
	
	@Override
	public int getTotal() {
		
		// This returns the same value as getCount. Both give the server count, so neither is the
		// size of getObjects().
		return this.count;
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is count, then histories, then since. The Parcel constructor must read the
		// fields in exactly this order.
		dest.writeInt(this.count);
		dest.writeList(this.histories);
		dest.writeInt(this.since);
	}
	
	@Override
	public GazoResHistoryApiResult getAt(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to size-1.
		return this.histories.get(position);
	}
	
	
	public GazoResHistoryList(Parcel in) {
		
		this.count = in.readInt();
		this.histories = new ArrayList<GazoResHistoryApiResult>();
		// Each element is rebuilt with GazoResHistoryApiResult's class loader, which must match
		// the type that writeList wrote.
		in.readList(histories, GazoResHistoryApiResult.class.getClassLoader());
		this.since = in.readInt();
		
	}

	@Override
	public int describeContents() {
		
		return 0;
		
	}
	
	
	public static class CreatorGazoResHistoryList implements Parcelable.Creator<GazoResHistoryList> {
		
		private CreatorGazoResHistoryList() {}
        
		public GazoResHistoryList createFromParcel(Parcel source) {
			
            return new GazoResHistoryList(source);
            
        }
		
        public GazoResHistoryList[] newArray(int size) {
        	
            return new GazoResHistoryList[size];
            
        }
		
	}


}
