/*
 * Describes a paged request for the items of one collection, identified by an int id, under either
 * an account key or a view-user key. load passes the stored key, field limiter, collection id and
 * the caller's since value to MyCollectionApi.list. The collection id is the only state added to
 * the base request. It is carried through parcels after the base data and takes part in equals and
 * hashCode.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.MyCollectionApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForViewUser;
import jp.lanmezo.android.prcm.api.data.MyCollectionItemsResult;
import jp.lanmezo.android.prcm.api.data.list.base.ListRequestV2;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class MyCollectionItemsRequestV2 extends ListRequestV2<MyCollectionItemsResult> {

    /**
     * Not final, because the parcel constructor assigns it after the base class has restored its
     * own fields.
     */
    private int collectionId;

    /**
     * This constructor and the next differ only in the key type, so the same request can be built
     * for the signed-in account or for a viewed user.
     */
    public MyCollectionItemsRequestV2(ApiAccessKeyForAccount apiAccessKey, ApiFieldParameterLimiter apiFieldParameterLimiter, int collectionId) {
        super(apiAccessKey, apiFieldParameterLimiter);
        this.collectionId = collectionId;
    }

    public MyCollectionItemsRequestV2(ApiAccessKeyForViewUser apiAccessKey, ApiFieldParameterLimiter apiFieldParameterLimiter, int collectionId) {
        super(apiAccessKey, apiFieldParameterLimiter);
        this.collectionId = collectionId;
    }

    /**
     * When a limiter is set, the fields MyCollectionItemsResult needs are added to it, so a later
     * load asks the API for them. A null limiter is passed to the base class but gets no fields.
     */
    @Override
    public void setApiFieldParameterLimiter(ApiFieldParameterLimiter apiFieldParameterLimiter) {
        super.setApiFieldParameterLimiter(apiFieldParameterLimiter);
        if (apiFieldParameterLimiter != null) {
            MyCollectionItemsResult.addRequiredApiFieldParameters(apiFieldParameterLimiter);
        }
    }

    /**
     * Each call is a fresh API request for the page that starts at since. Nothing is cached here.
     */
    @Override
    public MyCollectionItemsResult load(int since) throws ApiAccessException, PrcmException,
            AuthorizationRequiredException {
        return MyCollectionApi.list(apiKey, apiFieldParameterLimiter, collectionId, since);
    }

    /**
     * Reads must follow the order used by writeToParcel: base data first, then the collection id.
     */
    public MyCollectionItemsRequestV2(Parcel in) {
        super(in);
        collectionId = -1;

        collectionId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(collectionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returning true only for this type lets equals refuse to match a base-class instance.
     */
    @Override
    public boolean canEqual(Object other) {
        return other instanceof MyCollectionItemsRequestV2;
    }

    /**
     * equals calls canEqual on the other object, so two instances match only when both accept each
     * other and the base data and collection ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MyCollectionItemsRequestV2)) return false;
        MyCollectionItemsRequestV2 other = (MyCollectionItemsRequestV2) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        return collectionId == other.collectionId;
    }

    @Override
    public int hashCode() {
        // Folds the id into the base hash. For example, a base hash of 10 and an id of 3 give 10 *
        // 59 + 3 = 593.
        return super.hashCode() * 59 + collectionId;
    }

    /**
     * Android uses this creator to rebuild instances from a parcel, through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MyCollectionItemsRequestV2> CREATOR = new CreatorMyCollectionItemsRequestV2();

    public static class CreatorMyCollectionItemsRequestV2 implements Creator<MyCollectionItemsRequestV2> {

        private CreatorMyCollectionItemsRequestV2() {
        }

        @Override
        public MyCollectionItemsRequestV2 createFromParcel(Parcel source) {
            return new MyCollectionItemsRequestV2(source);
        }

        @Override
        public MyCollectionItemsRequestV2[] newArray(int size) {
            return new MyCollectionItemsRequestV2[size];
        }

    }

}
