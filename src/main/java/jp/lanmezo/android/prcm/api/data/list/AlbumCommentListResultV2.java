/*
 * Holds the loaded comments of one album, built around an AlbumCommentListRequestV2 with auto-load
 * mode switched on. It also keeps the total that the latest response reports. onTaskPostExecute
 * stores that total before it hands the response to the base class, and the total is parceled
 * after the base state.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.CommentApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class AlbumCommentListResultV2 extends ListResultV2<CommentApiResult, AlbumCommentListRequestV2> {

    /**
     * Stays 0 until a response arrives, then follows getTotal of the latest response rather than
     * the number of items loaded.
     */
    private int totalCount;

    public AlbumCommentListResultV2(ApiAccessKey apiKey, int sysId) {
        super(new AlbumCommentListRequestV2(apiKey, sysId));
        setAutoLoadMode(true);
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void onTaskPostExecute(SinceListResultInterface<CommentApiResult> response) {
        // Because the total is stored before super runs, any code the base runs while handling
        // this response already sees the new value.
        totalCount = response.getTotal();
        super.onTaskPostExecute(response);
    }

    // Parcelable Methods //////////////////////////////////////////////////////////////////////////
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.totalCount);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AlbumCommentListResultV2> CREATOR = new CreatorAlbumCommentListResultV2();

    public static class CreatorAlbumCommentListResultV2 implements Parcelable.Creator<AlbumCommentListResultV2> {
        private CreatorAlbumCommentListResultV2() {}

        @Override public AlbumCommentListResultV2 createFromParcel(Parcel source) {return new AlbumCommentListResultV2(source);}

        @Override public AlbumCommentListResultV2[] newArray(int size) {return new AlbumCommentListResultV2[size];}
    }

    public AlbumCommentListResultV2(Parcel in) {
        super(in);
        // Auto-load mode is set again on restore, as in the other constructor, and totalCount is
        // read last to match writeToParcel.
        setAutoLoadMode(true);
        this.totalCount = in.readInt();
    }
}
