/*
 * Holds one talk's detail as read from a JSON API response, keeps it in step with a single static
 * cache shared by all instances, and lets it move between Android components as a Parcelable. Each
 * object is filled in one of three ways: parsed from a JsonNode, copied from another instance, or
 * read back from a Parcel in exactly the order writeToParcel writes. Every constructor registers
 * the object's priority listener with the static cache, and a second listener on
 * ProfileApiResult.cache replaces the owner profile when that cache calls it back. Most fields the
 * response leaves out stay null, clear isApiResultCacheable and make their getters throw
 * ApiResultReducedException. Scores and Flags apply the same scheme to their nested JSON objects.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.json.PrcmOnlineThumbnail;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;

/**
 * トークの詳細結果を保持します。
 *
 */
public class TalkDetailResult implements Parcelable, HasIdDataResultInterface, ApiResultCache.ApiResultCacheable {

    /**
     * Names the only two fields that parse reads without a has() check, so a request limited to a
     * subset of fields must still ask for id and title or parse gets a missing node.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {
        limiter.addAll("id");
        limiter.addAll("title");
    }

    /**
     * Field initializers, including both listeners, run before this body, so parse can already
     * register profileCacheListener; parse hands this object to the cache before its own
     * updateListener is added on the next line.
     */
    public TalkDetailResult(JsonNode node) throws ApiIllegalMessageFormatException {
        parse(node);
        cache.addListener(this, updateListener);
    }

    /**
     * {@link Parcelable}用：コンストラクタ。
     * @param in 復元するParcel
     */
    public TalkDetailResult(Parcel in) {
        // Reads fields in exactly the order writeToParcel wrote them, and reordering either side
        // shifts every later value. Each list is preceded by its size and readStringList runs only
        // for a positive size, so a list that was null or empty when written comes back as an
        // empty list rather than null.
        talkId = in.readLong();
        title = in.readString();
        caption = in.readString();
        captionReplacedTalkUrl = in.readString();
        int size = in.readInt();
        categories = new ArrayList<>(size);
        if (size > 0) {
            in.readStringList(categories);
        }
        size = in.readInt();
        tags = new ArrayList<>(size);
        if (size > 0) {
            in.readStringList(tags);
        }
        // The thumbnail travels as a Serializable, while Scores and Flags use their own
        // CREATOR-based format, which is why their class loaders are passed.
        image = (PrcmOnlineThumbnail) in.readSerializable();
        scores = in.readParcelable(Scores.class.getClassLoader());
        flags = in.readParcelable(Flags.class.getClassLoader());
        // The restored profile is passed through ProfileApiResult.cache.getNewerNoCheck, and
        // whatever that returns becomes the owner profile; the listener is then registered so
        // later updates in that cache reach this instance.
        profile = ProfileApiResult.cache.getNewerNoCheck((ProfileApiResult) in.readParcelable(ProfileApiResult.class.getClassLoader()));
        ProfileApiResult.cache.addListener(profile, profileCacheListener);
        createdAt = in.readString();
        updatedAt = in.readString();
        lastCommentedAt = in.readString();
        apiResultTimeMillis = in.readLong();
        // Stored as int 1 or 0, matching the last write in writeToParcel.
        isApiResultCacheable = in.readInt() == 1;

        cache.addListener(this, updateListener);
    }

    private long talkId;
    /**
     * Created with this instance as its enclosing object, so updates it receives are copied into
     * this TalkDetailResult.
     */
    private ApiResultCache.ApiResultCachePriorityListener<TalkDetailResult> updateListener = new TalkDetailResultApiResultCachePriorityListener();
    @Override
    public int getApiResultCacheKey() {
        return String.valueOf(getTalkId()).hashCode();
    }
    @Override
    public int getApiResultCacheKeyHashCode() {
        return hashCode();
    }
    /**
     * {@inheritDoc}
     *
     */
    @Override
    public long getDataId() {
        return talkId;
    }

    /**
     * Each of these stays null when the response omitted it; most getters below treat null as "not
     * included" and throw, while getTitle, getProfile and the timestamp getters return it as is.
     */
    private String title = null;
    private String caption = null;
    private String captionReplacedTalkUrl = null;
    private ArrayList<String> categories = null;
    private ArrayList<String> tags = null;
    private PrcmOnlineThumbnail image = null;
    private Scores scores = null;
    private Flags flags = null;
    /** オーナーのプロフィール。 */
    @Nullable
    private ProfileApiResult profile = null;
    /**
     * Inner, non-static listener: when ProfileApiResult.cache calls it, it overwrites this
     * object's profile field.
     */
    private ApiResultCache.ApiResultCacheListener<ProfileApiResult> profileCacheListener = new ProfileApiResultApiResultCacheListener();
    private String createdAt = null;
    private String updatedAt = null;
    private String lastCommentedAt = null;

    /**
     * Set to System.currentTimeMillis() in parse and carried through copy and Parcel, so it
     * records when the data came from the API, not when this object was built.
     */
    private long apiResultTimeMillis;
    /**
     * Starts true in parse and is cleared by each missing field that parse checks; copies and
     * parcels keep the value they had.
     */
    private boolean isApiResultCacheable;

    /** コピーコンストラクタ。 */
    public TalkDetailResult(TalkDetailResult data) {
        // Registers the listener only after copy has filled every field, as the other constructors
        // do after parse or reading.
        copy(data);
        cache.addListener(this, updateListener);
    }

    /**
     * Shared by the copy constructor and the priority listener, which uses it to overwrite this
     * instance in place. Lists get new ArrayLists and image is rebuilt from its url, width and
     * height, so later changes to the source's lists do not show here; scores and flags are shared
     * by reference with the source.
     */
    private void copy(TalkDetailResult data) {
        this.talkId = data.talkId;
        this.title = data.title;
        this.caption = data.caption;
        this.captionReplacedTalkUrl = data.captionReplacedTalkUrl;
        if (data.categories != null) {
            this.categories = new ArrayList<String>(data.categories.size());
            this.categories.addAll(data.categories);
        }
        if (data.tags != null) {
            this.tags = new ArrayList<String>(data.tags.size());
            this.tags.addAll(data.tags);
        }
        this.image = data.image == null ? null
                : new PrcmOnlineThumbnail(data.image.getUrl(), data.image.getWidth(), data.image.getHeight());
        this.scores = data.scores;
        this.flags = data.flags;
        // The profile is replaced only when data carries one and the cache reports this object's
        // current profile as outdated; the old listener is removed first so it is not registered
        // twice.
        if (data.profile != null){
            final ApiResultCache<ProfileApiResult> cache = ProfileApiResult.cache;
            if (cache.isOutDated(profile)) {
                // 最新のデータが見つかった時だけ置き換える。
                cache.removeListener(profileCacheListener);
                profile = cache.getNewerNoCheck(data.profile);
                cache.addListener(this.profile, profileCacheListener);
            }
        }
        // Each new String is equal in content but a separate object; null stays null.
        this.createdAt = data.createdAt == null ? null : new String(data.createdAt);
        this.updatedAt = data.updatedAt == null ? null : new String(data.updatedAt);
        this.lastCommentedAt = data.lastCommentedAt == null ? null : new String(data.lastCommentedAt);
        this.apiResultTimeMillis = data.apiResultTimeMillis;
        this.isApiResultCacheable = data.isApiResultCacheable;
    }

    private void parse(JsonNode node) throws ApiIllegalMessageFormatException {
        // Stamps the fetch time before reading anything; the cacheable flag starts true and each
        // missing field below turns it off.
        apiResultTimeMillis = System.currentTimeMillis();
        isApiResultCacheable = true;
        // Read without has(), so both must be present (see addRequiredApiFieldParameters).
        talkId = node.get("id").asLong();
        title = node.get("title").asText();
        // Three cases: key absent leaves caption null and makes the result uncacheable; JSON null
        // gives "", so getCaption returns an empty string; any other value is taken as text.
        if (node.has("description")) {
            if (node.get("description").isNull()) {
                caption = "";
            } else {
                caption = node.get("description").asText();
            }
        } else {
            isApiResultCacheable = false;
        }
        if (node.has("description_replaced_talk_url")) {
            if (node.get("description_replaced_talk_url").isNull()) {
                captionReplacedTalkUrl = "";
            } else {
                captionReplacedTalkUrl = node.get("description_replaced_talk_url").asText();
            }
        } else {
            isApiResultCacheable = false;
        }
        // Only the xxhdpi variant of image_url is used, and unlike the other optional fields, a
        // missing image_url does not clear isApiResultCacheable.
        if (node.has("image_url")) {
            image = new PrcmOnlineThumbnail(node.get("image_url").get("xxhdpi").asText());
        }
        // Elements are read by index and converted with asText, so an empty JSON array yields an
        // empty list, which getCategories returns without throwing.
        if (node.has("categories")) {
            categories = new ArrayList<String>();
            final JsonNode categoriesNode = node.get("categories");
            for (int i = 0; i < categoriesNode.size(); i++) {
                categories.add(categoriesNode.get(i).asText());
            }
        } else {
            isApiResultCacheable = false;
        }
        if (node.has("tags")) {
            tags = new ArrayList<String>();
            final JsonNode tagsNode = node.get("tags");
            for (int i = 0; i < tagsNode.size(); i++) {
                tags.add(tagsNode.get(i).asText());
            }
        } else {
            isApiResultCacheable = false;
        }
        // The nested object reports its own completeness; for example, scores {"member":3} without
        // comment leaves Scores uncacheable, and that makes this whole result uncacheable too.
        if (node.has("scores")) {
            scores = new Scores(node.get("scores"));
            if (!scores.isApiResultCacheable) {
                isApiResultCacheable = false;
            }
        } else {
            isApiResultCacheable = false;
        }
        if (node.has("flags")) {
            flags = new Flags(node.get("flags"));
            if (!flags.isApiResultCacheable) {
                isApiResultCacheable = false;
            }
        } else {
            isApiResultCacheable = false;
        }
        // An owner_profile that is present but empty (size 0) is treated like an absent one:
        // profile stays null and the result is uncacheable.
        if (node.has("owner_profile") && node.get("owner_profile").size() > 0) {
            profile = new ProfileApiResult(node.get("owner_profile"));
            ProfileApiResult.cache.addListener(this.profile, profileCacheListener);
        } else {
            isApiResultCacheable = false;
        }
        // Unlike caption, a JSON null timestamp stays null, so the getter returns null both for
        // JSON null and for an absent key; only the absent key clears the flag.
        if (node.has("created_at")) {
            if (node.get("created_at").isNull()) {
                createdAt = null;
            } else {
                createdAt = node.get("created_at").asText();
            }
        } else {
            isApiResultCacheable = false;
        }
        if (node.has("updated_at")) {
            if (node.get("updated_at").isNull()) {
                updatedAt = null;
            } else {
                updatedAt = node.get("updated_at").asText();
            }
        } else {
            isApiResultCacheable = false;
        }
        if (node.has("last_commented_at")) {
            if (node.get("last_commented_at").isNull()) {
                lastCommentedAt = null;
            } else {
                lastCommentedAt = node.get("last_commented_at").asText();
            }
        } else {
            isApiResultCacheable = false;
        }

        // Runs last, so the cache receives this object with every field already parsed.
        cache.set(this);
    }
    /**
     * For example, talkId 42 passes "/talk/42" to PrcmUrl.getUrl, and getWebUrlDetail passes
     * "/talk/42/about".
     */
    public String getWebUrl() {
        return PrcmUrl.getUrl("/talk/" + talkId);
    }
    public String getWebUrlDetail() {
        return PrcmUrl.getUrl("/talk/" + talkId + "/about");
    }

    /**
     * タイトルを取得します。
     * @return タイトル。
     */
    public String getTitle() {
        return title;
    }

    /**
     * キャプションを取得します。
     *
     * @throws ApiResultReducedException 含まれていない場合にスローします。
     */
    public String getCaption() throws ApiResultReducedException {
        // A null here means the response had no description key; parse turned a JSON null into "",
        // so an empty caption does not throw.
        if (caption == null) {
            throw new ApiResultReducedException();
        }
        return caption;
    }

    /**
     * トークのURLを置き換えたキャプションを取得します。
     *
     * @throws ApiResultReducedException 含まれていない場合にスローします。
     */
    public String getCaptionReplacedTalkUrl() throws ApiResultReducedException {
        if (captionReplacedTalkUrl == null) {
            throw new ApiResultReducedException();
        }
        return captionReplacedTalkUrl;
    }

    /**
     * カテゴリの配列を取得します。
     *
     * @throws ApiResultReducedException 含まれていない場合にスローします。
     */
    public ArrayList<String> getCategories() throws ApiResultReducedException {
        if (categories == null) {
            throw new ApiResultReducedException();
        }
        // Returns the internal list itself, so a caller's changes alter this object and its equals
        // and hashCode.
        return categories;
    }

    /**
     * タグの文字列リストを取得します。
     *
     * @throws ApiResultReducedException 含まれていない場合にスローします。
     */
    public String[] getTags() throws ApiResultReducedException {
        if (tags == null) {
            throw new ApiResultReducedException();
        }
        // Builds a new array on every call, so changes to the returned array do not reach this
        // object.
        return tags.toArray(new String[tags.size()]);
    }

    /**
     * サムネイルリンクを取得します。
     *
     * @throws ApiResultReducedException 含まれていない場合にスローします。
     */
    public PrcmOnlineThumbnail getImageThumbnail() throws ApiResultReducedException {
        // image stays null when image_url was absent, even if the result is otherwise marked
        // cacheable.
        if (image == null) {
            throw new ApiResultReducedException();
        }
        return image;
    }

    /**
     * トークIDを取得します。
     * @return トークID。
     */
    public long getTalkId() {
        return talkId;
    }

    /**
     * スコアを取得します。
     *
     * @throws ApiResultReducedException 含まれていない場合にスローします。
     */
    public Scores getScores() throws ApiResultReducedException {
        if (scores == null) {
            throw new ApiResultReducedException();
        }
        return scores;
    }

    /**
     * フラグを取得します。
     *
     * @throws ApiResultReducedException 含まれていない場合にスローします。
     */
    public Flags getFlags() throws ApiResultReducedException {
        if (flags == null) {
            throw new ApiResultReducedException();
        }
        return flags;
    }

    /**
     * プロファイル情報。
     */
    @Nullable
    public ProfileApiResult getProfile(){
        // Null when owner_profile was absent or empty; the profile listener replaces it whenever
        // ProfileApiResult.cache calls back.
        return profile;
    }

    /**
     * トーク作成日時を取得します。
     * @return トーク作成日時。
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * 最終更新日時を取得します。
     * @return 最終更新日時。
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * 最終コメント日時を取得します。
     * @return 最終コメント日時。
     */
    public String getLastCommentedAt() {
        return lastCommentedAt;
    }

    /**
     * 取得日時を取得します。
     * @return 取得日時。
     */
    @Override
    public long getApiResultTimeMillis() {
        return apiResultTimeMillis;
    }

    /**
     * キャッシュが可能な結果か否かを判定します。
     * @return キャッシュが可能な場合は{@code true}。
     */
    @Override
    public boolean isApiResultCacheable() {
        return isApiResultCacheable;
    }

    /**
     * Used by equals below, which asks the other object whether it accepts this one, so a subclass
     * overriding canEqual can refuse equality with a plain TalkDetailResult.
     */
    public boolean canEqual(Object o) {
        return o instanceof TalkDetailResult;
    }

    /**
     * Compares each data field with null-safe checks but leaves out profile, apiResultTimeMillis
     * and isApiResultCacheable, so results with the same content compare equal even if fetched at
     * different times or holding different profile objects.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TalkDetailResult)) {
            return false;
        }
        TalkDetailResult other = (TalkDetailResult) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (talkId != other.talkId) {
            return false;
        }
        if (title == null ? other.title != null : !title.equals(other.title)) {
            return false;
        }
        if (caption == null ? other.caption != null : !caption.equals(other.caption)) {
            return false;
        }
        if (captionReplacedTalkUrl == null ? other.captionReplacedTalkUrl != null
                : !captionReplacedTalkUrl.equals(other.captionReplacedTalkUrl)) {
            return false;
        }
        if (categories == null ? other.categories != null : !categories.equals(other.categories)) {
            return false;
        }
        if (tags == null ? other.tags != null : !tags.equals(other.tags)) {
            return false;
        }
        PrcmThumbnail thisImage = this.image;
        if (thisImage == null ? other.image != null : !thisImage.equals(other.image)) {
            return false;
        }
        if (scores == null ? other.scores != null : !scores.equals(other.scores)) {
            return false;
        }
        if (flags == null ? other.flags != null : !flags.equals(other.flags)) {
            return false;
        }
        if (createdAt == null ? other.createdAt != null : !createdAt.equals(other.createdAt)) {
            return false;
        }
        if (updatedAt == null ? other.updatedAt != null : !updatedAt.equals(other.updatedAt)) {
            return false;
        }
        if (lastCommentedAt == null ? other.lastCommentedAt != null : !lastCommentedAt.equals(other.lastCommentedAt)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Folds the 64-bit id into 32 bits: >>> binds tighter than ^, so this is (talkId >>> 32) ^
        // talkId; for example, talkId 5 gives 0 ^ 5 = 5 and result becomes 1 * 59 + 5 = 64. Null
        // fields add 43, and the fields match those in equals.
        result = result * 59 + (int) (talkId >>> 32 ^ talkId);
        result = result * 59 + (title == null ? 43 : title.hashCode());
        result = result * 59 + (caption == null ? 43 : caption.hashCode());
        result = result * 59 + (captionReplacedTalkUrl == null ? 43 : captionReplacedTalkUrl.hashCode());
        result = result * 59 + (categories == null ? 43 : categories.hashCode());
        result = result * 59 + (tags == null ? 43 : tags.hashCode());
        PrcmThumbnail thisImage = this.image;
        result = result * 59 + (thisImage == null ? 43 : thisImage.hashCode());
        result = result * 59 + (scores == null ? 43 : scores.hashCode());
        result = result * 59 + (flags == null ? 43 : flags.hashCode());
        result = result * 59 + (createdAt == null ? 43 : createdAt.hashCode());
        result = result * 59 + (updatedAt == null ? 43 : updatedAt.hashCode());
        result = result * 59 + (lastCommentedAt == null ? 43 : lastCommentedAt.hashCode());
        return result;
    }

    /**
     * トークのスコアを保持します。
     *
     */
    public static final class Scores implements Parcelable {
        /**
         * Boxed Integers, so null can mean "not in the response", distinct from a real count of 0.
         */
        private Integer member = null;
        private Integer comment = null;
        private boolean isApiResultCacheable;
        /**
         * Starts cacheable and drops the flag for each missing key; for example, {"member": 3}
         * sets member to 3, leaves comment null and makes the object uncacheable.
         */
        public Scores(JsonNode node) {
            isApiResultCacheable = true;
            if (node.has("member")) {
                member = node.get("member").asInt();
            } else {
                isApiResultCacheable = false;
            }
            if (node.has("comment")) {
                comment = node.get("comment").asInt();
            } else {
                isApiResultCacheable = false;
            }
        }

        /** コピーコンストラクタ。 */
        public Scores(Scores data) {
            this.member = data.member;
            this.comment = data.comment;
            this.isApiResultCacheable = data.isApiResultCacheable;
        }

        /** メンバー数を取得します。
         *
         * @return メンバー数。
         */
        public int getMember() throws ApiResultReducedException {
            if (member == null) {
                throw new ApiResultReducedException();
            }
            return member;
        }

        public int getComment() throws ApiResultReducedException {
            if (comment == null) {
                throw new ApiResultReducedException();
            }
            return comment;
        }

        public boolean isApiResultCacheable() {
            return isApiResultCacheable;
        }

        /**
         * isApiResultCacheable is neither compared nor hashed, so only the two counts decide
         * equality.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Scores)) {
                return false;
            }
            Scores other = (Scores) o;
            if (member == null ? other.member != null : !member.equals(other.member)) {
                return false;
            }
            if (comment == null ? other.comment != null : !comment.equals(other.comment)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = result * 59 + (member == null ? 43 : member.hashCode());
            result = result * 59 + (comment == null ? 43 : comment.hashCode());
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each count is written as a presence int then a value int, with 0 as the value when
            // absent; for example, member 7 and no comment writes 1, 7, 0, 0. isApiResultCacheable
            // is not part of this format.
            dest.writeInt(member == null ? 0 : 1);
            dest.writeInt(member == null ? 0 : member);

            dest.writeInt(comment == null ? 0 : 1);
            dest.writeInt(comment == null ? 0 : comment);
        }

        /**
         * Always consumes two ints per count, discarding the placeholder value when the presence
         * int is 0, so reading stays aligned with the four ints writeToParcel wrote.
         */
        public Scores(Parcel in) {
            if (in.readInt() != 0) {
                member = in.readInt();
            } else {
                member = null;
                in.readInt();
            }
            if (in.readInt() != 0) {
                comment = in.readInt();
            } else {
                comment = null;
                in.readInt();
            }
        }

        /**
         * Android's Parcelable mechanism reads this static field to rebuild Scores, including in
         * TalkDetailResult's readParcelable call.
         */
        public static final Parcelable.Creator<Scores> CREATOR = new CreatorScores();

        /**
         * {@link Scores}について、
         * Parcelableインタフェースを使って生成（復元）する為に用いられるCreatorクラス.
         */
        public static class CreatorScores implements Parcelable.Creator<Scores> {
            /**
             * Private, so only the CREATOR field creates an instance.
             */
            private CreatorScores() {}

            public Scores createFromParcel(Parcel in) {
                return new Scores(in);
            }

            @Override
            public Scores[] newArray(int size) {
                return new Scores[size];
            }
        }
    }

    /**
     * トークのラベルフラグを保持します。
     *
     */
    public static final class Flags implements Parcelable {
        /**
         * Same scheme as Scores: each of the seven keys is read with asBoolean when present, and a
         * missing key leaves its Boolean null and makes the Flags uncacheable.
         */
        public Flags(JsonNode node) {
            isApiResultCacheable = true;
            if (node.has("is_reported")) {
                isReported = node.get("is_reported").asBoolean();
            } else {
                isApiResultCacheable = false;
            }
            if (node.has("is_private")) {
                isPrivate = node.get("is_private").asBoolean();
            } else {
                isApiResultCacheable = false;

            }
            if (node.has("is_owner")) {
                isOwner = node.get("is_owner").asBoolean();
            } else {
                isApiResultCacheable = false;
            }
            if (node.has("is_member")) {
                isMember = node.get("is_member").asBoolean();
            } else {
                isApiResultCacheable = false;
            }
            if (node.has("is_requested_membership")) {
                isRequestedMembership = node.get("is_requested_membership").asBoolean();
            } else {
                isApiResultCacheable = false;
            }
            if (node.has("is_blocked")) {
                isBlocked = node.get("is_blocked").asBoolean();
            } else {
                isApiResultCacheable = false;
            }
            if (node.has("has_authority")) {
                hasAuthority = node.get("has_authority").asBoolean();
            } else {
                isApiResultCacheable = false;
            }
        }

        /** コピーコンストラクタ。 */
        public Flags(Flags data) {
            this.isReported = data.isReported;
            this.isPrivate= data.isPrivate;
            this.isOwner = data.isOwner;
            this.isMember = data.isMember;
            this.isRequestedMembership = data.isRequestedMembership;
            this.isBlocked = data.isBlocked;
            this.hasAuthority = data.hasAuthority;
            this.isApiResultCacheable = data.isApiResultCacheable;
        }

        /**
         * Boxed Booleans give three states: true, false, and null for "not sent", which each
         * getter turns into ApiResultReducedException.
         */
        private Boolean isReported = null;
        private Boolean isPrivate = null;
        private Boolean isOwner = null;
        private Boolean isMember = null;
        private Boolean isRequestedMembership = null;
        private Boolean isBlocked = null;
        private Boolean hasAuthority = null;
        private boolean isApiResultCacheable;


        public boolean isReported() throws ApiResultReducedException {
            if (isReported == null) {
                throw new ApiResultReducedException();
            }
            return isReported;
        }

        public boolean isPrivate() throws ApiResultReducedException {
            if (isPrivate == null) {
                throw new ApiResultReducedException();
            }
            return isPrivate;
        }

        public boolean isOwner() throws ApiResultReducedException {
            if (isOwner == null) {
                throw new ApiResultReducedException();
            }
            return isOwner;
        }

        public boolean isMember() throws ApiResultReducedException {
            if (isMember == null) {
                throw new ApiResultReducedException();
            }
            return isMember;
        }

        public boolean isRequestedMembership() throws ApiResultReducedException {
            if (isRequestedMembership == null) {
                throw new ApiResultReducedException();
            }
            return isRequestedMembership;
        }

        public boolean isBlocked() throws ApiResultReducedException {
            if (isBlocked == null) {
                throw new ApiResultReducedException();
            }
            return isBlocked;
        }

        public boolean hasAuthority() throws ApiResultReducedException {
            if (hasAuthority == null) {
                throw new ApiResultReducedException();
            }
            return hasAuthority;
        }

        public boolean isApiResultCacheable() {
            return isApiResultCacheable;
        }

        /**
         * Compares the seven flags only; isApiResultCacheable is excluded, as in Scores.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Flags)) {
                return false;
            }
            Flags other = (Flags) o;
            if (isReported == null ? other.isReported != null : !isReported.equals(other.isReported)) {
                return false;
            }
            if (isPrivate == null ? other.isPrivate != null : !isPrivate.equals(other.isPrivate)) {
                return false;
            }
            if (isOwner == null ? other.isOwner != null : !isOwner.equals(other.isOwner)) {
                return false;
            }
            if (isMember == null ? other.isMember != null : !isMember.equals(other.isMember)) {
                return false;
            }
            if (isRequestedMembership == null ? other.isRequestedMembership != null
                    : !isRequestedMembership.equals(other.isRequestedMembership)) {
                return false;
            }
            if (isBlocked == null ? other.isBlocked != null : !isBlocked.equals(other.isBlocked)) {
                return false;
            }
            if (hasAuthority == null ? other.hasAuthority != null : !hasAuthority.equals(other.hasAuthority)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = result * 59 + (isReported == null ? 43 : isReported.hashCode());
            result = result * 59 + (isPrivate == null ? 43 : isPrivate.hashCode());
            result = result * 59 + (isOwner == null ? 43 : isOwner.hashCode());
            result = result * 59 + (isMember == null ? 43 : isMember.hashCode());
            result = result * 59 + (isRequestedMembership == null ? 43 : isRequestedMembership.hashCode());
            result = result * 59 + (isBlocked == null ? 43 : isBlocked.hashCode());
            result = result * 59 + (hasAuthority == null ? 43 : hasAuthority.hashCode());
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each flag becomes one int: -1 for null, 1 for true, 0 for false; one more int for
            // isApiResultCacheable follows, giving eight ints in all.
            dest.writeInt(isReported == null ? -1 : isReported ? 1 : 0);
            dest.writeInt(isPrivate == null ? -1 : isPrivate ? 1 : 0);
            dest.writeInt(isOwner == null ? -1 : isOwner ? 1 : 0);
            dest.writeInt(isMember == null ? -1 : isMember ? 1 : 0);
            dest.writeInt(isRequestedMembership == null ? -1 : isRequestedMembership ? 1 : 0);
            dest.writeInt(isBlocked == null ? -1 : isBlocked ? 1 : 0);
            dest.writeInt(hasAuthority == null ? -1 : hasAuthority ? 1 : 0);
            dest.writeInt(isApiResultCacheable ? 1 : 0);
        }

        public Flags(Parcel in) {
            int i;
            i = in.readInt();
            // Decodes the three states: -1 gives null, 1 gives true, and any other value gives
            // false.
            isReported = i == -1 ? null : i == 1;
            i = in.readInt();
            isPrivate = i == -1 ? null : i == 1;
            i = in.readInt();
            isOwner = i == -1 ? null : i == 1;
            i = in.readInt();
            isMember = i == -1 ? null : i == 1;
            i = in.readInt();
            isRequestedMembership = i == -1 ? null : i == 1;
            i = in.readInt();
            isBlocked = i == -1 ? null : i == 1;
            i = in.readInt();
            hasAuthority = i == -1 ? null : i == 1;
            isApiResultCacheable = in.readInt() == 1;
        }

        public static final Parcelable.Creator<Flags> CREATOR = new CreatorFlags();

        /**
         * {@link Flags}について、
         * Parcelableインタフェースを使って生成（復元）する為に用いられるCreatorクラス.
         */
        public static class CreatorFlags implements Parcelable.Creator<Flags> {
            private CreatorFlags() {}

            public Flags createFromParcel(Parcel in) {
                return new Flags(in);
            }

            @Override
            public Flags[] newArray(int size) {
                return new Flags[size];
            }
        }
    }

    /**
     * Non-static, so onUpdateApiResultCache writes straight into the enclosing object's profile;
     * the private constructor keeps creation inside TalkDetailResult.
     */
    public class ProfileApiResultApiResultCacheListener implements ApiResultCache.ApiResultCacheListener<ProfileApiResult> {

        private ProfileApiResultApiResultCacheListener() {}

        @Override
        public void onUpdateApiResultCache(ProfileApiResult data) {
            profile = data;
        }

    }

    /**
     * One instance per TalkDetailResult, held in updateListener and registered by each
     * constructor.
     */
    public class TalkDetailResultApiResultCachePriorityListener implements ApiResultCache.ApiResultCachePriorityListener<TalkDetailResult>{

        private TalkDetailResultApiResultCachePriorityListener() {}

        @Override
        public int getPriority() {
            // A fixed priority handed to the static cache along with this listener; ApiResultCache
            // decides how it is used.
            return 10;
        }

        @Override
        public void onUpdateApiResultCache(TalkDetailResult data) {
            // When the cache reports this object as outdated, copy overwrites it in place with the
            // received data, so existing references see the new values without being swapped out.
            if (cache.isOutDated(TalkDetailResult.this)) {
                // 更新日時が新しい場合のみ置き換える。
                copy(data);
            }
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(talkId);
        dest.writeString(title);
        dest.writeString(caption);
        dest.writeString(captionReplacedTalkUrl);
        // A null or empty list writes only a 0 size and no list, matching the reader's size > 0
        // check.
        if (categories == null || categories.size() == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(categories.size());
            dest.writeStringList(categories);
        }
        if (tags == null || tags.size() == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(tags.size());
            dest.writeStringList(tags);
        }
        dest.writeSerializable(image);
        // The parameter flags shadows the field, so the Flags object is written as this.flags
        // while plain flags carries the write flags.
        dest.writeParcelable(scores, flags);
        dest.writeParcelable(this.flags, flags);
        // Written as is; on reading it goes through ProfileApiResult.cache.getNewerNoCheck again.
        dest.writeParcelable(profile, flags);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeString(lastCommentedAt);
        dest.writeLong(apiResultTimeMillis);
        dest.writeInt(isApiResultCacheable ? 1 : 0);
    }

    /**
     * Looked up by Android's Parcelable mechanism to rebuild a TalkDetailResult through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<TalkDetailResult> CREATOR = new CreatorTalkDetailResult();

    /**
     * {@link TalkDetailResult}について、
     * Parcelableインタフェースを使って生成（復元）する為に用いられるCreatorクラス.
     */
    public static class CreatorTalkDetailResult implements Parcelable.Creator<TalkDetailResult> {
        private CreatorTalkDetailResult() {}

        public TalkDetailResult createFromParcel(Parcel in) {
            return new TalkDetailResult(in);
        }

        @Override
        public TalkDetailResult[] newArray(int size) {
            return new TalkDetailResult[size];
        }
    }

    /**
     * A single cache shared by every TalkDetailResult: parse stores each parsed result here, and
     * each instance registers its priority listener here.
     */
    public static final ApiResultCache<TalkDetailResult> cache = new ApiResultCache<>();
}
