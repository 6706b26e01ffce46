/*
 * An access key of the ACCOUNT kind. Besides direct construction, it can be built from a view-user
 * key by copying that key's id and key string. Parcelling uses the inherited writeToParcel, and
 * the Parcel constructor fixes the type to ACCOUNT.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiAccessKeyForAccount extends ApiAccessKey {
    public ApiAccessKeyForAccount(int viewUserId,String accessKey) {
        super(TYPE.ACCOUNT,viewUserId,accessKey);
    }
    public ApiAccessKeyForAccount(ApiAccessKeyForViewUser keyForViewUser) {
        // Only the id and the string are copied. Because equals compares the type, the new key is
        // not equal to the view-user key it came from.
        super(TYPE.ACCOUNT,keyForViewUser.viewUserId,keyForViewUser.accessKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ApiAccessKeyForAccount(Parcel parcel) {
        // The type is not stored in the parcel, so it is supplied here.
        super(TYPE.ACCOUNT,parcel);
    }

    public static final Parcelable.Creator<ApiAccessKeyForAccount> CREATOR = new CreatorApiAccessKeyForAccount();

    public static class CreatorApiAccessKeyForAccount implements Creator<ApiAccessKeyForAccount> {
        private CreatorApiAccessKeyForAccount() {}

        @Override
        public ApiAccessKeyForAccount createFromParcel(Parcel parcel) {
            return new ApiAccessKeyForAccount(parcel);
        }

        @Override
        public ApiAccessKeyForAccount[] newArray(int i) {
            return new ApiAccessKeyForAccount[i];
        }
    }
}
