/*
 * Holds one page of collections parsed from a JSON response. The page is read from a "count"
 * number and a "collections" array. The entries go into a list in order. One MyCollectionResult
 * built by its no-argument constructor is put first when no entry reports isUserCreated() as
 * false. The list and total go into a parcel and come back out of it. since is fixed at 0 and is
 * never written to a parcel.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.MyCollectionResult;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class MyCollectionListResult implements SinceListResultInterface<MyCollectionResult>, Parcelable {

    /**
     * Comes from "count" in the JSON. It is not adjusted when a default entry is prepended, so it
     * can differ from getCount.
     */
    final int total;
    /**
     * Always 0, so getSince reports 0 for every instance.
     */
    private final int since = 0;
    private final ArrayList<MyCollectionResult> objects = new ArrayList<MyCollectionResult>();

    public MyCollectionListResult(JsonNode node) throws ApiIllegalMessageFormatException {
        total = node.get("count").asInt();

        // Despite its name, the flag turns true as soon as any entry's isUserCreated() returns
        // false.
        boolean isExistUserCreated = false;
        for (JsonNode collection : node.get("collections")) {
            MyCollectionResult result = new MyCollectionResult(collection);

            if (!result.isUserCreated()) {
                isExistUserCreated = true;
            }
            objects.add(result);
        }

        // ユーザー作成でないコレクションが無ければ、既定のコレクションを先頭に追加
        if (!isExistUserCreated) {
            objects.add(0, new MyCollectionResult());
        }
    }

    /**
     * Only the top-level "count" and "collections" fields are added. Nothing inside each
     * collection is added here.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter apiFieldParameterLimiter) {
        apiFieldParameterLimiter.addAll("count");
        apiFieldParameterLimiter.addAll("collections");
    }

    @Override
    public int getSince() {
        return since;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public MyCollectionResult getAt(int index) {
        return objects.get(index);
    }

    @Override
    public ArrayList<MyCollectionResult> getObjects() {
        return objects;
    }

    /**
     * The default entry is not added again here, because the written list already contains it.
     */
    public MyCollectionListResult(Parcel parcel) {

        // The parcel holds the total, then the item count that the write side loops over.
        total = parcel.readInt();
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            objects.add((MyCollectionResult) parcel.readParcelable(MyCollectionResult.class.getClassLoader()));
        }
    }

    /**
     * Writes the total, then the size, then each entry. The Parcel constructor reads them back in
     * this same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(total);
        parcel.writeInt(objects.size());
        for (int i = 0; i < objects.size(); i++) {
            parcel.writeParcelable(objects.get(i), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MyCollectionListResult> CREATOR = new CreatorMyCollectionListResult();

    public static class CreatorMyCollectionListResult implements Creator<MyCollectionListResult> {

        private CreatorMyCollectionListResult() {
        }

        @Override
        public MyCollectionListResult createFromParcel(Parcel source) {
            return new MyCollectionListResult(source);
        }

        @Override
        public MyCollectionListResult[] newArray(int size) {
            return new MyCollectionListResult[size];
        }

    }

}
