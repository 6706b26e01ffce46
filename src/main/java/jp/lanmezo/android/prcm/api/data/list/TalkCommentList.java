/*
 * Holds one page of talk comments parsed from a JSON response: the total count, the comment
 * objects and the since and last pager ids. It exposes them through SinceListResultInterface, so
 * list results can page through comments. addRequiredApiFieldParameters registers the JSON fields
 * that parse reads: count, pager and the comment fields. Instances are also made from a Parcel,
 * using the order shown in writeToParcel.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.TalkCommentResult;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class TalkCommentList implements SinceListResultInterface<TalkCommentResult>, Parcelable {
    private int total;
    /**
     * The pager ids are stored with -1 mapped to 0, so callers never see -1.
     */
    private int since;
    private int last;
    private ArrayList<TalkCommentResult> talkCommentResultList;
    
    public TalkCommentList(final JsonNode json) throws ApiIllegalMessageFormatException {
        parse(json);
    }
    
    @Override
    public int getTotal() {
        return total;
    }
    
    @Override
    public int getSince() {
        return since;
    }
    
    @Override
    public int getCount() {
        // This is the number of comments on this page, not the server-wide total returned by
        // getTotal.
        return talkCommentResultList.size();
    }
    
    @Override
    public TalkCommentResult getAt(int index) {
        return talkCommentResultList.get(index);
    }

    public ArrayList<TalkCommentResult> getTalkCommentResultList() {
        return talkCommentResultList;
    }

    private void parse(final JsonNode json) throws ApiIllegalMessageFormatException {
        // Jackson's get returns null for a missing key, so a response without count, comments or
        // pager fails here with a NullPointerException.
        total = json.get("count").asInt();

        talkCommentResultList = new ArrayList<TalkCommentResult>();
        
        final JsonNode commentsJson = json.get("comments");
        final int numPictures = commentsJson.size();
        // The comments keep the order of the JSON array. An empty array gives an empty list with
        // count 0.
        for (int i = 0; i < numPictures; i++) {
            final JsonNode pictureJson = commentsJson.get(i);
            final TalkCommentResult pictureDetailResult = new TalkCommentResult(pictureJson);
            talkCommentResultList.add(pictureDetailResult);
        }
        
        since = json.get("pager").get("since_id").asInt();
        // For example, a since_id of -1 becomes 0, while 12 stays 12. last_id below is normalized
        // the same way.
        if (since == -1) {
            since = 0;
        }
        last = json.get("pager").get("last_id").asInt();
        if (last == -1) {
            last = 0;
        }
    }
    @Override
    public List<TalkCommentResult> getObjects() {
        return talkCommentResultList;
    }
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {
        // count and pager are requested whole, and the comment fields are delegated to
        // TalkCommentResult under the comments key.
        limiter.addAll("count");
        limiter.addAll("pager");
        TalkCommentResult.addRequiredApiFieldParameters(limiter.get("comments"));
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order is total, list, since, then last, matching the Parcel constructor.
        out.writeInt(total);
        out.writeList(talkCommentResultList);
        out.writeInt(since);
        out.writeInt(last);
    }
    public static final Parcelable.Creator<TalkCommentList> CREATOR = new CreatorTalkCommentList();
    
    public static class CreatorTalkCommentList implements Parcelable.Creator<TalkCommentList> {
        private CreatorTalkCommentList() {}

        @Override
        public TalkCommentList  createFromParcel(Parcel in) {
            return new TalkCommentList(in);
        }
        @Override
        public TalkCommentList[] newArray(int size) {
            return new TalkCommentList[size];
        }
    }
    public TalkCommentList(Parcel in) {
        total = in.readInt();
        talkCommentResultList = new ArrayList<TalkCommentResult>();
        // readList fills the fresh list using TalkCommentResult's class loader to rebuild each
        // element.
        in.readList(talkCommentResultList, TalkCommentResult.class.getClassLoader());
        since = in.readInt();
        last = in.readInt();
    }

    public int getLast() {
        return last;
    }
}
