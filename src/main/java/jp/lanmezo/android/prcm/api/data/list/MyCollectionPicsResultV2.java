/*
 * Keeps a picture list backed by a MyCollectionPicsRequestV2 and adds a total count. The total is
 * taken from each loaded page. After the base class handles a finished load, the page's total is
 * stored and getTotalCount returns it. The total is parceled after the base data so that it
 * survives a restore.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

public class MyCollectionPicsResultV2 extends PicturesListResultV2<MyCollectionPicsRequestV2> {

    /**
     * Stays 0 until the first load finishes. After that it is overwritten by each finished load,
     * so it holds the total from the most recent page.
     */
    private int totalCount;

    public MyCollectionPicsResultV2(MyCollectionPicsRequestV2 request) {
        super(request);
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The base class runs first, then the total is read from the same result.
     */
    @Override
    public void onTaskPostExecute(SinceListResultInterface<PictureDetailResult> result) {
        super.onTaskPostExecute(result);

        totalCount = result.getTotal();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // totalCount is written after the base data so it survives restoring from a parcel.
        super.writeToParcel(dest, flags);
        dest.writeInt(totalCount);
    }

    /**
     * Reads the total after the base data, in the order writeToParcel writes them.
     */
    public MyCollectionPicsResultV2(Parcel in) {
        super(in);
        totalCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<MyCollectionPicsResultV2> CREATOR = new CreatorMyCollectionPicsResultV2();

    public static class CreatorMyCollectionPicsResultV2 implements Creator<MyCollectionPicsResultV2> {

        private CreatorMyCollectionPicsResultV2() {
        }

        @Override
        public MyCollectionPicsResultV2 createFromParcel(Parcel in) {
            return new MyCollectionPicsResultV2(in);
        }

        @Override
        public MyCollectionPicsResultV2[] newArray(int size) {
            return new MyCollectionPicsResultV2[size];
        }

    }

}
