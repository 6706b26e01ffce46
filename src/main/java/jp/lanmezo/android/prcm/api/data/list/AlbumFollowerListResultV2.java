/*
 * Holds the loaded followers of one album, built around an AlbumFollowerListRequestV2, and records
 * the total that each response reports. The base onTaskPostExecute runs before the total is
 * stored. The total is parceled after the base state and read back in the same position.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class AlbumFollowerListResultV2 extends ListResultV2<ProfileApiResult, AlbumFollowerListRequestV2> {

    /**
     * Stays 0 until the first response, then holds the reported total rather than the number of
     * users loaded.
     */
    private int totalCount;

    public AlbumFollowerListResultV2(ApiAccessKey apiKey, int sysId) {
        super(new AlbumFollowerListRequestV2(apiKey, sysId));
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void onTaskPostExecute(SinceListResultInterface<ProfileApiResult> response) {
        // Because super runs first, code the base runs while handling this response still sees the
        // previous total.
        super.onTaskPostExecute(response);
        totalCount = response.getTotal();
    }

    // Parcelable Methods //////////////////////////////////////////////////////////////////////////
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // totalCount is written after the base state, and the Parcel constructor reads it in the
        // same position.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.totalCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AlbumFollowerListResultV2> CREATOR = new CreatorAlbumFollowerListResultV2();

    public static class CreatorAlbumFollowerListResultV2 implements Parcelable.Creator<AlbumFollowerListResultV2> {
        private CreatorAlbumFollowerListResultV2() {}

        @Override
        public AlbumFollowerListResultV2 createFromParcel(Parcel source) {return new AlbumFollowerListResultV2(source);}

        @Override
        public AlbumFollowerListResultV2[] newArray(int size) {return new AlbumFollowerListResultV2[size];}
    }

    public AlbumFollowerListResultV2(Parcel in) {
        super(in);
        // Reads the base state first so that totalCount lines up with writeToParcel.
        this.totalCount = in.readInt();
    }
}
