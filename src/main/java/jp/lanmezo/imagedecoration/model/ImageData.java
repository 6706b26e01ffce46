/*
 * Parcelable record of a photo's ID, position, number and content URI, passed through Bundles as
 * ImagePreviewFragment does.
 */
package jp.lanmezo.imagedecoration.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageData implements Parcelable {
    private long photoId;
    private int position;
    private int number;
    private Uri uri;

    public ImageData(long photoId, int position, int number, Uri uri) {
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

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (photoId, position, number,
     * uri), so changing one side alone misaligns every later field.
     */
    public ImageData(Parcel in) {
        photoId = in.readLong();
        position = in.readInt();
        number = in.readInt();
        // Uri's class loader is needed to rebuild the Uri parcelable.
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel in) {
            return new ImageData(in);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(photoId);
        parcel.writeInt(position);
        parcel.writeInt(number);
        // The flags are passed on so the Uri is written under the same rules as this object.
        parcel.writeParcelable(uri, flags);
    }
}
