/*
 * Parses suggested users from the "albums" array of a response, keeps at most maxResults of them,
 * and can be parcelled. total is set to the number of users kept, so right after parsing getTotal
 * and getCount agree. The Parcel round trip writes the users list and then total, and reads them
 * back in that order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.data.UserFollowSuggestApiResult;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class UserFollowSuggestList implements Parcelable {

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<UserFollowSuggestList> CREATOR = new CreatorUserFollowSuggestList();

    /**
     * Filled by parse or by the Parcel constructor, and never null after either one.
     */
    private ArrayList<UserFollowSuggestApiResult> users;
    /**
     * Equals the number kept after parsing, not a server-reported total.
     */
    private int total;

    public UserFollowSuggestList(JsonNode response, int maxResults) throws ApiIllegalMessageFormatException {
        parse(response, maxResults);
    }

    private void parse(JsonNode response, int maxResults) throws ApiIllegalMessageFormatException {
        users = new ArrayList<UserFollowSuggestApiResult>();
        // "albums" is read without a has check; if it is missing, get returns null and size()
        // fails.
        JsonNode albums = response.get("albums");
        for (int i = 0, il = albums.size(); i < il; i++) {
            UserFollowSuggestApiResult result = new UserFollowSuggestApiResult(albums.get(i));
            users.add(result);

            // The limit is checked after each add, so at least one entry is kept whenever albums
            // is non-empty. With maxResults 3 and 10 albums, 3 are kept; with maxResults 0, the
            // first album is still added before the loop breaks.
            if (users.size() >= maxResults) {
                break;
            }
        }
        // An empty albums array gives total 0.
        total = users.size();
    }

    public UserFollowSuggestApiResult getAt(int i) {
        return users.get(i);
    }

    public int getCount() {
        return users.size();
    }

    public List<UserFollowSuggestApiResult> getObjects() {
        return users;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns the same list as getObjects, so changes made through either one show in both.
     */
    public ArrayList<UserFollowSuggestApiResult> getUsers() {
        return users;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(users);
        dest.writeInt(total);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static class CreatorUserFollowSuggestList implements Parcelable.Creator<UserFollowSuggestList> {

        private CreatorUserFollowSuggestList() {}

        @Override
        public UserFollowSuggestList createFromParcel(Parcel source) {
            return new UserFollowSuggestList(source);
        }

        @Override
        public UserFollowSuggestList[] newArray(int size) {
            return new UserFollowSuggestList[size];
        }

    }

    public UserFollowSuggestList(Parcel source) {
        users = new ArrayList<UserFollowSuggestApiResult>();
        // Needs UserFollowSuggestApiResult's class loader to rebuild the elements that writeList
        // wrote.
        source.readList(users, UserFollowSuggestApiResult.class.getClassLoader());
        total = source.readInt();
    }

}
