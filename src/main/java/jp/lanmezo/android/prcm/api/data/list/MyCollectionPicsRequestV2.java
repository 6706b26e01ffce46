/*
 * Adapts a collection-items request so it yields only the pictures of each page. It wraps a
 * MyCollectionItemsRequestV2 and reuses that request's key and field limiter for the base class.
 * On load it asks the wrapped request for the page and pulls out its pictures. The wrapped request
 * is parceled after the base data and read back in the same order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.data.MyCollectionItemsResult;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class MyCollectionPicsRequestV2 extends PicturesListRequestV2 {

    /**
     * load passes every call straight to this request, so the collection id and the since value
     * both come from it.
     */
    private final MyCollectionItemsRequestV2 itemsRequest;

    public MyCollectionPicsRequestV2(MyCollectionItemsRequestV2 itemsRequest) {
        // The key and limiter are copied from the wrapped request when this object is built.
        // Changing the wrapped request's limiter later does not change the one held here.
        super(itemsRequest.getApiKey(), itemsRequest.getApiFieldParameterLimiter());
        this.itemsRequest = itemsRequest;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(itemsRequest, flags);
    }

    /**
     * An ApiResultReducedException from getPictures is wrapped in an ApiAccessException. Callers
     * therefore only have to handle the exceptions this method declares.
     */
    @Override
    public PicturesResult load(int since) throws AuthorizationRequiredException, ApiAccessException,
            PrcmException {
        MyCollectionItemsResult response = itemsRequest.load(since);
        try {
            return response.getPictures();
        } catch (ApiResultReducedException e) {
            throw new ApiAccessException(e);
        }
    }

    /**
     * Must read the base data first and the wrapped request second, matching writeToParcel.
     */
    public MyCollectionPicsRequestV2(Parcel in) {
        super(in);

        itemsRequest = in.readParcelable(MyCollectionItemsRequestV2.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MyCollectionPicsRequestV2> CREATOR = new CreatorMyCollectionPicsRequestV2();

    public static class CreatorMyCollectionPicsRequestV2 implements Creator<MyCollectionPicsRequestV2> {

        private CreatorMyCollectionPicsRequestV2() {
        }

        @Override
        public MyCollectionPicsRequestV2 createFromParcel(Parcel in) {
            return new MyCollectionPicsRequestV2(in);
        }

        @Override
        public MyCollectionPicsRequestV2[] newArray(int size) {
            return new MyCollectionPicsRequestV2[size];
        }

    }

}
