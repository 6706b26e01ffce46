/*
 * Builds a list of album details from a JSON response and carries it through a Parcel. The JSON
 * constructor requires an "albums" array whose size equals the "total" field. It then wraps each
 * element in an AlbumDetailResult linked to the given owner profile. Parcelling writes the element
 * count followed by each element, and the Parcel constructor reads back exactly that many
 * elements.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class AlbumDetailList extends ArrayList<AlbumDetailResult> implements Parcelable {
    private static final long serialVersionUID = -5740654985745581886L;

    public AlbumDetailList() {}

    public AlbumDetailList(JsonNode rootNode) throws ApiIllegalMessageFormatException {
        // Delegates with a null owner, so each element is built through the two-argument
        // AlbumDetailResult constructor with no profile given.
        this(rootNode,null);
    }

    public AlbumDetailList(JsonNode rootNode,ProfileApiResult owner) throws ApiIllegalMessageFormatException {
        // A response without "albums" is rejected before anything is added, so no partly filled
        // list is returned.
        if(!rootNode.has("albums")) {
            throw new ApiIllegalMessageFormatException();
        }
        JsonNode jsonNode = rootNode.get("albums");

        int count = jsonNode.size();
        // The array must hold every album the server reports: 20 entries with "total": 21 throw
        // here. Zero entries with "total": 0 give an empty list. The "total" field is read without
        // a presence check.
        if(count != rootNode.get("total").asInt()) {
            throw new ApiIllegalMessageFormatException();
        }

        for(int i = 0;i < count;i++) {
            this.add(new AlbumDetailResult(jsonNode.get(i),owner));
        }
    }


    //for Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count written first is what tells the Parcel constructor how many elements to read.
        dest.writeInt(this.size());
        Iterator<AlbumDetailResult> iterator = this.iterator();
        while (iterator.hasNext()) {
            AlbumDetailResult info = iterator.next();
            dest.writeParcelable(info, flags);
        }
    }

    public AlbumDetailList(Parcel in) {
        int size = in.readInt();
        for(int i = 0;i < size;i++) {
            // Elements are read with the element class's loader and cast back, so each one is
            // rebuilt through its own CREATOR.
            this.add((AlbumDetailResult) in.readParcelable(AlbumDetailResult.class.getClassLoader()));
        }
    }

    public static final Parcelable.Creator<AlbumDetailList> CREATOR = new CreatorAlbumDetailList();

    public static class CreatorAlbumDetailList implements Parcelable.Creator<AlbumDetailList> {
        private CreatorAlbumDetailList() {}

        @Override
        public AlbumDetailList createFromParcel(Parcel parcel) {
            return new AlbumDetailList(parcel);
        }

        @Override
        public AlbumDetailList[] newArray(int i) {
            return new AlbumDetailList[i];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
