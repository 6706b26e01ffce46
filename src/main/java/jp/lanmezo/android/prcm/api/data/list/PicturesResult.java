/*
 * Holds one page of pictures with a total count and a since value for the next page. It is built
 * from a JSON response, from values given directly, or from a parcel. parse fills total from
 * "total" or else "count", and fills the pictures from "pictures". since comes from "since", or
 * else from the "next" of "page" or "pager", with -1 turned into 0. writeToParcel writes the
 * total, the picture count and each picture, then since, and the Parcel constructor reads them
 * back in that order.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.PictureDetailList;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class PicturesResult implements SinceListResultInterface<PictureDetailResult>, Parcelable {

    private int total;
    private PictureDetailList pictures;
    private int since;

    public PicturesResult(JsonNode node) throws ApiIllegalMessageFormatException {
        parse(node);
    }

    /**
     * Used when the pictures are already in hand and no JSON needs to be parsed.
     */
    public PicturesResult(int total, PictureDetailList pictures, int since) {
        this.total = total;
        this.pictures = pictures;
        this.since = since;
    }

    /**
     * Adds the top-level paging fields, and lets PictureDetailResult add its own fields under the
     * "pictures" sub-limiter.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter apiFieldParameterLimiter) {
        apiFieldParameterLimiter.addAll("total");
        apiFieldParameterLimiter.addAll("since");
        apiFieldParameterLimiter.addAll("page");
        apiFieldParameterLimiter.addAll("pager");
        PictureDetailResult.addRequiredApiFieldParameters(apiFieldParameterLimiter.get("pictures"));
    }

    /**
     * If neither "total" nor "count" is present, total stays 0. If none of "since", "page" or
     * "pager" is present, since stays 0. "pictures" is read in every case.
     */
    private void parse(JsonNode node) throws ApiIllegalMessageFormatException {
        // total が無い場合は count を使う
        if (node.has("total")) {
            total = node.get("total").asInt();
        } else if (node.has("count")) {
            total = node.get("count").asInt();
        }
        pictures = new PictureDetailList(node.get("pictures"));
        // since が無い場合は page / pager の next を使う（-1 は 0 とする）
        if (node.has("since")) {
            since = node.get("since").asInt();
        } else if (node.has("page")) {
            // For example, {"page":{"next":40}} gives since 40, and {"page":{"next":-1}} gives
            // since 0.
            since = node.get("page").get("next").asInt();
            if (since == -1) {
                since = 0;
            }
        } else if (node.has("pager")) {
            since = node.get("pager").get("next").asInt();
            if (since == -1) {
                since = 0;
            }
        }
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public PictureDetailResult getAt(int index) {
        return pictures.get(index);
    }

    @Override
    public List<PictureDetailResult> getObjects() {
        // Returns the stored list itself, so any change made through it alters this result.
        return pictures;
    }

    public PictureDetailList getPictures() {
        return pictures;
    }

    @Override
    public int getSince() {
        return since;
    }

    @Override
    public int getTotal() {
        return total;
    }

    /**
     * The PictureDetailList constructor is handed the parcel between the two ints. It receives the
     * count-then-items block that writeToParcel writes at that point.
     */
    public PicturesResult(Parcel in) {
        total = in.readInt();
        pictures = new PictureDetailList(in);
        since = in.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The field order here (total, size, items, since) must stay in step with the Parcel
     * constructor. Any change on one side needs the same change on the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        final int size = pictures.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            dest.writeParcelable(pictures.get(i), flags);
        }
        dest.writeInt(since);
    }

    public static final Parcelable.Creator<PicturesResult> CREATOR = new CreatorPicturesResult();

    public static class CreatorPicturesResult implements Creator<PicturesResult> {

        private CreatorPicturesResult() {
        }

        @Override
        public PicturesResult createFromParcel(Parcel source) {
            return new PicturesResult(source);
        }

        @Override
        public PicturesResult[] newArray(int size) {
            return new PicturesResult[size];
        }

    }

}
