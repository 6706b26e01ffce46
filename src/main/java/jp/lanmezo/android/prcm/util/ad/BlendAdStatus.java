/*
 * Immutable holder of a blend ratio, an ad name and optional JSON parameters that can travel
 * through an Android Parcel. writeToParcel and the Parcel constructor must stay in step: both
 * handle the int, then the name, then the parameters string, in that order.
 */
package jp.lanmezo.android.prcm.util.ad;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Bag class holding status of blend ad settings
 */
public class BlendAdStatus implements Parcelable {


    protected final int blendRatio;
    protected final String adName;
    /**
     * Null when no parameters were given; it is written to the Parcel as the string "NULL" and
     * read back as null.
     */
    @Nullable
    protected final JsonNode params;

    public BlendAdStatus(int blendRatio, @NonNull String adName, @Nullable JsonNode params) {
        this.blendRatio = blendRatio;
        this.adName = adName;
        this.params = params;
    }

    public String getAdName() {
        return this.adName;
    }

    public int getBlendRatio() {
        return this.blendRatio;
    }

    @Nullable
    public JsonNode getParams() {
        return this.params;
    }

    public static final Creator<BlendAdStatus> CREATOR = new Creator<BlendAdStatus>() {
        @Override
        public BlendAdStatus createFromParcel(Parcel source) {
            return new BlendAdStatus(source);
        }

        @Override
        public BlendAdStatus[] newArray(int size) {
            return new BlendAdStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor, because a Parcel
        // carries no field names.
        dest.writeInt(blendRatio);
        dest.writeString(adName);
        if (params == null) {
            dest.writeString("NULL");
        } else {
            dest.writeString(params.toString());
        }
    }

    public BlendAdStatus(Parcel parcel) {
        blendRatio = parcel.readInt();
        adName = parcel.readString();
        String paramsString = parcel.readString();
        // Any string other than the sentinel is parsed as JSON with a new ObjectMapper. A parse
        // failure is rethrown unchecked, so unparcelling a bad value crashes rather than giving
        // null params.
        if (!"NULL".equals(paramsString)) {
            try {
                params = new ObjectMapper().readTree(paramsString);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            params = null;
        }
    }
}
