/*
 * An access key of the OPEN_ID kind, with a copy constructor and Parcel support. writeToParcel
 * only delegates to the base class. The Parcel constructor supplies OPEN_ID, because the parcel
 * holds only the id and the key string.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiAccessKeyForOpenId extends ApiAccessKey {
    public ApiAccessKeyForOpenId(int viewUserId,String accessKey) {
        super(TYPE.OPEN_ID,viewUserId,accessKey);
    }
    public ApiAccessKeyForOpenId(ApiAccessKeyForOpenId key) {
        // Returns a separate object with the same id and key string that is equal to the source
        // under equals.
        super(TYPE.OPEN_ID,key.viewUserId,key.accessKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the base layout unchanged, which is what the Parcel constructor expects to read
        // back.
        super.writeToParcel(parcel, flags);
    }

    public ApiAccessKeyForOpenId(Parcel parcel) {
        super(TYPE.OPEN_ID,parcel);
    }

    public static final Parcelable.Creator<ApiAccessKeyForOpenId> CREATOR = new CreatorApiAccessKeyForOpenId();

    public static class CreatorApiAccessKeyForOpenId implements Creator<ApiAccessKeyForOpenId> {
        private CreatorApiAccessKeyForOpenId() {}

        @Override
        public ApiAccessKeyForOpenId createFromParcel(Parcel parcel) {
            return new ApiAccessKeyForOpenId(parcel);
        }

        @Override
        public ApiAccessKeyForOpenId[] newArray(int i) {
            return new ApiAccessKeyForOpenId[i];
        }
    }
}
