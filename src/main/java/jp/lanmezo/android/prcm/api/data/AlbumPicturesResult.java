/*
 * A PicturesResult subtype for albums that adds no fields: JSON parsing and parcelling are both
 * handed to the superclass. Its own CREATOR lets Android rebuild an unparcelled object as
 * AlbumPicturesResult rather than as the base type.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.data.list.PicturesResult;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class AlbumPicturesResult extends PicturesResult {

    public AlbumPicturesResult(JsonNode rootNode) throws ApiIllegalMessageFormatException {
        // Any format check and exception come from the PicturesResult constructor.
        super(rootNode);
    }

    //for parcelable
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes only what the superclass writes, so the Parcel constructor reads the same layout
        // through super(parcel).
        super.writeToParcel(parcel, flags);
    }

    public AlbumPicturesResult(Parcel parcel) {
        super(parcel);
    }


    /**
     * Parcelable lookup finds this field on the concrete class, so it must exist for this subtype
     * to be unparcelled.
     */
    public static final Parcelable.Creator<AlbumPicturesResult> CREATOR = new CreatorAlbumPicturesResult();

    public static class CreatorAlbumPicturesResult implements Parcelable.Creator<AlbumPicturesResult> {
        private CreatorAlbumPicturesResult() {}

        @Override
        public AlbumPicturesResult createFromParcel(Parcel parcel) {
            return new AlbumPicturesResult(parcel);
        }

        @Override
        public AlbumPicturesResult[] newArray(int i) {
            return new AlbumPicturesResult[i];
        }
    }
}
