/*
 * Turns one page of timeline JSON into TimelineDetailApiResult items, a count and a next-page
 * cursor, and exposes them through SinceListResultInterface. addRequiredApiFieldParameters
 * registers the "count", "contents" and "pager" fields that parse reads, plus nested picture,
 * album, profile and action user fields. The Parcel round trip writes count, contents and since in
 * that order, and the Parcel constructor reads them back in the same order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TimelineDetailApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class TimelineDetailList implements SinceListResultInterface<TimelineDetailApiResult>, Parcelable {

    public static final Creator<TimelineDetailList> CREATOR = new CreatorTimelineDetailList();

    /**
     * Taken from the JSON "count" field and returned by both getCount and getTotal. It stays 0
     * when the field is absent.
     */
    private int count;

    private ArrayList<TimelineDetailApiResult> contents;

    /**
     * Cursor for the next page, taken from pager.next. It is 0 when the server reports -1.
     */
    private int since;

    public TimelineDetailList(JsonNode json) throws ApiIllegalMessageFormatException {
        parse(json);
    }

    /**
     * Registers the three top-level fields that parse reads, then the nested fields under
     * "pictures" and "action_users".
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter apiFieldParameterLimiter) {
        apiFieldParameterLimiter.addAll("count");
        apiFieldParameterLimiter.addAll("contents");
        apiFieldParameterLimiter.addAll("pager");
        PictureDetailResult.addRequiredApiFieldParameters(apiFieldParameterLimiter.get("pictures"));
        ApiFieldParameterLimiter pictures = apiFieldParameterLimiter.get("pictures");
        pictures.addAll("title");
        pictures.addAll("caption");
        pictures.get("thumbnails").addAll("l");
        pictures.get("thumbnails").addAll("m");
        AlbumDetailResult.addRequiredApiFieldParameters(pictures.get("album"));
        pictures.addAll("flags");
        pictures.addAll("created_at");
        ApiFieldParameterLimiter profile = pictures.get("profile");
        // The true flag is passed as it stands, and is also passed for action_users below. The
        // follow flags are then added on top of what ProfileApiResult requires.
        ProfileApiResult.addRequiredApiFieldParameters(profile, true);
        profile.get("flags").addAll("is_follow");
        profile.get("flags").addAll("is_followed");

        ProfileApiResult.addRequiredApiFieldParameters(apiFieldParameterLimiter.get("action_users"), true);
    }

    private void parse(JsonNode response) throws ApiIllegalMessageFormatException {
        if (response.has("count")) {
            count =  response.get("count").asInt();
        }

        // contents is always a non-null list, and it is empty when the response has no "contents"
        // field.
        contents = new ArrayList<TimelineDetailApiResult>();
        if (response.has("contents")) {
            JsonNode items = response.get("contents");

            for (int i = 0, il= items.size(); i < il; i++) {
                TimelineDetailApiResult result = new TimelineDetailApiResult(items.get(i));
                contents.add(result);
            }
        }

        // pager is read without a has check, so a response without "pager" or "next" gets a null
        // node from Jackson and fails at this line.
        since = response.get("pager").get("next").asInt();
        // Maps -1 to 0. For example, next=-1 gives since=0, while next=40 leaves since=40.
        if (since == -1) {
            since = 0;
        }
    }

    public ArrayList<TimelineDetailApiResult> getContents() {
        return contents;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<TimelineDetailApiResult> getObjects() {
        return contents;
    }

    @Override
    public int getSince() {
        return since;
    }

    @Override
    public int getTotal() {
        return count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        // Each element goes through Parcel.writeList, so the matching readList below needs
        // TimelineDetailApiResult's class loader.
        dest.writeList(contents);
        dest.writeInt(since);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public TimelineDetailApiResult getAt(int index) {
        return contents.get(index);
    }

    public TimelineDetailList(Parcel source) {
        count = source.readInt();
        contents = new ArrayList<TimelineDetailApiResult>();
        source.readList(contents, TimelineDetailApiResult.class.getClassLoader());
        since = source.readInt();
    }

    public static class CreatorTimelineDetailList implements Creator<TimelineDetailList> {

        private CreatorTimelineDetailList() {}

        @Override
        public TimelineDetailList createFromParcel(Parcel source) {
            return new TimelineDetailList(source);
        }

        @Override
        public TimelineDetailList[] newArray(int size) {
            return new TimelineDetailList[size];
        }

    }
}
