/*
 * Holds four integer counters, view, warn, comment and like, read once from a JsonNode by the
 * constructor and only returned by the getters.
 */
package jp.lanmezo.android.prcm.json;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.Data;

@Data
@Deprecated
public final class PrcmEvaluate {
    private final int view;
    private final int warn;
    private final int comment;
    private final int like;

    public int getComment() {
        return comment;
    }

    public int getLike() {
        return like;
    }

    public int getView() {
        return view;
    }

    public int getWarn() {
        return warn;
    }
    
    /**
     * Each key must exist or get returns null and asInt throws; a present but non-numeric value
     * reads as 0.
     */
    public PrcmEvaluate(final JsonNode json) {
        this.view = json.get("view").asInt();
        this.warn = json.get("warn").asInt();
        this.comment = json.get("comment").asInt();
        this.like = json.get("like").asInt();
    }
}
