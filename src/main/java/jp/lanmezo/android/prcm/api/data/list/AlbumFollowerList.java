/*
 * Parses one page of users who follow an album from a JSON response into ProfileApiResult objects.
 * It reads the "total" key, the "users" array and "pager.next", mapping a next value of -1 to 0.
 * addRequiredApiFieldParameters registers these keys together with profile fields and two follow
 * flags per user. The Parcel form holds total, then users, then since, and the Parcel constructor
 * reads them in that order.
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

/**
 * アルバムをフォローしているユーザの一覧
 *
 */
public class AlbumFollowerList implements SinceListResultInterface<ProfileApiResult>, Parcelable {
    /**
     * Filled from the "total" key, not from the number of users parsed.
     */
    private int total;
    private ArrayList<ProfileApiResult> users;
    /**
     * 次の読み込み開始インデックス（無い場合：0）
     */
    private int since;

    public AlbumFollowerList(JsonNode data) throws ApiIllegalMessageFormatException {
        parse(data);
    }

    /**
     * Registers "count" as well as the "total" and "pager" keys that parse reads; dropping either
     * of the last two would make parse fail.
     */
    public static void addRequiredApiFieldParameters(final ApiFieldParameterLimiter apiFieldParameterLimiter) {
        apiFieldParameterLimiter.addAll("count");
        apiFieldParameterLimiter.addAll("total");
        apiFieldParameterLimiter.addAll("pager");
        ProfileApiResult.addRequiredApiFieldParameters(apiFieldParameterLimiter.get("users"), true);

        // These flags are requested inside each user's "flags" object, which the profile parsing
        // can then read.
        apiFieldParameterLimiter.get("users").get("flags").addAll("is_follow"); // ユーザーのフォロー状況
        apiFieldParameterLimiter.get("users").get("flags").addAll("is_followed"); // ユーザーがフォロワーであるか
    }

    private void parse(final JsonNode data) throws ApiIllegalMessageFormatException {
        // A missing "total", "users" or "pager.next" key ends in a NullPointerException from
        // parse, because nothing here converts it into ApiIllegalMessageFormatException.
        total = data.get("total").asInt();

        users = new ArrayList<>();

        JsonNode usersField = data.get("users");
        // size() on a non-array node is 0, so such a value yields an empty list rather than an
        // error.
        int usersCount = usersField.size();
        for (int i = 0; i < usersCount; i++) {
            ProfileApiResult user = new ProfileApiResult(usersField.get(i));
            users.add(user);
        }

        since = data.get("pager").get("next").asInt();

        // For example, a next of 40 stays 40, while -1 becomes 0, the value the field comment
        // gives for no next page.
        if (since == -1) since = 0;
    }


    // SinceListResultInterfaceで定義済みのメソッド
    public int getTotal() {
        return total;
    }

    public int getSince() {
        return since;
    }

    /**
     * Counts the users on this page only, while getTotal gives the overall figure.
     */
    public int getCount() {
        return users.size();
    }

    public ProfileApiResult getAt(int i) {
        return users.get(i);
    }

    /**
     * Returns the internal list itself, so any change a caller makes also changes this object;
     * getUsers does the same.
     */
    public List<ProfileApiResult> getObjects() {
        return users;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * ユーザの一覧
     */
    public ArrayList<ProfileApiResult> getUsers() {
        return users;
    }


    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeList(this.users);
        dest.writeInt(this.since);
    }

    public AlbumFollowerList(Parcel in) {
        this.total = in.readInt();
        this.users = new ArrayList<>();
        // The class loader of ProfileApiResult lets readList rebuild the elements, and since is
        // read last to match writeToParcel.
        in.readList(this.users, ProfileApiResult.class.getClassLoader());
        this.since = in.readInt();
    }

    public static final Parcelable.Creator<AlbumFollowerList> CREATOR = new CreatorAlbumFollowerList();

    public static class CreatorAlbumFollowerList implements Parcelable.Creator<AlbumFollowerList> {
        private CreatorAlbumFollowerList() {}

        @Override
        public AlbumFollowerList createFromParcel(Parcel source) {
            return new AlbumFollowerList(source);
        }

        @Override
        public AlbumFollowerList[] newArray(int size) {
            return new AlbumFollowerList[size];
        }
    }
}
