/*
 * Parses one page of album comments from a JSON response into CommentApiResult objects, together
 * with the reported total and a since value. It exposes them through SinceListResultInterface.
 * addRequiredApiFieldParameters registers the keys that parse reads: count, since and the comment
 * fields under comments. An instance can also be rebuilt from a Parcel written as total, then
 * comments, then since.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.CommentApiResult;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

/**
 * アルバムのコメント一覧
 *
 */
public class AlbumCommentsList implements SinceListResultInterface<CommentApiResult>, Parcelable {
    /**
     * Filled from the response's "count" key, not from the number of parsed comments.
     */
    private int total;
    private ArrayList<CommentApiResult> comments;
    /**
     * Copied as-is from the "since" key; no value is remapped here.
     */
    private int since;

    public AlbumCommentsList(JsonNode data) throws ApiIllegalMessageFormatException {
        parse(data);
    }

    /**
     * Must stay in step with parse, because any key left out of the limiter would be absent from
     * the response and make parsing fail.
     */
    public static void addRequiredApiFieldParameters(final ApiFieldParameterLimiter apiFieldParameterLimiter) {
        apiFieldParameterLimiter.addAll("count");
        apiFieldParameterLimiter.addAll("since");
        CommentApiResult.addRequiredApiFieldParameters(apiFieldParameterLimiter.get("comments"));
    }

    private void parse(final JsonNode data) throws ApiIllegalMessageFormatException {
        // A missing key makes JsonNode.get return null, so the next call throws
        // NullPointerException, which becomes ApiIllegalMessageFormatException. For example, a
        // response without "since" fails after the comments are read, and the constructor then
        // throws, so no object is returned.
        try {
            total = data.get("count").asInt();

            int commentNum = data.get("comments").size(); // パラメータ取得されなかった場合にNPE
            // Sized to the array length so that adding the elements never grows the list.
            comments = new ArrayList<>(commentNum);
            for (int i = 0; i < commentNum; i++) {
                CommentApiResult comment = new CommentApiResult(data.get("comments").get(i));
                comments.add(comment);
            }

            since = data.get("since").asInt();
        } catch (NullPointerException e) {
            throw new ApiIllegalMessageFormatException(e);
        }
    }


    // SinceListResultInterfaceで定義済みのメソッド
    public int getTotal() {
        return total;
    }

    public int getSince() {
        return since;
    }

    /**
     * Counts the comments on this page only. For example, a page of 20 out of 135 gives 20 here
     * and 135 from getTotal.
     */
    public int getCount() {
        return comments.size();
    }

    public CommentApiResult getAt(int i) {
        return comments.get(i);
    }

    /**
     * Returns the internal list itself, so any change a caller makes also changes this object;
     * getComments does the same.
     */
    public List<CommentApiResult> getObjects() {
        return comments;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public ArrayList<CommentApiResult> getComments() {
        return comments;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        // readList on the other side needs a class loader that can resolve CommentApiResult, which
        // the Parcel constructor supplies.
        dest.writeList(this.comments);
        dest.writeInt(this.since);
    }

    public AlbumCommentsList(Parcel in) {
        this.total = in.readInt();
        this.comments = new ArrayList<>();
        // The list must exist before readList fills it, and since is read last to match the write
        // order.
        in.readList(this.comments, CommentApiResult.class.getClassLoader());
        this.since = in.readInt();
    }

    public static final Parcelable.Creator<AlbumCommentsList> CREATOR = new CreatorAlbumCommentsList();

    public static class CreatorAlbumCommentsList implements Parcelable.Creator<AlbumCommentsList> {
        private CreatorAlbumCommentsList() {}

        @Override
        public AlbumCommentsList createFromParcel(Parcel source) {
            return new AlbumCommentsList(source);
        }

        @Override
        public AlbumCommentsList[] newArray(int size) {
            return new AlbumCommentsList[size];
        }
    }
}
