/*
 * Keeps the gallery images picked so far, keyed by photo id and kept in the order they were added.
 * put ignores an id that is already present, so the first entry for an id is kept. The list is
 * written to a Parcel as a size followed by id and data pairs, and it is read back in the same
 * order, which keeps the selection order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImageGallerySelectedList implements Parcelable {
	
	public final static Creator<ImageGallerySelectedList> CREATOR = new CreatorImageGallerySelectedList();
	
	/**
	 * LinkedHashMap keeps insertion order, so iteration, the Parcel output and the restored list
	 * all follow the order of selection.
	 */
	private LinkedHashMap<Long, ImageGallerySelectedData> selectedDatas = new LinkedHashMap<Long, ImageGallerySelectedData>();
	
	
	public ImageGallerySelectedList() {}

	public void clear() {
		this.selectedDatas.clear();
	}
	
	public boolean containsKey( long key ) {
		
		return this.selectedDatas.containsKey(key);
		
	}
	
	public ImageGallerySelectedData getAt( long id ) {
		
		return this.selectedDatas.get( id );
		
	}
	
	public int getCount() {
		return this.selectedDatas.size();
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made by the caller change this list
	 * directly.
	 */
	public LinkedHashMap<Long, ImageGallerySelectedData> getObjects() {
		
		return this.selectedDatas;
		
	}
	
	public LinkedHashMap<Long, ImageGallerySelectedData> getSelectedDatas() {
		return this.selectedDatas;
	}
	
	public void put( ImageGallerySelectedData data ){
		
		// A repeated photo id is ignored. The existing entry keeps both its data and its place in
		// the order; to replace it, call remove first.
		if( !this.selectedDatas.containsKey( data.getPhotoId() ) ) {
			
			this.selectedDatas.put( data.getPhotoId(), data );
			
		}
		
	}
	
	public void remove( long id ) {
		
		this.selectedDatas.remove(id);
		
	}


	@Override
	public int describeContents() {
		
		return 0;
		
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		
		// The size comes first so that the reader knows how many key and value pairs follow.
		dest.writeInt(this.selectedDatas.size());
		
		for( Map.Entry<Long, ImageGallerySelectedData> entry : this.selectedDatas.entrySet() ) {
			
			dest.writeLong( entry.getKey() );
			dest.writeParcelable( entry.getValue(), flags);
			
		}
		
	}
	
	
	public ImageGallerySelectedList( Parcel in ) {
		
		int size = in.readInt();
		
		for( int i = 0; i < size; ++i ) {
			
			Long key = Long.valueOf(in.readLong());
			ImageGallerySelectedData data = in.readParcelable( ImageGallerySelectedData.class.getClassLoader() );
			
			// Entries are inserted in the order they were read, which rebuilds the original
			// insertion order.
			this.selectedDatas.put( key, data );
			
		}
		
	}
	
	
	
	public static class CreatorImageGallerySelectedList implements Creator<ImageGallerySelectedList>{
		
		private CreatorImageGallerySelectedList() {}
		
		@Override
		public ImageGallerySelectedList createFromParcel( Parcel source ) {

			return new ImageGallerySelectedList( source );
			
		}

		@Override
		public ImageGallerySelectedList[] newArray( int size ) {

			return new ImageGallerySelectedList[size];
			
		}
		
	}




}
