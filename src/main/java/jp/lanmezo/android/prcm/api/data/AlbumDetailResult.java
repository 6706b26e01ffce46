/*
 * Models one album parsed from JSON, keeps it in a shared static cache keyed by sys_id, and
 * follows updates to its owner profile. Any missing picture_count, flags, scores or owner marks
 * the result as reduced, and the getters for those values throw ApiResultReducedException while
 * they are unset. The owner comes from an embedded "profile" node, or else from an earlier cached
 * result with the same key. setOwner registers this object with the profile cache so that
 * onUpdateApiResultCache swaps in newer profiles.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import com.google.gson.FieldNamingPolicy;

public class AlbumDetailResult implements Parcelable,HasIdDataResultInterface,ApiResultCache.ApiResultCacheListener<ProfileApiResult>,ApiResultCache.ApiResultCacheable {
    /**
     * Set at parse time, or restored from a Parcel, and reported through getApiResultTimeMillis.
     */
    private long apiResultTimeMillis;
    /**
     * True when any optional part was missing; isApiResultCacheable returns its negation.
     */
    private boolean isReduced = false;

    private String albumId;//uid
    private int sysId;
    private String title;
    /**
     * -1 means "not received", and getPictureCount throws while the value is negative.
     */
    private int pictureCount = -1;
    private Flags flags = null;
    private Scores scores = null;
    private ProfileApiResult owner = null;


    /**
     * Selection state that is not parcelled but does take part in equals and hashCode.
     */
    private boolean isSelected;

    public AlbumDetailResult(JsonNode rootNode) throws ApiIllegalMessageFormatException {
        this.parse(rootNode);
    }

    public AlbumDetailResult(JsonNode rootNode,ProfileApiResult owner) throws ApiIllegalMessageFormatException {
        this.parse(rootNode);
        // The given owner replaces any owner that parse found.
        this.setOwner(owner);
        // Recomputed from the fields after the owner is set, overwriting the flag that parse left.
        this.isReduced = this.pictureCount < 0 || this.flags == null || this.scores == null || this.owner == null;
        // Stored again so the cache holds this result with the new owner and the recomputed flag.
        cache.set(this);
    }

    private void parse(JsonNode rootNode) throws ApiIllegalMessageFormatException {
        GsonBuilder builder = new GsonBuilder();
        // The naming policy maps snake_case JSON keys to camelCase fields, for example "is_owner"
        // to isOwner. This Gson instance is used only for the flags and scores objects.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        Gson mapper = builder.create();
        this.apiResultTimeMillis = System.currentTimeMillis();

        // sys_id is the only field read without a presence check.
        this.sysId = rootNode.get("sys_id").asInt();
        if(rootNode.has("uid")) {
            this.albumId = rootNode.get("uid").asText();
        }
        if(rootNode.has("title")) {
            this.title = rootNode.get("title").asText();
        }

        if(rootNode.has("picture_count")) {
            this.pictureCount = rootNode.get("picture_count").asInt();
        } else {
            this.isReduced = true;
        }
        if(rootNode.has("flags")) {
            // The Jackson subtree is turned back into JSON text so that Gson can bind it to Flags.
            this.flags = mapper.fromJson(rootNode.get("flags").toString(), Flags.class);
        } else {
            this.isReduced = true;
        }
        if(rootNode.has("scores")) {
            this.scores = mapper.fromJson(rootNode.get("scores").toString(), Scores.class);
        } else {
            this.isReduced = true;
        }
        // Removes this object as a profile-cache listener before an owner is chosen; setOwner adds
        // it again.
        ProfileApiResult.cache.removeListener(this);
        if(rootNode.has("profile")) {
            this.setOwner(new ProfileApiResult(rootNode.get("profile")));
        } else {
            // With no embedded profile, the owner of a cached result with the same sys_id is
            // reused, so a response without a profile keeps a known owner.
            AlbumDetailResult oldResult = cache.get(this.getApiResultCacheKey());
            if(oldResult != null && oldResult.owner != null) {
                this.setOwner(oldResult.owner);
            } else {
                this.isReduced = true;
            }
        }
        // Stores this result in the shared album cache under its sys_id.
        cache.set(this);
    }

    /**
     * Scores bound by Gson from the "scores" object; only the followee count is kept.
     */
    public static final class Scores implements Parcelable {
        private int followee;

        public Scores() {}

        public int getFollowee() {
            return this.followee;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Scores)) return false;
            Scores other = (Scores) o;
            if (this.followee != other.followee) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // For example, followee 3 gives 1 * 59 + 3 = 62.
            result = result * PRIME + this.followee;
            return result;
        }

         //for Parcelable

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.followee);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Scores(Parcel parcel) {
            this.followee = parcel.readInt();
        }


        public static final Parcelable.Creator<Scores> CREATOR = new CreatorScores();

        public static class CreatorScores implements Parcelable.Creator<Scores> {
            private CreatorScores() {}

            @Override
            public Scores createFromParcel(Parcel parcel) {
                return new Scores(parcel);
            }

            @Override
            public Scores[] newArray(int i) {
                return new Scores[i];
            }
        }
    }

    /**
     * Flags bound by Gson from the "flags" object; keys absent from the JSON keep the false
     * initial value.
     */
    public static final class Flags implements Parcelable {
        private boolean isOwner = false;
        private boolean isWarn = false;
        private boolean isFollowed = false;
        private boolean isLinked = false;
        private boolean isDeleted = false;
        private boolean isHtml = false;
        private boolean isNews = false;

        public Flags() {}

        public boolean isOwner() {
            return this.isOwner;
        }

        public boolean isWarn() {
            return this.isWarn;
        }

        public boolean isFollowed() {
            return this.isFollowed;
        }

        public boolean isLinked() {
            return this.isLinked;
        }

        public boolean isDeleted() {
            return this.isDeleted;
        }

        public boolean isHtml() {
            return this.isHtml;
        }

        public boolean isNews() {
            return this.isNews;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Flags)) return false;
            Flags other = (Flags) o;
            if (this.isOwner != other.isOwner) return false;
            if (this.isWarn != other.isWarn) return false;
            if (this.isFollowed != other.isFollowed) return false;
            if (this.isLinked != other.isLinked) return false;
            if (this.isDeleted != other.isDeleted) return false;
            if (this.isHtml != other.isHtml) return false;
            if (this.isNews != other.isNews) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // Each flag adds 79 when true and 97 when false, so flags that differ in only one
            // place hash differently.
            result = result * PRIME + (this.isOwner ? 79 : 97);
            result = result * PRIME + (this.isWarn ? 79 : 97);
            result = result * PRIME + (this.isFollowed ? 79 : 97);
            result = result * PRIME + (this.isLinked ? 79 : 97);
            result = result * PRIME + (this.isDeleted ? 79 : 97);
            result = result * PRIME + (this.isHtml ? 79 : 97);
            result = result * PRIME + (this.isNews ? 79 : 97);
            return result;
        }

         //for Parcelable
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Booleans travel as ints; the Parcel constructor reads them in this same order and
            // treats only 1 as true.
            dest.writeInt(this.isOwner ? 1 : 0);
            dest.writeInt(this.isWarn ? 1 : 0);
            dest.writeInt(this.isFollowed ? 1 : 0);
            dest.writeInt(this.isLinked ? 1 : 0);
            dest.writeInt(this.isDeleted ? 1 : 0);
            dest.writeInt(this.isHtml ? 1 : 0);
            dest.writeInt(this.isNews ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Flags(Parcel parcel) {
            this.isOwner = parcel.readInt() == 1;
            this.isWarn = parcel.readInt() == 1;
            this.isFollowed = parcel.readInt() == 1;
            this.isLinked = parcel.readInt() == 1;
            this.isDeleted = parcel.readInt() == 1;
            this.isHtml = parcel.readInt() == 1;
            this.isNews = parcel.readInt() == 1;
        }


        public static final Parcelable.Creator<Flags> CREATOR = new CreatorFlags();

        public static class CreatorFlags implements Parcelable.Creator<Flags> {
            private CreatorFlags() {}

            @Override
            public Flags createFromParcel(Parcel parcel) {
                return new Flags(parcel);
            }

            @Override
            public Flags[] newArray(int i) {
                return new Flags[i];
            }
        }
    }

    @Override
    public long getApiResultTimeMillis() {
        return this.apiResultTimeMillis;
    }

    @Override
    public boolean isApiResultCacheable() {
        return !this.isReduced;
    }

    @Override
    public long getDataId() {
        return this.sysId;
    }

    @Override
    public int getApiResultCacheKey() {
        // Keyed by sys_id, so the same album coming from different responses shares one cache
        // entry.
        return this.getSysId();
    }

    @Override
    public int getApiResultCacheKeyHashCode() {
        // Built from the content fields, so this value changes when title, counts, flags, scores
        // or selection change, while the key stays the same.
        return this.hashCode();
    }


    /**
     * Shared by all instances. parse and the two-argument constructor write to it, and parse reads
     * from it.
     */
    public static ApiResultCache<AlbumDetailResult> cache = new ApiResultCache<AlbumDetailResult>();

    @Override
    public void onUpdateApiResultCache(ProfileApiResult newData) {
        // Receives a newer profile from the profile cache and replaces the owner without
        // registering again.
        this.owner = newData;
    }

    public void setOwner(ProfileApiResult owner) {
        if(this.owner != null && this.owner.getViewUserId() != this.owner.getViewUserId()) {
            throw new IllegalArgumentException();
        }
        ProfileApiResult.cache.removeListener(this);
        // The stored owner is whatever ProfileApiResult.cache.getNewerNoCheck returns for the
        // given profile, not necessarily the object passed in.
        owner = ProfileApiResult.cache.getNewerNoCheck(owner);
        this.owner = owner;
        // Registers this object so that later profile updates reach onUpdateApiResultCache.
        ProfileApiResult.cache.addListener(this.owner, this);
    }

    /**
     * Requests only uid, sys_id and title. When a response lacks picture_count, flags, scores or a
     * profile, the parsed result is reduced.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter p) {
        p.addAll("uid");
        p.addAll("sys_id");
        p.addAll("title");
    }

    //for equals

    public boolean canEqual(Object other) { return other instanceof AlbumDetailResult; }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AlbumDetailResult)) return false;
        AlbumDetailResult other = (AlbumDetailResult) o;
        // Asking the other object's canEqual lets a subclass refuse equality with this class,
        // which keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        if (this.sysId != other.sysId) return false;
        if (this.pictureCount != other.pictureCount) return false;
        // owner, apiResultTimeMillis and isReduced are not compared, so two results that differ
        // only in those fields are equal.
        if (this.isSelected != other.isSelected) return false;

        if (this.albumId == null ? other.albumId != null : !this.albumId.equals(other.albumId)) return false;
        if (this.title == null ? other.title != null : !this.title.equals(other.title)) return false;
        if (this.flags == null ? other.flags != null : !this.flags.equals(other.flags)) return false;
        if (this.scores == null ? other.scores != null : !this.scores.equals(other.scores)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Starting from 1, each field is mixed in as result * 59 + value, with 43 standing for a
        // null reference.
        result = result * PRIME + this.sysId;
        result = result * PRIME + this.pictureCount;
        result = result * PRIME + (this.isSelected ? 79 : 97);

        result = result * PRIME + (this.albumId == null ? 43 : this.albumId.hashCode());
        result = result * PRIME + (this.title == null ? 43 : this.title.hashCode());
        result = result * PRIME + (this.flags == null ? 43 : this.flags.hashCode());
        result = result * PRIME + (this.scores == null ? 43 : this.scores.hashCode());

        return result;
    }


    //Getters

    public String getAlbumId() {
        return this.albumId;
    }

    public int getSysId() {
        return this.sysId;
    }

    public String getTitle() {
        return this.title;
    }

    public int getPictureCount() throws ApiResultReducedException {
        // A negative count means the response omitted picture_count, so callers must catch the
        // exception instead of getting -1.
        if(this.pictureCount < 0) throw new ApiResultReducedException();
        return this.pictureCount;
    }

    public Flags getFlags() throws ApiResultReducedException {
        if(this.flags == null) throw new ApiResultReducedException();
        return this.flags;
    }

    public Scores getScores() throws ApiResultReducedException {
        if(this.scores == null) throw new ApiResultReducedException();
        return this.scores;
    }

    public ProfileApiResult getOwner() throws ApiResultReducedException {
        if(this.owner == null) throw new ApiResultReducedException();
        return this.owner;
    }

    public boolean getSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    //for Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor field for field.
        dest.writeLong(this.apiResultTimeMillis);
        dest.writeInt(this.isReduced ? 1 : 0);
        dest.writeString(this.albumId);
        dest.writeInt(this.sysId);
        dest.writeString(this.title);
        dest.writeInt(this.pictureCount);
        // Null flags, scores or owner are written as null and come back as null, so a reduced
        // result stays reduced after unparcelling.
        dest.writeParcelable(this.flags, flags);
        dest.writeParcelable(this.scores, flags);
        dest.writeParcelable(this.owner, flags);
    }

    public AlbumDetailResult(Parcel parcel) {
        this.apiResultTimeMillis = parcel.readLong();
        this.isReduced = parcel.readInt() == 1;

        this.albumId = parcel.readString();
        this.sysId = parcel.readInt();
        this.title = parcel.readString();
        this.pictureCount = parcel.readInt();
        this.flags = parcel.readParcelable(Flags.class.getClassLoader());
        this.scores = parcel.readParcelable(Scores.class.getClassLoader());
        // The owner goes through setOwner so that the unparcelled object registers with the
        // profile cache. The album cache itself is not updated here.
        this.setOwner((ProfileApiResult) parcel.readParcelable(ProfileApiResult.class.getClassLoader()));
    }

    public static final Parcelable.Creator<AlbumDetailResult> CREATOR = new CreatorAlbumDetailResult();

    public static class CreatorAlbumDetailResult implements Parcelable.Creator<AlbumDetailResult> {
        private CreatorAlbumDetailResult() {}

        @Override
        public AlbumDetailResult createFromParcel(Parcel parcel) {
            return new AlbumDetailResult(parcel);
        }

        @Override
        public AlbumDetailResult[] newArray(int i) {
            return new AlbumDetailResult[i];
        }
    }
}
