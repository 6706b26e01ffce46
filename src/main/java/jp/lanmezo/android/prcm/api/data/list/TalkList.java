/*
 * Parses one page of talks from a JSON response and can be sent through a Parcel. parse reads
 * "count" as the total across pages, builds a TalkDetailResult for each element of "talks", and
 * reads "pager.next" as the offset of the next page. addRequiredApiFieldParameters asks for the
 * same fields that parse reads. writeToParcel and the Parcel constructor both use the order total,
 * talks, since.
 */
package jp.lanmezo.android.prcm.api.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class TalkList implements SinceListResultInterface<TalkDetailResult>, Parcelable {

    /**
     * Offset of the next page, taken from pager.next. Stored as 0 when the server sends -1.
     */
    private int since;
    /**
     * Server-side total. getCount returns the size of this page instead.
     */
    private int total;

    private ArrayList<TalkDetailResult> talks;

    public static final Parcelable.Creator<TalkList> CREATOR = new CreatorTalkList();

    public TalkList(JsonNode node) throws ApiIllegalMessageFormatException {
        parse(node);
    }

    /**
     * Adds count, pager, and the fields under talks that TalkDetailResult needs. parse reads each
     * of these, so if one is dropped here, parse is left without data it reads.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {

        limiter.addAll("count");
        limiter.addAll("pager");
        final ApiFieldParameterLimiter talks = limiter.get("talks");
        TalkDetailResult.addRequiredApiFieldParameters(talks);
    }

    private void parse(JsonNode response) throws ApiIllegalMessageFormatException {
        // This is the total across all pages. The number of talks in this page comes from the
        // array size through getCount.
        total = response.get("count").asInt();
        talks = new ArrayList<TalkDetailResult>();
        final JsonNode talkNodes = response.get("talks");
        // An empty talks array gives an empty list, and getCount is then 0.
        final int size = talkNodes.size();
        for (int i = 0; i < size; i++) {
            final TalkDetailResult talkDetailResult = new TalkDetailResult(talkNodes.get(i));
            talks.add(talkDetailResult);
        }
        since = response.get("pager").get("next").asInt();
        // A next value of -1 is stored as 0, so a parsed TalkList never reports -1 from getSince.
        if (since == -1) since = 0;
    }

    @Override
    public int getCount() {
        return talks.size();
    }

    @Override
    public List<TalkDetailResult> getObjects() {
        return talks;
    }

    @Override
    public int getSince() {
        return since;
    }

    public ArrayList<TalkDetailResult> getTalks() {
        return talks;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeList(talks);
        dest.writeInt(since);
    }

    @Override
    public TalkDetailResult getAt(int index) {
        return talks.get(index);
    }

    public TalkList(Parcel source) {
        total = source.readInt();
        talks = new ArrayList<TalkDetailResult>();
        // readList needs TalkDetailResult's class loader to rebuild the elements. The three reads
        // must match the write order: total, talks, since.
        source.readList(talks, TalkDetailResult.class.getClassLoader());
        since = source.readInt();
    }

    public static class CreatorTalkList implements Parcelable.Creator<TalkList> {

        private CreatorTalkList() {
        }

        @Override
        public TalkList createFromParcel(Parcel source) {
            return new TalkList(source);
        }

        @Override
        public TalkList[] newArray(int size) {
            return new TalkList[size];
        }
    }


}
