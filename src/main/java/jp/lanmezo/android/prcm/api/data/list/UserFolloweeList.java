/*
 * Turns one JSON page of user profiles into a list with a total and a next-page cursor, and
 * carries that page across an Android Parcel. The JSON constructor hands the root node to parse,
 * which reads the "total", "users" and "pager.next" fields. addRequiredApiFieldParameters asks for
 * those same fields in the request. writeToParcel and the Parcel constructor must keep the same
 * field order (total, users, since), or a restored object reads its values into the wrong fields.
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

public class UserFolloweeList implements SinceListResultInterface<ProfileApiResult>, Parcelable {
    /**
     * Cursor for the next page, taken from pager.next; parse turns -1 into 0, so it is never -1
     * after parsing.
     */
    private int since;
    private int total;
    private ArrayList<ProfileApiResult> users;

    public UserFolloweeList(JsonNode root) throws ApiIllegalMessageFormatException {
        parse(root);
    }

    /**
     * Adds "total" and "pager", the profile fields under "users", and the is_follow and
     * is_followed flags under users.flags, so the response holds what parse reads.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter set) {
        set.addAll("total");
        set.addAll("pager");

        ProfileApiResult.addRequiredApiFieldParameters(set.get("users"), true);
        set.get("users").get("flags").addAll("is_follow");
        set.get("users").get("flags").addAll("is_followed");
    }

    private void parse(JsonNode root) throws ApiIllegalMessageFormatException {
        // asInt gives 0 when the node is not numeric, so a malformed total shows up as 0 rather
        // than as an exception.
        total = root.get("total").asInt();
        users = new ArrayList<>();

        JsonNode listnode = root.get("users");
        int size = listnode.size();
        // Each array element is parsed into its own ProfileApiResult, in server order, so getAt(i)
        // matches the i-th JSON entry.
        for (int i = 0; i < size; i++) {
            ProfileApiResult user = new ProfileApiResult(listnode.get(i));
            users.add(user);
        }

        since = root.get("pager").get("next").asInt();

        // For example, a response with "pager":{"next":-1} leaves since at 0, and getSince returns
        // 0.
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
     * Must mirror the Parcel constructor: int total, then the list, then int since.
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
     * Reads back in writeToParcel's order; the ProfileApiResult class loader lets readList rebuild
     * the list elements.
     */
    public UserFolloweeList(Parcel in) {
        this.total = in.readInt();
        this.users = new ArrayList<ProfileApiResult>();
        in.readList(this.users, ProfileApiResult.class
                .getClassLoader());
        this.since = in.readInt();
    }

    public static final Parcelable.Creator<UserFolloweeList> CREATOR = new Parcelable.Creator<UserFolloweeList>() {
        public UserFolloweeList createFromParcel(Parcel source) {
            return new UserFolloweeList(source);
        }

        public UserFolloweeList[] newArray(int size) {
            return new UserFolloweeList[size];
        }
    };
}
