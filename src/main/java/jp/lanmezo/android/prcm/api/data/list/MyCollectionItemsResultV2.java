/*
 * Holds the paged items of one of the user's collections together with the total item count the
 * server reports. Loading is done by a MyCollectionItemsRequestV2 held by the ListResultV2 base.
 * After each load, onTaskPostExecute lets the base handle the page first and then stores
 * result.getTotal() as totalCount. The count is written to a Parcel right after the base state and
 * read back at the same position.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.MyCollectionItemResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;

/**
 * List<MyCollectionItemResult>をラップするクラス.
 * 
 */
public class MyCollectionItemsResultV2 extends ListResultV2<MyCollectionItemResult, MyCollectionItemsRequestV2> {
    /**
     * Stays 0 until the first completed load, or until it is restored from a Parcel.
     */
    private int totalCount = 0;
    
    /**
     * 全データ件数.
     */
    @Override
    public int getTotalCount() {
        return totalCount;
    }
    
    public MyCollectionItemsResultV2(ApiAccessKeyForAccount apiKey, ApiFieldParameterLimiter limiter, int collectionId){
        super(new MyCollectionItemsRequestV2(apiKey, limiter, collectionId));
    }

    public MyCollectionItemsResultV2(Parcel in) {
        super(in);
        // This must be read after super(in) has consumed the base state, mirroring writeToParcel,
        // which writes totalCount last.
        totalCount = in.readInt();
    }
    
    /**
     * Wraps an existing request; totalCount starts at 0, the same as with the key-based
     * constructor.
     */
    public MyCollectionItemsResultV2(MyCollectionItemsRequestV2 request){
        super(request);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(totalCount);
    }

    @Override
    public void onTaskPostExecute(SinceListResultInterface<MyCollectionItemResult> result) {
        super.onTaskPostExecute(result);
        
        // Replaced with the latest total on every completed load rather than added to. The base
        // call runs first so that its handling of the page is not skipped.
        this.totalCount = result.getTotal();
    }


    private static class CreatorMyCollectionItemsResultV2 implements Parcelable.Creator<MyCollectionItemsResultV2> {

        @Override
        public MyCollectionItemsResultV2[] newArray(int size) {
            return new MyCollectionItemsResultV2[size];
        }

        @Override
        public MyCollectionItemsResultV2 createFromParcel(Parcel source) {
            return new MyCollectionItemsResultV2(source);
        }
    }

    public static final Parcelable.Creator<MyCollectionItemsResultV2> CREATOR = new CreatorMyCollectionItemsResultV2();
}
