/*
 * Turns Jackson JsonNode trees into read-only holders: a list result wraps each element of
 * "consultations" in Contents, and each Contents builds its Scores and Entry objects from its own
 * sub-nodes. The two private helpers give a default instead of failing, so a missing key yields 0
 * or null rather than an exception.
 */
package jp.lanmezo.android.prcm.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of the consultation (コーデ相談 / QA) API, read by QaView, QaListItemView and
 * QaSingleView. A consultation has an id, a type (2 = choose between two entries, "dotti"), a
 * created time in Unix seconds, a description, scores and its entries.
 */
public final class QaApi {

    private QaApi() {
    }

    /**
     * A missing key and an explicit JSON null both give null; any other node is turned into text
     * by asText, so the number 5 becomes "5".
     */
    private static String text(JsonNode node, String name) {
        final JsonNode value = node.get(name);
        return value == null || value.isNull() ? null : value.asText();
    }

    /**
     * A missing key gives 0, and asInt also gives 0 for a JSON null or for text that is not a
     * number.
     */
    private static int number(JsonNode node, String name) {
        final JsonNode value = node.get(name);
        return value == null ? 0 : value.asInt();
    }

    /** Like and comment counts of one consultation ("scores"). */
    public static class Scores {
        private final int likeCount;
        private final int commentCount;

        /**
         * A null node, which is what Contents passes when the consultation has no "scores" key,
         * gives both counts 0.
         */
        public Scores(JsonNode node) {
            this.likeCount = node == null ? 0 : number(node, "like_count");
            this.commentCount = node == null ? 0 : number(node, "comment_count");
        }

        public int getLikeCount() {
            return likeCount;
        }

        public int getCommentCount() {
            return commentCount;
        }
    }

    /** One choice of a consultation ("entries[]"). */
    public static class Entry {
        private final String description;

        public Entry(JsonNode node) {
            this.description = text(node, "description");
        }

        public String getDescription() {
            return description;
        }
    }

    /** One consultation. */
    public static class Contents {
        private final int consultationId;
        private final int type;
        private final int createdAt;
        private final String description;
        private final Scores scores;
        private final List<Entry> entries = new ArrayList<Entry>();

        /**
         * node itself must not be null, because number and text call node.get on it directly and
         * would throw NullPointerException.
         */
        public Contents(JsonNode node) {
            this.consultationId = number(node, "consultation_id");
            this.type = number(node, "type");
            this.createdAt = number(node, "created_at");
            this.description = text(node, "description");
            // node.get returns null when "scores" is absent; Scores turns that into zero counts,
            // so getScores never returns null.
            this.scores = new Scores(node.get("scores"));
            final JsonNode entryNodes = node.get("entries");
            // Without "entries" the list stays empty, so getEntryCount returns 0 and any getEntry
            // call throws.
            if (entryNodes != null) {
                for (JsonNode entry : entryNodes) {
                    entries.add(new Entry(entry));
                }
            }
        }

        public int getConsultationId() {
            return consultationId;
        }

        public int getType() {
            return type;
        }

        public int getCreatedAt() {
            return createdAt;
        }

        public String getDescription() {
            return description;
        }

        public Scores getScores() {
            return scores;
        }

        /**
         * index must be from 0 to getEntryCount() - 1; anything else throws
         * IndexOutOfBoundsException from the list.
         */
        public Entry getEntry(int index) {
            return entries.get(index);
        }

        public int getEntryCount() {
            return entries.size();
        }
    }

    /** A single consultation (the detail form of the result). */
    public static class GetConsultationsResultSingle extends Contents {
        public GetConsultationsResultSingle(JsonNode node) {
            super(node);
        }
    }

    /** A list of consultations ("consultations[]"). */
    public static class GetConsultationsResult {
        private final List<Contents> entries = new ArrayList<Contents>();

        /**
         * A result without "consultations" is read as an empty list rather than an error.
         */
        public GetConsultationsResult(JsonNode node) {
            final JsonNode list = node.get("consultations");
            if (list != null) {
                for (JsonNode item : list) {
                    entries.add(new Contents(item));
                }
            }
        }

        public Contents getEntry(int index) {
            return entries.get(index);
        }

        public int getEntryCount() {
            return entries.size();
        }
    }
}
