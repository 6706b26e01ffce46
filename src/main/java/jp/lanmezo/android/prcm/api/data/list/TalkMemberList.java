/*
 * Parses one page of a talk's members from a JSON response into ProfileApiResult objects, and can
 * be sent through a Parcel. Each element of "members" is unwrapped to its "profile" object,
 * "count" is kept as the server's total, and "pager.next" gives the next page's offset, with -1
 * stored as 0. getCount returns the server count and getTotal returns the number of members in
 * this page. addRequiredApiFieldParameters also asks for the follow flags of each profile. Parcel
 * order is count, members, since.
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

public class TalkMemberList implements SinceListResultInterface<ProfileApiResult>, Parcelable {

    /**
     * Server's "count" field, returned by getCount.
     */
    private int count;
    /**
     * Next-page offset from pager.next. It is 0 when the server sends -1.
     */
    private int since;
    private ArrayList<ProfileApiResult> members;

    public static final Parcelable.Creator<TalkMemberList> CREATOR = new CreatorTalkMemberList();

    public TalkMemberList(JsonNode response) throws ApiIllegalMessageFormatException {
        parse(response);
    }

    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter, boolean withSelf) {
        limiter.addAll("count");
        limiter.addAll("pager");
        final ApiFieldParameterLimiter profile = limiter.get("members").get("profile");
        // withSelf is handed to ProfileApiResult unchanged, and that class adds its own fields
        // under members.profile.
        ProfileApiResult.addRequiredApiFieldParameters(profile, withSelf);
        // Also asks for is_follow and is_followed under members.profile.flags, after
        // ProfileApiResult has added its own fields.
        limiter.get("members").get("profile").get("flags").addAll("is_follow");
        limiter.get("members").get("profile").get("flags").addAll("is_followed");

    }

    private void parse(JsonNode response) throws ApiIllegalMessageFormatException {
        count = response.get("count").asInt();
        members = new ArrayList<ProfileApiResult>();
        final JsonNode talkNodes = response.get("members");
        final int size = talkNodes.size();
        for (int i = 0; i < size; i++) {
            // Only the nested profile object of each member element is parsed. An empty members
            // array leaves the list empty.
            final ProfileApiResult talkDetailResult = new ProfileApiResult(talkNodes.get(i).get("profile"));
            members.add(talkDetailResult);
        }
        since = response.get("pager").get("next").asInt();
        // Turns the -1 next value into 0, so getSince is never -1 after parsing.
        if (since == -1) since = 0;
    }

    @Override
    public int getCount() {
        return count;
    }

    public ArrayList<ProfileApiResult> getMembers() {
        return members;
    }

    @Override
    public List<ProfileApiResult> getObjects() {
        return members;
    }

    @Override
    public int getSince() {
        return since;
    }

    /**
     * This is the size of this page, not the server count. For example, 20 loaded out of 53
     * members gives 20 here and 53 from getCount.
     */
    @Override
    public int getTotal() {
        return members.size();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeList(members);
        dest.writeInt(since);
    }

    @Override
    public ProfileApiResult getAt(int index) {
        return members.get(index);
    }

    public TalkMemberList(Parcel source) {
        count = source.readInt();
        members = new ArrayList<ProfileApiResult>();
        // readList rebuilds the elements with ProfileApiResult's class loader. The reads follow
        // the write order: count, members, since.
        source.readList(members, ProfileApiResult.class.getClassLoader());
        since = source.readInt();
    }

    public static class CreatorTalkMemberList implements Parcelable.Creator<TalkMemberList> {

        private CreatorTalkMemberList() {
        }

        @Override
        public TalkMemberList createFromParcel(Parcel source) {
            return new TalkMemberList(source);
        }

        @Override
        public TalkMemberList[] newArray(int size) {
            return new TalkMemberList[size];
        }
    }


}
