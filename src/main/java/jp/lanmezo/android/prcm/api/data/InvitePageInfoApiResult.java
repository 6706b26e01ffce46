/*
 * Carries the banner and the optional description of the invite page info response, and passes
 * them through a Parcel in the same order that the Parcel constructor reads them.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * ユーザ招待情報取得をAPIに対して、リザルトをリンクする。
 */
public class InvitePageInfoApiResult implements Parcelable {
    public String banner;
    public String description;

    /**
     * @param json JSONデータ
     */
    public InvitePageInfoApiResult(JsonNode json) {
        
    	// "banner" is required, since get returns null when it is absent; "description" is checked
    	// with has first and stays null when missing.
    	banner = json.get("banner").asText();
        if (json.has("description")) description = json.get("description").asText();
    }

    //Parcelable

    public InvitePageInfoApiResult(Parcel in) {
        banner = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null description is written as a null string and comes back as null from readString,
        // so the missing-description case survives the round trip.
        dest.writeString(banner);
        dest.writeString(description);
    }
    
    private static class CreatorSignatureApiResult implements Parcelable.Creator<InvitePageInfoApiResult> {

        @Override
        public InvitePageInfoApiResult createFromParcel(Parcel in) {
            return new InvitePageInfoApiResult(in);
        }

        @Override
        public InvitePageInfoApiResult[] newArray(int size) {
            return new InvitePageInfoApiResult[size];
        }
    }

    public static final Parcelable.Creator<InvitePageInfoApiResult> CREATOR =
            new CreatorSignatureApiResult();
}
