/*
 * Holds the system id, album id and title returned when an album is created, and carries them
 * through an Android Parcel. writeToParcel writes the three values in a fixed order. The Parcel
 * constructor, which CREATOR calls, reads them back in that same order.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumCreateResult implements Parcelable {
    public long sysId;
    public String albumId;
    public String title;

    public AlbumCreateResult(long sysId, String albumId, String title) {
        this.sysId = sysId;
        this.albumId = albumId;
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order long, string, string must match the reads in the Parcel constructor; swapping
        // two writes would put the values into the wrong fields.
        parcel.writeLong(this.sysId);
        parcel.writeString(this.albumId);
        parcel.writeString(this.title);
    }

    public AlbumCreateResult(Parcel parcel) {
        this.sysId = parcel.readLong();
        this.albumId =parcel.readString();
        this.title =parcel.readString();
    }


    public static final Parcelable.Creator<AlbumCreateResult> CREATOR = new Creator<AlbumCreateResult>() {

        @Override
        public AlbumCreateResult createFromParcel(Parcel parcel) {
            return new AlbumCreateResult(parcel);
        }

        @Override
        public AlbumCreateResult[] newArray(int size) {
            return new AlbumCreateResult[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
}
