/*
 * Turns one talk comment from a JSON node into a Parcelable value object and records it in a
 * static cache shared by every instance. parse reads the core fields first, then the optional
 * profile, picture, flags and timestamps. Each optional part that is absent clears
 * isApiResultCacheable, and getPicture and getFlags throw ApiResultReducedException when their
 * part was not received. Profile and picture listeners are registered with those classes' own
 * caches, so later updates there replace the references held here. Parcel writing and reading use
 * one fixed field order.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;

import lombok.EqualsAndHashCode;
import lombok.Getter;

public class TalkCommentResult implements Parcelable, HasIdDataResultInterface, ApiResultCache.ApiResultCacheable {

    /**
     * Shared by all instances; every JSON construction adds itself through cache.set at the end of
     * parse, keyed by getApiResultCacheKey.
     */
    public static final ApiResultCache<TalkCommentResult> cache = new ApiResultCache<TalkCommentResult>();

    @Getter
    private long talkId;

    @Getter
    private String comment = null;

    /**
     * Filled from the comment_replaced_talk_url key.
     */
    @Getter
    private String commentReplacedTalkUrk = null;

    @Getter
    private String refName = null;

    /** このレスコメントID */
    @Getter
    private int resId = 0;

    /** 返信コメントID */
    @Getter
    private int refId = 0;

    /**
     * Only the exact text "gazo" in the type key maps to GAZO; any other text, or a missing key,
     * gives TEXT.
     */
    public static enum TYPE {
        TEXT, GAZO
    }

    @Getter
    private TYPE type = TYPE.TEXT;

    /**
     * Stays null when the JSON has no non-empty profile object; unlike picture and flags, its
     * getter returns that null instead of throwing.
     */
    @Getter
    private ProfileApiResult profile = null;
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * parse or the Parcel constructor registers it.
     */
    private ApiResultCache.ApiResultCacheListener<ProfileApiResult> profileCacheListener = new ProfileApiResultApiResultCacheListener();

    /**
     * Read through getPicture, which throws while this is null.
     */
    private PictureDetailResult picture = null;
    private ApiResultCache.ApiResultCacheListener<PictureDetailResult> pictureCacheListener = new PictureDetailResultApiResultCacheListener();

    /**
     * Null when the flags key is absent; getFlags then throws.
     */
    private Flags flags = null;

    @Getter
    private String createdAt = null;

    @Getter
    private String updatedAt = null;

    /**
     * Each Boolean stays null when its key is missing from the JSON. The generated equals and
     * hashCode cover the six Booleans but exclude isApiResultCacheable.
     */
    @EqualsAndHashCode
    public static final class Flags implements Parcelable {
        /**
         * Starts true and turns false as soon as any of the six keys is missing.
         */
        @EqualsAndHashCode.Exclude
        @Getter
        private boolean isApiResultCacheable = true;

        private Boolean isDeleted = null;

        private Boolean isReported = null;

        private Boolean isOwner = null;

        private Boolean isMine = null;

        private Boolean isGazoDeleted = null;

        private Boolean hasAuthority = null;

        /**
         * Each key that is present is read with asBoolean; each one that is absent leaves its
         * field null and clears cacheability. For example, a node holding only is_deleted and
         * is_mine gives four nulls and a non-cacheable Flags.
         */
        public Flags(JsonNode node) {
            if (node.has("is_deleted"))
                isDeleted = node.get("is_deleted").asBoolean();
            else
                isApiResultCacheable = false;

            if (node.has("is_reported"))
                isReported = node.get("is_reported").asBoolean();
            else
                isApiResultCacheable = false;

            if (node.has("is_owner"))
                isOwner = node.get("is_owner").asBoolean();
            else
                isApiResultCacheable = false;

            if (node.has("is_mine"))
                isMine = node.get("is_mine").asBoolean();
            else
                isApiResultCacheable = false;

            if (node.has("is_gazo_deleted"))
                isGazoDeleted = node.get("is_gazo_deleted").asBoolean();
            else
                isApiResultCacheable = false;

            if (node.has("has_authority"))
                hasAuthority = node.get("has_authority").asBoolean();
            else
                isApiResultCacheable = false;
        }

        /**
         * Copies all seven fields, including the cacheability flag.
         */
        public Flags(Flags obj) {
            this.isDeleted = obj.isDeleted;
            this.isReported = obj.isReported;
            this.isOwner = obj.isOwner;
            this.isMine = obj.isMine;
            this.isGazoDeleted = obj.isGazoDeleted;
            this.hasAuthority = obj.hasAuthority;
            this.isApiResultCacheable = obj.isApiResultCacheable;
        }

        /**
         * This and the five getters below throw ApiResultReducedException when the value was
         * missing, rather than defaulting to false.
         */
        public boolean isDeleted() throws ApiResultReducedException {
            if (isDeleted == null) throw new ApiResultReducedException();
            return isDeleted;
        }

        public boolean isReported() throws ApiResultReducedException {
            if (isReported == null) throw new ApiResultReducedException();
            return isReported;
        }

        public boolean isOwner() throws ApiResultReducedException {
            if (isOwner == null) throw new ApiResultReducedException();
            return isOwner;
        }

        public boolean isMine() throws ApiResultReducedException {
            if (isMine == null) throw new ApiResultReducedException();
            return isMine;
        }

        public boolean isGazoDeleted() throws ApiResultReducedException {
            if (isGazoDeleted == null) throw new ApiResultReducedException();
            return isGazoDeleted;
        }

        public boolean hasAuthority() throws ApiResultReducedException {
            if (hasAuthority == null) throw new ApiResultReducedException();
            return hasAuthority;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        // Each Boolean is written as -1 (null), 1 (true) or 0 (false)
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The seven ints must stay in the same order that the Parcel constructor reads them.
            dest.writeInt(this.isDeleted == null ? -1 : this.isDeleted ? 1 : 0);
            dest.writeInt(this.isReported == null ? -1 : this.isReported ? 1 : 0);
            dest.writeInt(this.isOwner == null ? -1 : this.isOwner ? 1 : 0);
            dest.writeInt(this.isMine == null ? -1 : this.isMine ? 1 : 0);
            dest.writeInt(this.isGazoDeleted == null ? -1 : this.isGazoDeleted ? 1 : 0);
            dest.writeInt(this.hasAuthority == null ? -1 : this.hasAuthority ? 1 : 0);
            dest.writeInt(this.isApiResultCacheable ? 1 : 0);
        }

        /**
         * Reads back in writeToParcel's order: -1 becomes null, 1 becomes true, and any other
         * value becomes false.
         */
        public Flags(Parcel in) {
            int tmpIsDeleted = in.readInt();
            this.isDeleted = tmpIsDeleted == -1 ? null : tmpIsDeleted == 1;
            int tmpIsIsReported = in.readInt();
            this.isReported = tmpIsIsReported == -1 ? null : tmpIsIsReported == 1;
            int tmpIsOwner = in.readInt();
            this.isOwner = tmpIsOwner == -1 ? null : tmpIsOwner == 1;
            int tmpIsMine = in.readInt();
            this.isMine = tmpIsMine == -1 ? null : tmpIsMine == 1;
            int tmpIsGazoDeleted = in.readInt();
            this.isGazoDeleted = tmpIsGazoDeleted == -1 ? null : tmpIsGazoDeleted == 1;
            int tmpHasAuthority = in.readInt();
            this.hasAuthority = tmpHasAuthority == -1 ? null : tmpHasAuthority == 1;
            this.isApiResultCacheable = in.readInt() == 1;
        }

        /**
         * Android looks up this static CREATOR field to rebuild Flags from a parcel.
         */
        public static final Parcelable.Creator<Flags> CREATOR = new CreatorFlags();

        public static class CreatorFlags implements Parcelable.Creator<Flags> {
            private CreatorFlags() {}

            @Override
            public Flags createFromParcel(Parcel source) {
                return new Flags(source);
            }

            @Override
            public Flags[] newArray(int size) {
                return new Flags[size];
            }
        }
    }

    /**
     * True only if profile, picture, a complete flags object, created_at and updated_at were all
     * present in the JSON.
     */
    @Getter
    private boolean isApiResultCacheable;

    /**
     * Set to the wall-clock time at the end of parse; the Parcel constructor restores the stored
     * value rather than taking a new time.
     */
    @Getter
    private long apiResultTimeMillis;

    public TalkCommentResult(JsonNode node) throws ApiIllegalMessageFormatException {
        parse(node);
    }

    /**
     * Requests the seven keys that parse reads without a presence check. Profile, picture, flags
     * and the timestamps are optional in parse and are not requested here.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {
        limiter.addAll("talk_id");
        limiter.addAll("comment");
        limiter.addAll("comment_replaced_talk_url");
        limiter.addAll("ref_name");
        limiter.addAll("res_id");
        limiter.addAll("ref_id");
        limiter.addAll("type");

    }

    /**
     * The first six keys must be present, because they are read through node.get with no has
     * check.
     */
    private void parse(JsonNode node) throws ApiIllegalMessageFormatException {
        // Starts true; each missing optional part below clears it, and nothing sets it back to
        // true.
        this.isApiResultCacheable = true;

        talkId = node.get("talk_id").asLong();
        this.comment = node.get("comment").asText();
        this.commentReplacedTalkUrk = node.get("comment_replaced_talk_url").asText();
        this.refName = node.get("ref_name").asText();
        this.resId = node.get("res_id").asInt();
        this.refId = node.get("ref_id").asInt();

        if (node.has("type") && "gazo".equals(node.get("type").asText())) {
            this.type = TYPE.GAZO;
        } else {
            this.type = TYPE.TEXT;
        }

        // An empty profile object (size 0) counts as missing. The listener lets later cache
        // updates for this profile replace this.profile.
        if (node.has("profile") && node.get("profile").size() > 0) {
            this.profile = new ProfileApiResult(node.get("profile"));
            ProfileApiResult.cache.addListener(profile, profileCacheListener);
        } else {
            this.isApiResultCacheable = false;
        }

        // Same rule as profile: an empty picture object counts as missing, and the listener keeps
        // this.picture in step with its cache.
        if (node.has("picture") && node.get("picture").size() > 0) {
            this.picture = new PictureDetailResult(node.get("picture"));
            PictureDetailResult.cache.addListener(picture, pictureCacheListener);
        } else {
            this.isApiResultCacheable = false;
        }

        if (node.has("flags")) {
            this.flags = new Flags(node.get("flags"));
            // A flags object that is present but incomplete still makes the whole result
            // non-cacheable.
            if (!this.flags.isApiResultCacheable) this.isApiResultCacheable = false;
        } else {
            this.isApiResultCacheable = false;
        }

        // A created_at holding JSON null leaves createdAt null but still counts as present; only
        // an absent key clears cacheability. The same holds for updated_at below.
        if (node.has("created_at")) {
            if (node.get("created_at").isNull()) {
                this.createdAt = null;
            } else {
                this.createdAt = node.get("created_at").asText();
            }
        } else {
            this.isApiResultCacheable = false;
        }
        if (node.has("updated_at")) {
            if (node.get("updated_at").isNull()) {
                this.updatedAt = null;
            } else {
                this.updatedAt = node.get("updated_at").asText();
            }
        } else {
            this.isApiResultCacheable = false;
        }

        // Taken after every field is parsed, just before the object is cached.
        apiResultTimeMillis = System.currentTimeMillis();

        // Runs last, so the cache only ever receives a fully parsed object; it runs even when
        // isApiResultCacheable is false.
        cache.set(this);
    }

    /**
     * A non-static inner class, so each listener writes into the TalkCommentResult that created
     * it.
     */
    public class ProfileApiResultApiResultCacheListener implements ApiResultCache.ApiResultCacheListener<ProfileApiResult> {
        private ProfileApiResultApiResultCacheListener() {}

        @Override
        public void onUpdateApiResultCache(ProfileApiResult apiResult) {
            TalkCommentResult.this.profile = apiResult;
        }
    }

    public class PictureDetailResultApiResultCacheListener implements ApiResultCache.ApiResultCacheListener<PictureDetailResult> {
        private PictureDetailResultApiResultCacheListener() {}

        @Override
        public void onUpdateApiResultCache(PictureDetailResult apiResult) {
            TalkCommentResult.this.picture = apiResult;
        }
    }

    /**
     * Throws while picture is null, which happens when the JSON had no non-empty picture object.
     */
    public PictureDetailResult getPicture() throws ApiResultReducedException {
        if (picture == null) throw new ApiResultReducedException();
        return picture;
    }

    public Flags getFlags() throws ApiResultReducedException {
        if (flags == null) throw new ApiResultReducedException();
        return flags;
    }

    /**
     * Returns the 32-bit cache key widened to long, so the id is a string hash rather than talkId.
     */
    @Override
    public long getDataId() {
        return getApiResultCacheKey();
    }

    /**
     * Example: talkId 5 with resId 2 hashes the text "5_2". Different pairs can still share a
     * hash, because String.hashCode is only 32 bits.
     */
    @Override
    public int getApiResultCacheKey() {
        // Joins the decimal ids with a separator before hashing, so talkId 12 with resId 3 and
        // talkId 1 with resId 23 give different texts.
        return (String.valueOf(getTalkId()) + "_" + String.valueOf(getResId())).hashCode();
    }


    /**
     * Covers the content fields through hashCode, unlike getApiResultCacheKey, which covers only
     * the two ids.
     */
    @Override
    public int getApiResultCacheKeyHashCode() {
        return hashCode();
    }

    /**
     * equals calls this on the other object, so a subclass that overrides it can decline equality
     * with this class.
     */
    public boolean canEqual(Object o) {
        return o instanceof TalkCommentResult;
    }

    // profile, profileCacheListener, pictureCacheListener, apiResultTimeMillis and isApiResultCacheable are not compared
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TalkCommentResult)) return false;
        TalkCommentResult other = (TalkCommentResult) o;
        if (!other.canEqual(this)) return false;
        if (this.talkId != other.talkId) return false;
        if (this.resId != other.resId) return false;
        if (this.refId != other.refId) return false;
        if (this.comment == null ? other.comment != null : !this.comment.equals(other.comment)) return false;
        if (this.commentReplacedTalkUrk == null ? other.commentReplacedTalkUrk != null
                : !this.commentReplacedTalkUrk.equals(other.commentReplacedTalkUrk)) return false;
        if (this.refName == null ? other.refName != null : !this.refName.equals(other.refName)) return false;
        if (this.type == null ? other.type != null : !this.type.equals(other.type)) return false;
        if (this.picture == null ? other.picture != null : !this.picture.equals(other.picture)) return false;
        if (this.flags == null ? other.flags != null : !this.flags.equals(other.flags)) return false;
        if (this.createdAt == null ? other.createdAt != null : !this.createdAt.equals(other.createdAt)) return false;
        if (this.updatedAt == null ? other.updatedAt != null : !this.updatedAt.equals(other.updatedAt)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals compares, so equal objects get equal hashes; 43
        // stands in for each null field.
        final int PRIME = 59;
        int result = 1;
        // Folds a long into an int by XOR-ing its high and low halves. For example, talkId 1 gives
        // 0 ^ 1 = 1.
        result = result * PRIME + (int) (this.talkId >>> 32 ^ this.talkId);
        result = result * PRIME + this.resId;
        result = result * PRIME + this.refId;
        result = result * PRIME + (this.comment == null ? 43 : this.comment.hashCode());
        result = result * PRIME + (this.commentReplacedTalkUrk == null ? 43 : this.commentReplacedTalkUrk.hashCode());
        result = result * PRIME + (this.refName == null ? 43 : this.refName.hashCode());
        result = result * PRIME + (this.type == null ? 43 : this.type.hashCode());
        result = result * PRIME + (this.picture == null ? 43 : this.picture.hashCode());
        result = result * PRIME + (this.flags == null ? 43 : this.flags.hashCode());
        result = result * PRIME + (this.createdAt == null ? 43 : this.createdAt.hashCode());
        result = result * PRIME + (this.updatedAt == null ? 43 : this.updatedAt.hashCode());
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly. type is written as its enum name
     * and read back with valueOf.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.talkId);
        dest.writeString(this.comment);
        dest.writeString(this.commentReplacedTalkUrk);
        dest.writeString(this.refName);
        dest.writeInt(this.resId);
        dest.writeInt(this.refId);
        dest.writeString(this.type.name());
        // profile, picture and flags may be null; writeParcelable accepts null, and readParcelable
        // returns null for it.
        dest.writeParcelable(this.profile, flags);
        dest.writeParcelable(this.picture, flags);
        dest.writeParcelable(this.flags, flags);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeLong(this.apiResultTimeMillis);
        dest.writeInt(this.isApiResultCacheable ? 1 : 0);
    }

    /**
     * Neither parse nor cache.set runs here, so a restored instance is not added to this class's
     * cache. Listeners are not parcelled, so they are registered again after profile and picture
     * pass through their caches' getNewerNoCheck.
     */
    public TalkCommentResult(Parcel in) {
        this.talkId = in.readLong();
        this.comment = in.readString();
        this.commentReplacedTalkUrk = in.readString();
        this.refName = in.readString();
        this.resId = in.readInt();
        this.refId = in.readInt();
        // valueOf throws IllegalArgumentException for a name that TYPE does not contain.
        this.type = TYPE.valueOf(in.readString());
        this.profile = ProfileApiResult.cache.getNewerNoCheck(in.<ProfileApiResult>readParcelable(ProfileApiResult.class.getClassLoader()));
        ProfileApiResult.cache.addListener(profile, profileCacheListener);
        this.picture = PictureDetailResult.cache.getNewerNoCheck(in.<PictureDetailResult>readParcelable(PictureDetailResult.class.getClassLoader()));
        PictureDetailResult.cache.addListener(picture, pictureCacheListener);
        this.flags = in.readParcelable(Flags.class.getClassLoader());
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.apiResultTimeMillis = in.readLong();
        this.isApiResultCacheable = in.readInt() == 1;
    }

    public static final Parcelable.Creator<TalkCommentResult> CREATOR = new CreatorTalkCommentResult();

    public static class CreatorTalkCommentResult implements Parcelable.Creator<TalkCommentResult> {
        private CreatorTalkCommentResult() {}

        @Override
        public TalkCommentResult createFromParcel(Parcel source) {
            return new TalkCommentResult(source);
        }

        @Override
        public TalkCommentResult[] newArray(int size) {
            return new TalkCommentResult[size];
        }
    }
}
