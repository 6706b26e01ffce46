/*
 * Requests pages of the account's favorite pictures. It adds no state of its own: the Parcel
 * constructor and writeToParcel defer entirely to PicturesListRequestV2. load fetches the page for
 * a given since value from ListPicturesApi.favoritePics.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.ListPicturesApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;

public class FavoritePicsRequestV2 extends PicturesListRequestV2 {
    public static final Parcelable.Creator<FavoritePicsRequestV2> CREATOR = new CreatorFavoritePicsRequestV2();

    /**
     * Taking ApiAccessKeyForAccount here is what load relies on when it casts apiKey back to that
     * type; a parcel-restored instance depends on the superclass restoring a key of that type.
     */
    public FavoritePicsRequestV2(ApiAccessKeyForAccount apiKey, ApiFieldParameterLimiter apiFieldParameterLimiter) {
        super(apiKey, apiFieldParameterLimiter);
    }

    public FavoritePicsRequestV2(Parcel in) {
        super(in);
    }

    @Override
    public PicturesResult load(int since) throws ApiAccessException, PrcmException, AuthorizationRequiredException {
        // Passes the field limiter and since straight through; each call returns one page.
        return ListPicturesApi.favoritePics((ApiAccessKeyForAccount) this.apiKey, apiFieldParameterLimiter, since);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Nothing to add after the superclass, which keeps it in step with the Parcel constructor,
        // which reads nothing either.
        super.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class CreatorFavoritePicsRequestV2 implements Parcelable.Creator<FavoritePicsRequestV2> {
        private CreatorFavoritePicsRequestV2() {}

        @Override
        public FavoritePicsRequestV2 createFromParcel(Parcel parcel) {
            return new FavoritePicsRequestV2(parcel);
        }

        @Override
        public FavoritePicsRequestV2[] newArray(int i) {
            return new FavoritePicsRequestV2[i];
        }
    }
}
