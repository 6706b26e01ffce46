/*
 * Base for API access keys, each pairing a key string with a view-user id and a kind taken from
 * TYPE. All three fields are final and set once by a constructor. Equality and hashCode cover all
 * three values. Only the id and the key string are parcelled: each subclass passes its fixed TYPE
 * to the Parcel constructor, so the kind comes from the class rather than from the parcel.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ApiAccessKey implements Parcelable {
    public enum TYPE {
        ACCOUNT,
        VIEW_USER,
        OPEN_ID
    }

    public final TYPE type;
    public final int viewUserId;
    public final String accessKey;

    public ApiAccessKey(TYPE type,int viewUserId,String accessKey) {
        this.type = type;
        this.viewUserId = viewUserId;
        this.accessKey = accessKey;
    }

    //for equals

    public boolean canEqual(Object other) { return other instanceof ApiAccessKey; }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ApiAccessKey)) return false;
        ApiAccessKey other = (ApiAccessKey) o;
        // Asking the other object's canEqual lets a subclass refuse equality with its parent,
        // keeping equals symmetric.
        if (!other.canEqual(this)) return false;
        if (this.viewUserId != other.viewUserId) return false;
        // Keys with the same id and string but different kinds are not equal.
        if (this.type == null ? other.type != null : !this.type.equals(other.type)) return false;
        if (this.accessKey == null ? other.accessKey != null : !this.accessKey.equals(other.accessKey)) return false;
        return true;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.viewUserId;
        result = result * PRIME + (this.type == null ? 43 : this.type.hashCode());
        result = result * PRIME + (this.accessKey == null ? 43 : this.accessKey.hashCode());
        return result;
    }


    //for parcelable

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The type is not written; the Parcel constructor receives it from the subclass and then
        // reads the id and key in this order.
        parcel.writeInt(this.viewUserId);
        parcel.writeString(this.accessKey);

    }

    /**
     * Subclasses call this with their own TYPE so the rebuilt key keeps its kind.
     */
    public ApiAccessKey(TYPE type,Parcel parcel) {
        this.type = type;
        this.viewUserId = parcel.readInt();
        this.accessKey = parcel.readString();
    }
}
