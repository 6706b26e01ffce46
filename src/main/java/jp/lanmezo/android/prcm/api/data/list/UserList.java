/*
 * Turns one JSON page of user profiles into a list with a count and a next-page cursor, and
 * carries that page across an Android Parcel. Unlike the follow lists, the total comes from the
 * "count" field and no follow flags are requested. The JSON constructor calls parse. writeToParcel
 * and the Parcel constructor share the field order total, users, since.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class UserList implements SinceListResultInterface<ProfileApiResult>, Parcelable {
    private int since;
    private int total;
    private ArrayList<ProfileApiResult> users;

    public UserList(JsonNode root) throws ApiIllegalMessageFormatException {
        parse(root);
    }

    /**
     * Requests "count", "pager" and the profile fields under "users"; parse reads each of these.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter set) {
        set.addAll("count");
        set.addAll("pager");

        ProfileApiResult.addRequiredApiFieldParameters(set.get("users"), true);
    }

    private void parse(JsonNode root) throws ApiIllegalMessageFormatException {
        // The total comes from "count", so getTotal returns that value; asInt gives 0 if the node
        // is not numeric.
        total = root.get("count").asInt();
        users = new ArrayList<ProfileApiResult>();

        JsonNode listnode = root.get("users");
        int size = listnode.size();
        // Each element becomes one ProfileApiResult, in array order, so getAt(i) matches the i-th
        // entry.
        for (int i = 0; i < size; i++) {
            ProfileApiResult user = new ProfileApiResult(listnode.get(i));
            users.add(user);
        }

        since = root.get("pager").get("next").asInt();

        // A pager.next of -1 is stored as 0, so getSince returns 0 in that case.
        if (since == -1) {
            since = 0;
        }
    }

    public int getCount() {
        return users.size();
    }

    public List<ProfileApiResult> getObjects() {
        return users;
    }

    public int getSince() {
        return since;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<ProfileApiResult> getUsers() {
        return users;
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * Must match the Parcel constructor: total, then the list, then since.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeList(this.users);
        dest.writeInt(this.since);
    }

	@Override
	public ProfileApiResult getAt(int position) {
		return users.get(position);
	}
	
    /**
     * Reads fields in writeToParcel order; readList uses the ProfileApiResult class loader to
     * rebuild the elements.
     */
    public UserList(Parcel in) {
        this.total = in.readInt();
        this.users = new ArrayList<ProfileApiResult>();
        in.readList(this.users, ProfileApiResult.class
                .getClassLoader());
        this.since = in.readInt();
    }

    public static final Parcelable.Creator<UserList> CREATOR = new Parcelable.Creator<UserList>() {
        public UserList createFromParcel(Parcel source) {
            return new UserList(source);
        }

        public UserList[] newArray(int size) {
            return new UserList[size];
        }
    };
}
