/*
 * Turns one JSON page of follower profiles into a list with a total and a next-page cursor, and
 * carries that page across an Android Parcel. The JSON constructor calls parse, which reads
 * "total", "users" and "pager.next". addRequiredApiFieldParameters requests exactly those fields
 * plus two follow flags per user. writeToParcel writes total, users and since, and the Parcel
 * constructor reads them back in that order; both sides must change together.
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

public class UserFollowerList implements SinceListResultInterface<ProfileApiResult>, Parcelable {
    /**
     * Next-page cursor from pager.next, normalised so that -1 is stored as 0.
     */
    private int since;
    private int total;
    private ArrayList<ProfileApiResult> users;

    public UserFollowerList(JsonNode root) throws ApiIllegalMessageFormatException {
        parse(root);
    }

    /**
     * Requests "total", "pager", the profile fields under "users", and the users.flags entries
     * is_follow and is_followed.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter set) {
        set.addAll("total");
        set.addAll("pager");
        
        ProfileApiResult.addRequiredApiFieldParameters(set.get("users"), true);
        set.get("users").get("flags").addAll("is_follow");
        set.get("users").get("flags").addAll("is_followed");
    }

    private void parse(JsonNode root) throws ApiIllegalMessageFormatException {
        // asInt returns 0 for a non-numeric node, so a malformed total becomes 0.
        total = root.get("total").asInt();
        users = new ArrayList<ProfileApiResult>();

        JsonNode listnode = root.get("users");
        int size = listnode.size();
        // Parses the array element by element, keeping server order for getAt.
        for (int i = 0; i < size; i++) {
            ProfileApiResult user = new ProfileApiResult(listnode.get(i));
            users.add(user);
        }

        since = root.get("pager").get("next").asInt();

        // For example, "pager":{"next":-1} leaves since at 0, so callers never see -1.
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
     * Order must stay total, list, since to match the Parcel constructor.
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
     * Reads in writeToParcel's order; the ProfileApiResult class loader lets readList restore the
     * elements.
     */
    public UserFollowerList(Parcel in) {
        this.total = in.readInt();
        this.users = new ArrayList<ProfileApiResult>();
        in.readList(this.users, ProfileApiResult.class
                .getClassLoader());
        this.since = in.readInt();
    }

    public static final Parcelable.Creator<UserFollowerList> CREATOR = new Parcelable.Creator<UserFollowerList>() {
        public UserFollowerList createFromParcel(Parcel source) {
            return new UserFollowerList(source);
        }

        public UserFollowerList[] newArray(int size) {
            return new UserFollowerList[size];
        }
    };
}
