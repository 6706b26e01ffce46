/*
 * Builds a list of InviteGiftCode from the "lists" array of the invite result approval response
 * and passes it through a Parcel. lists stays null when the response has no "lists" key.
 * writeToParcel marks that case with a size of -1, and the Parcel constructor reads the size first
 * and leaves lists null when it is negative, so null and empty lists stay distinct after the round
 * trip.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

/**
 * 招待結果承認APIに対して、リザルトをリンクする。
 */
public class InviteResultApprovalApiResult implements Parcelable {

    private ArrayList<InviteGiftCode> lists = null;
    

    public ArrayList<InviteGiftCode> getLists() {
    	return lists;
    }
    
    /**
     * @param json JSONデータ
     */
    public InviteResultApprovalApiResult(JsonNode json) {
        
        // Each array element goes through InviteGiftCode's JSON constructor; a "lists" array with
        // zero elements gives an empty list, not null.
        if (json.has("lists")) {
            JsonNode jsonTags = json.get("lists");
            lists = new ArrayList<InviteGiftCode>(jsonTags.size());
            for (int i = 0; i < jsonTags.size(); ++i) {
                lists.add(new InviteGiftCode(jsonTags.get(i)));
            }
        }

    }

    //Parcelable

    public InviteResultApprovalApiResult(Parcel in) {
    	
        int size = in.readInt();
        if (size < 0) {
            return;
        }
        lists = new ArrayList<InviteGiftCode>(size);

        // The size only presizes the ArrayList; readList then appends the elements that writeList
        // wrote, using InviteGiftCode's class loader to find its CREATOR.
        in.readList(lists, InviteGiftCode.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	if (lists == null) {
    		dest.writeInt(-1);
    		return;
    	}
    	final int size = lists.size();
    	// The size goes before the list so the reader can test for -1 without touching list data;
    	// for example, an empty list writes 0 and then an empty list, while null writes only -1.
    	dest.writeInt(size);
    	dest.writeList(lists);
    }
    
    private static class CreatorInviteResultApprovalApiResult implements Parcelable.Creator<InviteResultApprovalApiResult> {

        @Override
        public InviteResultApprovalApiResult createFromParcel(Parcel in) {
            return new InviteResultApprovalApiResult(in);
        }

        @Override
        public InviteResultApprovalApiResult[] newArray(int size) {
            return new InviteResultApprovalApiResult[size];
        }
        
    }

    public static final Parcelable.Creator<InviteResultApprovalApiResult> CREATOR = new CreatorInviteResultApprovalApiResult();

}
