/*
 * Holds one gift-code entry taken from a JSON node, an integer id and the text under
 * "line_gift_code", and moves it between Android components as a Parcelable. The JSON constructor
 * fills both fields through parse. The Parcel constructor reads them back in the same
 * int-then-string order that writeToParcel writes them, and CREATOR hands Parcel data to that
 * constructor.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * 招待 APIに対して、リザルトをリンクする。
 */
public final class InviteGiftCode  implements Parcelable {

    private int id;
    
    private String giftCode;

    public int getId() {
        return id;
    }
    
    public String getGiftCode() {
        return giftCode;
    }
    
    /**
     * @param json JSONデータ
     */
    public InviteGiftCode(JsonNode json) {
        
        parse(json);
    }

    //Parcelable

    public InviteGiftCode(Parcel in) {
        id = in.readInt();
        giftCode = in.readString();
    }
    
    /**
     * Copy constructor that takes both fields from another instance, sharing its String reference,
     * which is harmless because String is immutable.
     */
    public InviteGiftCode(InviteGiftCode source) {
        id = source.id;
        giftCode = source.giftCode;
    }
    
    private void parse(JsonNode json) {
        
        // Both keys must be present: Jackson's get returns null for a missing key, so a node
        // without "id" or "line_gift_code" throws a NullPointerException here.
        id = json.get("id").asInt();
        giftCode = json.get("line_gift_code").asText();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(giftCode);
    }
    
    private static class CreatorInviteGiftCode implements Parcelable.Creator<InviteGiftCode> {

        @Override
        public InviteGiftCode[] newArray(int size) {
            return new InviteGiftCode[size];
        }

        @Override
        public InviteGiftCode createFromParcel(Parcel source) {
            return new InviteGiftCode(source);
        }
    }

    public static final Parcelable.Creator<InviteGiftCode> CREATOR =
            new CreatorInviteGiftCode();
}
