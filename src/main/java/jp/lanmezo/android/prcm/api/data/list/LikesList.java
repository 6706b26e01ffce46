/*
 * Parses one page of likes from a JSON node into a list, a total and a since cursor. The cursor is
 * the lowest like id on the page. addRequiredApiFieldParameters sets up the request fields for
 * total and likes. The object is read through SinceListResultInterface and is written to a Parcel
 * in the same field order that the Parcel constructor reads.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.LikeApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class LikesList implements SinceListResultInterface<LikeApiResult>, Parcelable {
	
	private ArrayList<LikeApiResult> likes;
	
	private int total;
	
	private int since;
	
	
	public LikesList ( JsonNode node )
	throws ApiIllegalMessageFormatException {
		
		this.parse( node );
		
	}
	
	public static void addRequiredApiFieldParameters ( ApiFieldParameterLimiter apiFieldParameterLimiter ) {
		
		// This requests total, while parse reads the count key of the response.
		apiFieldParameterLimiter.addAll( "total" );
		LikeApiResult.addRequiredApiFieldParameters(
				apiFieldParameterLimiter.get( "likes" ) );
		
	}
	
	private void parse ( JsonNode node )
	throws ApiIllegalMessageFormatException {
		
		// count is read without a presence check, so the response must contain it.
		this.total = node.get("count").asInt();
		
		this.likes = new ArrayList<LikeApiResult>();
		
		// likes is also read without a check, so the response must contain it; an empty array
		// leaves since at the sentinel.
		JsonNode likesNode = node.get( "likes" );
		// since becomes the smallest like id, or 0 when there are no likes
		this.since = Integer.MAX_VALUE;
		for( int i = 0, l = likesNode.size(); i < l; ++i ) {
			LikeApiResult like = new LikeApiResult( likesNode.get(i) );
			this.likes.add( like);
			// For like ids 30, 12 and 25, since ends as 12.
			this.since = Math.min( this.since, like.getId() );
		}
		if( this.since == Integer.MAX_VALUE ) {
			this.since = 0;
		}

	}
	

	/**
	 * Returns the number of likes on this page, unlike getTotal, which returns the server's
	 * overall count.
	 */
	public int getCount() {
		
		return this.likes.size();
		
	}
	
	public ArrayList<LikeApiResult> getLikes() {
		
		return this.likes;
		
	}
	
	public List<LikeApiResult> getObjects() {
		
		return this.likes;
		
	}

	public int getSince() {
		
		return this.since;
		
	}
	
	public int getTotal() {
		
		return this.total;
		
	}

	public void writeToParcel(Parcel dest, int flags) {
		
		// The order is total, likes, then since, and it must match the reads in the Parcel
		// constructor.
		dest.writeInt(this.total);
		dest.writeList(this.likes);
		dest.writeInt(this.since);
		
	}

	public LikeApiResult getAt( int position ) {
		
		return this.likes.get(position);
		
	}
	
	
	public LikesList(Parcel in) {
		
		this.total = in.readInt();
		this.likes = new ArrayList<LikeApiResult>();
		// Each element is rebuilt with LikeApiResult's class loader, which must match the type
		// that writeList wrote.
		in.readList(likes, LikeApiResult.class.getClassLoader());
		this.since = in.readInt();
		
	}

	public final int describeContents() {
		
		return 0;
		
	}
	
	public static final Parcelable.Creator<LikesList> CREATOR = new CreatorLikesList();
	
	public static class CreatorLikesList implements Parcelable.Creator<LikesList> {
		
		private CreatorLikesList() {}
		
		public LikesList createFromParcel(Parcel source) {
			
            return new LikesList( source );
            
        }

        public LikesList[] newArray( int size ) {
        	
            return new LikesList[size];
            
        }
		
	}

}
