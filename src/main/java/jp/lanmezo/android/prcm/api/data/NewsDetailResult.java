/*
 * Holds one news entry parsed from a JSON object whose optional fields may be left out of the
 * response. A field absent from the JSON stays null, and its getter throws
 * ApiResultReducedException. A field present with a JSON null becomes an empty string, so callers
 * can tell a field that was not sent from one that is empty. Only id, title and published_at are
 * read without a presence check, and addRequiredApiFieldParameters registers exactly those names
 * with an ApiFieldParameterLimiter. The nested Scores follows the same absent-means-null rule for
 * each counter, and the copy, JSON and Parcel constructors all keep the null state.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;

public final class NewsDetailResult implements Parcelable {



    //---------------------
    // parameters

    private int id;

    private String title;

    private String description;

    private String url;

    private String imageUrl;

    private String providerName;

    private String latestComment;

    private Flags flags;

    private Scores scores;

    private String publishedAt;


    /**
     * Strings are shared because they are immutable, while Flags and Scores are rebuilt through
     * their own copy constructors. A null nested object stays null, so the copy throws from the
     * same getters as the source.
     */
    public NewsDetailResult(NewsDetailResult result) {
        id = result.id;
        title = result.title;
        description = result.description;
        url = result.url;
        imageUrl = result.imageUrl;
        providerName = result.providerName;
        latestComment = result.latestComment;

        if (result.flags != null) {
            flags = new Flags(result.flags);
        }
        if (result.scores != null) {
            scores = new Scores(result.scores);
        }

        publishedAt = result.publishedAt;
    }

    public NewsDetailResult(JsonNode node) throws ApiIllegalMessageFormatException {
        parse(node);
    }

    /**
     * Registers the three keys that parse reads with node.get and no has check. Every other field
     * is optional in parse.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter target) {
        target.addAll("id");
        target.addAll("title");
        target.addAll("published_at");
    }

    private void parse(JsonNode node) throws ApiIllegalMessageFormatException {
        id = node.get("id").asInt();
        title = node.get("title").asText();

        // Example: {"description":null} stores "" and getDescription returns it. A response
        // without a "description" key leaves null, and getDescription throws. url, image_url,
        // provider_name and latest_comment follow the same pattern.
        if (node.has("description")) {
            if (!node.get("description").isNull()) {
                description = node.get("description").asText();
            } else {
                description = "";
            }
        }
        if (node.has("url")) {
            if (!node.get("url").isNull()) {
                url = node.get("url").asText();
            } else {
                url = "";
            }
        }
        if (node.has("image_url")) {
            if (!node.get("image_url").isNull()) {
                imageUrl = node.get("image_url").asText();
            } else {
                imageUrl = "";
            }
        }
        if (node.has("provider_name")) {
            if (!node.get("provider_name").isNull()) {
                providerName = node.get("provider_name").asText();
            } else {
                providerName = "";
            }
        }
        if (node.has("latest_comment")) {
            if (!node.get("latest_comment").isNull()) {
                latestComment = node.get("latest_comment").asText();
            } else {
                latestComment = "";
            }
        }

        // Flags and Scores stay null when their keys are absent, which makes getFlags and
        // getScores throw.
        if (node.has("flags")) {
            flags = new Flags(node.get("flags"));
        }
        if (node.has("scores")) {
            scores = new Scores(node.get("scores"));
        }
        publishedAt = node.get("published_at").asText();

    }

    /**
     * The null check is how the class reports a field the response did not carry, since parse
     * never stores null for a key that was present.
     */
    public String getDescription() throws ApiResultReducedException {
        if (description == null) {
            throw new ApiResultReducedException();
        }
        return description;
    }

    public Flags getFlags() throws ApiResultReducedException {
        if (flags == null) {
            throw new ApiResultReducedException();
        }
        return flags;
    }

    /**
     * Never throws, because parse always reads id, like title and publishedAt.
     */
    public int getId() {
        return id;
    }

    public String getImageUrl() throws ApiResultReducedException {
        if (imageUrl == null) {
            throw new ApiResultReducedException();
        }
        return imageUrl;
    }

    public String getLatestComment() throws ApiResultReducedException {
        if (latestComment == null) {
            throw new ApiResultReducedException();
        }
        return latestComment;
    }

    public String getProviderName() throws ApiResultReducedException {
        if (providerName == null) {
            throw new ApiResultReducedException();
        }
        return providerName;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public Scores getScores() throws ApiResultReducedException {
        if (scores == null) {
            throw new ApiResultReducedException();
        }
        return scores;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() throws ApiResultReducedException {
        if (url == null) {
            throw new ApiResultReducedException();
        }
        return url;
    }

    /**
     * Reads in the same order as writeToParcel. readString returns null for a string written as
     * null, so an absent field survives the round trip and its getter still throws.
     */
    public NewsDetailResult(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        providerName = in.readString();
        latestComment = in.readString();

        flags = in.readParcelable(Flags.class.getClassLoader());
        scores = in.readParcelable(Scores.class.getClassLoader());
        publishedAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(providerName);
        dest.writeString(latestComment);

        // writeParcelable records null for a missing Flags or Scores, and readParcelable in the
        // Parcel constructor gives null back, keeping getFlags and getScores throwing.
        dest.writeParcelable(this.flags, flags);
        dest.writeParcelable(this.scores, flags);
        dest.writeString(publishedAt);
    }

    /**
     * The creator class has a private constructor, so its instances are made only from inside
     * NewsDetailResult, here as this field.
     */
    public static final Creator<NewsDetailResult> CREATOR = new CreatorNewsDetailResult();

    public static class CreatorNewsDetailResult implements Parcelable.Creator<NewsDetailResult> {

        private CreatorNewsDetailResult() {
        }

        @Override
        public NewsDetailResult createFromParcel(Parcel source) {
            return new NewsDetailResult(source);
        }

        @Override
        public NewsDetailResult[] newArray(int size) {
            return new NewsDetailResult[size];
        }
    };

    public static final class Flags implements Parcelable {

        public static final Creator<Flags> CREATOR = new CreatorFlags();

        public static class CreatorFlags implements Parcelable.Creator<Flags> {

            private CreatorFlags() {
            }

            @Override
            public Flags createFromParcel(Parcel source) {
                return new Flags(source);
            }

            @Override
            public Flags[] newArray(int size) {
                return new Flags[size];
            }
        };

        public Flags(JsonNode node) {
            parse(node);
        }

        private void parse(JsonNode node) {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public Flags(Flags flags) {

        }

        public Flags(Parcel in) {

        }

    }

    /**
     * Five counters, each null until parse finds its key. The boxed Integer type is what lets null
     * mean absent.
     */
    public static final class Scores implements Parcelable {

        public static final Creator<Scores> CREATOR = new CreatorScores();

        public static class CreatorScores implements Parcelable.Creator<Scores> {

            private CreatorScores() {
            }

            @Override
            public Scores createFromParcel(Parcel source) {
                return new Scores(source);
            }

            @Override
            public Scores[] newArray(int size) {
                return new Scores[size];
            }
        };

        private Integer view;

        private Integer good;

        private Integer bad;

        private Integer smileyLevel;

        private Integer comment;

        /**
         * Each counter is set only when its key exists. For example, {"view":10,"good":3} sets
         * view to 10 and good to 3, and leaves bad, smileyLevel and comment null.
         */
        private void parse(JsonNode node) {
            if (node.has("view")) {
                view = node.get("view").asInt();
            }
            if (node.has("good")) {
                good = node.get("good").asInt();
            }
            if (node.has("bad")) {
                bad = node.get("bad").asInt();
            }
            if (node.has("smileyLevel")) {
                smileyLevel = node.get("smileyLevel").asInt();
            }
            if (node.has("comment")) {
                comment = node.get("comment").asInt();
            }
        }

        /**
         * Throws for a counter the response did not include, rather than returning a default such
         * as 0.
         */
        public Integer getBad() throws ApiResultReducedException {
            if (bad == null) {
                throw new ApiResultReducedException();
            }
            return bad;
        }

        public Integer getComment() throws ApiResultReducedException {
            if (comment == null) {
                throw new ApiResultReducedException();
            }
            return comment;
        }

        public Integer getGood() throws ApiResultReducedException {
            if (good == null) {
                throw new ApiResultReducedException();
            }
            return good;
        }

        public Integer getSmileyLevel() throws ApiResultReducedException {
            if (smileyLevel == null) {
                throw new ApiResultReducedException();
            }
            return smileyLevel;
        }

        public Integer getView() throws ApiResultReducedException {
            if (view == null) {
                throw new ApiResultReducedException();
            }
            return view;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (view == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(view);
            }

            if (good == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(good);
            }

            if (bad == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(bad);
            }

            if (smileyLevel == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(smileyLevel);
            }

            if (comment == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(comment);
            }
        }

        /**
         * Integer values are immutable, so copying the references gives a Scores that later
         * changes to either object cannot affect.
         */
        public Scores(Scores scores) {
            view = scores.view;
            good = scores.good;
            bad = scores.bad;
            smileyLevel = scores.smileyLevel;
            comment = scores.comment;
        }

        public Scores(JsonNode node) {
            parse(node);
        }

        /**
         * A byte other than 1 means the counter was written as null and no int follows. The field
         * then stays null, and the next byte is read as the next counter's marker.
         */
        public Scores(Parcel in) {
            if (in.readByte() == 1) {
                view =  in.readInt();
            }
            if (in.readByte() == 1) {
                good =  in.readInt();
            }
            if (in.readByte() == 1) {
                bad =  in.readInt();
            }
            if (in.readByte() == 1) {
                smileyLevel =  in.readInt();
            }
            if (in.readByte() == 1) {
                comment = in.readInt();
            }
        }

    }
}
