/*
 * Reads gazo_id and comment_id from a JSON node into two final fields; any exception while
 * reading, such as a missing key, is rethrown as ApiIllegalMessageFormatException.
 */
package jp.lanmezo.android.prcm.api.data;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class TalkGazoCommentReservationResult {
    public final long gazoId;
    public final int commentId;

    public TalkGazoCommentReservationResult(JsonNode node) throws ApiIllegalMessageFormatException {
        try {
            gazoId = node.get("gazo_id").asLong();
            commentId = node.get("comment_id").asInt();
        } catch (Exception e) {
            throw new ApiIllegalMessageFormatException(e);
        }
    }
}
