/*
 * Carries a Twitter access token and secret read from the token API's JSON response, and moves
 * them between components as a Parcelable, writing and reading the token first and then the
 * secret.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Twitterのアクセストークン取得APIのリザルト。
 */
public class UserTwitterTokenApiResult implements Parcelable {
    public String accessToken;
    public String accessSecret;

    /**
     * @param json JSONデータ
     */
    public UserTwitterTokenApiResult(JsonNode json) {
        
    	// Both keys are required: get returns null for a missing key, so asText would throw.
    	accessToken = json.get("access_token").asText();
    	accessSecret = json.get("access_secret").asText();
    }

    //Parcelable

    public UserTwitterTokenApiResult(Parcel in) {
    	accessToken = in.readString();
    	accessSecret = in.readString();
        
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// The order must match the Parcel constructor; swapping the two lines on either side alone
    	// would swap the token and the secret on read.
    	dest.writeString(accessToken);
    	dest.writeString(accessSecret);
    }
    
    private static class CreatorSignatureApiResult implements Parcelable.Creator<UserTwitterTokenApiResult> {

        @Override
        public UserTwitterTokenApiResult createFromParcel(Parcel in) {
            return new UserTwitterTokenApiResult(in);
        }

        @Override
        public UserTwitterTokenApiResult[] newArray(int size) {
            return new UserTwitterTokenApiResult[size];
        }
    }

    public static final Parcelable.Creator<UserTwitterTokenApiResult> CREATOR =
            new CreatorSignatureApiResult();
}
