/*
 * Holds the loaded follow list, built around an AlbumFollowListRequestV2, and records the total
 * that each response reports. Unlike the comment result, it does not turn on auto-load mode. It
 * also calls the base onTaskPostExecute before storing the total.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class AlbumFollowListResultV2 extends ListResultV2<AlbumDetailResult, AlbumFollowListRequestV2> {

    /**
     * Stays 0 until the first response, then holds the reported total rather than the count of
     * loaded items.
     */
    private int totalCount;

    public AlbumFollowListResultV2(ApiAccessKey apiKey) {
        super(new AlbumFollowListRequestV2(apiKey));
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void onTaskPostExecute(SinceListResultInterface<AlbumDetailResult> response) {
        // Because super runs first, code the base runs while handling this response still sees the
        // previous total.
        super.onTaskPostExecute(response);
        totalCount = response.getTotal();
    }

    // Parcelable Methods //////////////////////////////////////////////////////////////////////////
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The total goes after the base state, and the Parcel constructor reads it in the same
        // position.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.totalCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AlbumFollowListResultV2> CREATOR = new CreatorAlbumFollowListResultV2();

    public static class CreatorAlbumFollowListResultV2 implements Parcelable.Creator<AlbumFollowListResultV2> {
        private CreatorAlbumFollowListResultV2() {}

        @Override public AlbumFollowListResultV2 createFromParcel(Parcel source) {return new AlbumFollowListResultV2(source);}

        @Override public AlbumFollowListResultV2[] newArray(int size) {return new AlbumFollowListResultV2[size];}
    }

    public AlbumFollowListResultV2(Parcel in) {
        // Reads the base state first so that totalCount lines up with where writeToParcel put it.
        super(in);
        this.totalCount = in.readInt();
    }
}
