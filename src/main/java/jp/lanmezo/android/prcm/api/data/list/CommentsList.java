/*
 * Holds one page of comments parsed from a JSON API response, along with the server total and a
 * since value: the largest gazo res id among the page's comments. It serves as the page type that
 * comment lists consume, and it can be parceled. The parcel holds total, the comment list, then
 * since, written and read in that order. addRequiredApiFieldParameters registers the fields that
 * parse reads.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.CommentApiResult;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class CommentsList implements SinceListResultInterface<CommentApiResult>, Parcelable {
    /**
     * getComments and getObjects return this list itself, not a copy.
     */
    private ArrayList<CommentApiResult> comments;
    private int total;
    private int since;
    public static final Parcelable.Creator<CommentsList> CREATOR = new CreatorCommentsList();

    public CommentsList(PictureDetailResult picture, JsonNode node) throws ApiIllegalMessageFormatException {
        parse(picture, node);
    }

    public CommentsList(Parcel in) {
        total = in.readInt();
        comments = new ArrayList<>();
        // The class loader is needed so readList can rebuild CommentApiResult elements.
        in.readList(comments, CommentApiResult.class.getClassLoader());

        since = in.readInt();
    }

    /**
     * Registers "total" and lets CommentApiResult register its own fields under the "comments"
     * sub-limiter.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {
        limiter.addAll("total");
        CommentApiResult.addRequiredApiFieldParameters(limiter.get("comments"));
    }

    private void parse(PictureDetailResult picture, JsonNode node) throws ApiIllegalMessageFormatException {
        // Jackson's get returns null for an absent field, so a missing "total" or "comments" ends
        // in a NullPointerException. That exception, like one thrown while building a
        // CommentApiResult, is rethrown as ApiIllegalMessageFormatException.
        try {
            total = node.get("total").asInt();

            final int commentsLength = node.get("comments").size();
            comments = new ArrayList<CommentApiResult>(commentsLength);

            // An empty page keeps since at 0. Example: res ids 105, 103 and 110 give since 110.
            since = 0;

            for (int i = 0; i < commentsLength; i++) {
                CommentApiResult apiResult = new CommentApiResult(picture, node.get("comments").get(i));
                comments.add(apiResult);

                since = Math.max(since, (int) apiResult.getGazoResId());
            }
        } catch (NullPointerException e) {
            throw new ApiIllegalMessageFormatException(e);
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    public ArrayList<CommentApiResult> getComments() {
        return comments;
    }

    /**
     * total count
     * @return
     */
    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public int getSince() {
        return since;
    }

    @Override
    public List<CommentApiResult> getObjects() {
        return comments;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1.
     */
    @Override
    public CommentApiResult getAt(int index) {
        return comments.get(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(total);
        parcel.writeList(comments);
        parcel.writeInt(since);
    }

    public static class CreatorCommentsList implements Parcelable.Creator<CommentsList> {
        private CreatorCommentsList() {}

        @Override
        public CommentsList createFromParcel(Parcel parcel) {
            return new CommentsList(parcel);
        }

        @Override
        public CommentsList[] newArray(int i) {
            return new CommentsList[i];
        }
    }
}
