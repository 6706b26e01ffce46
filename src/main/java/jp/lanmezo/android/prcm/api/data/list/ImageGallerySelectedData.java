/*
 * Records one picked gallery image: its photo id, its position, a changeable number and its Uri.
 * ImageGallerySelectedList uses the photo id as its key. The object is written to a Parcel and
 * read back field by field in the same order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageGallerySelectedData implements Parcelable {
	
	/**
	 * ImageGallerySelectedList uses this value as the map key, so it should not change once the
	 * object is stored there.
	 */
	private long photoId;
	
	private int position;
	
	private int number;
	
	private Uri uri;
	
	
	
	public ImageGallerySelectedData( long photoId, int position, int number, Uri uri ) {
		
		this.photoId = photoId;
		this.position = position;
		this.number = number;
		this.uri = uri;
		
	}
	
	
	public int getNumber() {
		return number;
	}
	
	public long getPhotoId() {
		return photoId;
	}
	
	public int getPosition() {
		return position;
	}

	public Uri getUri() {
		return uri;
	}


	/**
	 * number is the only field that can be changed after construction.
	 */
	public void setNumber(int number) {
		this.number = number;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The order is photoId, position, number, then uri; the Parcel constructor below must read
		// the fields in this order.
		dest.writeLong(this.photoId);
		dest.writeInt(this.position);
		dest.writeInt(this.number);
		dest.writeParcelable( uri , flags );
		
	}
	

	public ImageGallerySelectedData(Parcel in) {
		
		this.photoId = in.readLong();
		this.position = in.readInt();
		this.number = in.readInt();
		// Uri's own class loader is supplied so that the Parcelable Uri can be rebuilt.
		this.uri = in.readParcelable( Uri.class.getClassLoader() );
		
	}

	@Override
	public int describeContents() {
		
		return 0;
		
	}
	
	
	
	public final static Parcelable.Creator<ImageGallerySelectedData> CREATOR = new CreatorImageGallerySelectedData();
	
	public static class CreatorImageGallerySelectedData implements Parcelable.Creator<ImageGallerySelectedData> {
		
		private CreatorImageGallerySelectedData() {}
		
		public ImageGallerySelectedData createFromParcel(Parcel source) {
            return new ImageGallerySelectedData(source);
        }

        public ImageGallerySelectedData[] newArray(int size) {
            return new ImageGallerySelectedData[size];
        }
		
	};
	
}
