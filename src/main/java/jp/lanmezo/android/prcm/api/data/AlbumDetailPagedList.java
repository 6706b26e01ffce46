/*
 * Parses one page of album details from a JSON response and exposes it through the since-list
 * interface used for paging. Beside the elements it keeps the server's "total" and the
 * "pager.next" cursor. Unlike AlbumDetailList, it does not check the element count against total,
 * and it builds each element without an owner.
 */
package jp.lanmezo.android.prcm.api.data;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class AlbumDetailPagedList extends ArrayList<AlbumDetailResult> implements SinceListResultInterface<AlbumDetailResult> {
    private static final long serialVersionUID = -5740654985745581886L;

    private int since;
    private int total;

    public AlbumDetailPagedList() {}

    public AlbumDetailPagedList(JsonNode rootNode) throws ApiIllegalMessageFormatException {
        if(!rootNode.has("albums")) {
            throw new ApiIllegalMessageFormatException();
        }
        JsonNode jsonNode = rootNode.get("albums");
        // The total is the server's figure for all pages, not the size of this page.
        this.total = rootNode.get("total").asInt();

        int count = jsonNode.size();
        for(int i = 0;i < count;i++) {
            this.add(new AlbumDetailResult(jsonNode.get(i)));
        }
        // The "pager" object and its "next" field are read without a presence check. A next value
        // of -1 is stored as 0, so getSince returns 0 on the last page; a next of 40 stays 40.
        this.since = rootNode.get("pager").get("next").asInt();
        if(this.since == -1) {
            this.since = 0;
        }
    }

    @Override
    public AlbumDetailResult getAt(int position) {
        return this.get(position);
    }

    @Override
    public List<AlbumDetailResult> getObjects() {
        // Returns this list itself rather than a copy, so changes made through the result change
        // this object.
        return this;
    }

    @Override
    public int getCount() {
        return this.size();
    }

    @Override
    public int getSince() {
        return this.since;
    }

    @Override
    public int getTotal() {
        return this.total;
    }
}
