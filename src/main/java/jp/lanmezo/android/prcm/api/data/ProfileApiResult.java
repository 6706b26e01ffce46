/*
 * Turns one profile API response into a value object that can be parcelled and cached. The
 * JsonNode constructor reads each key in turn. When an optional key is missing, it stores null, -1
 * or UNKNOWN and sets resultReduced, and the getters for those values throw
 * ApiResultReducedException. Gson parses the nested "scores" and "flags" objects into the Scores
 * and Flags classes. A finished instance is handed to the shared static cache, and
 * isApiResultCacheable accepts it only when nothing was omitted. writeToParcel and the Parcel
 * constructor must read and write the fields in exactly the same order, and the nested classes
 * follow the same rule.
 */
package jp.lanmezo.android.prcm.api.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.json.PrcmOnlineThumbnail;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;
import jp.lanmezo.android.prcm.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ProfileApiResult implements Parcelable, ApiResultCache.ApiResultCacheable, HasIdDataResultInterface {

    /**
     * Parcel factory; it calls the Parcel constructor at the end of the class.
     */
    public static final Creator<ProfileApiResult> CREATOR = new CreatorProfileApiResult();
    /**
     * One cache shared by every instance of this class. The methods below give it viewUserId as
     * the cache key and decide whether an instance may be stored.
     */
    public static final ApiResultCache<ProfileApiResult> cache = new ApiResultCache<ProfileApiResult>() {

        // 負の ID ではリスナーを登録しない
        @Override
        public synchronized void addListener(int moduleId, ApiResultCacheListener<ProfileApiResult> listener) {
            if (moduleId < 0) return;
            super.addListener(moduleId, listener);
        }

    };
    /**
     * Wall-clock time when the JSON was parsed. The Parcel constructor copies it instead of taking
     * a new time, so an unparcelled instance still reports when its data was fetched.
     */
    private final long apiResultTimeMillis;
    private final int viewUserId;
    private final String nickName;
    private final String twitterScreenName;
    private final String description;
    private final String descriptionReplacedTalkUrl;
    private final int age;
    private final Calendar birthday;
    private final SexType sex;
    private final PrcmThumbnail thumbnail;
    private final PrcmThumbnail background;
    private final Scores scores;
    private final Flags flags;
    /**
     * Set to true by the JSON constructor whenever an optional key is absent. It is part of equals
     * and hashCode, it goes through the parcel, and while true it stops isApiResultCacheable.
     */
    private boolean resultReduced = false;
    /**
     * Null means the key was absent, and an empty list means the server sent an empty array. The
     * parcel format keeps the two cases apart.
     */
    private ArrayList<String> recentUseTags = null;

    @SuppressWarnings("unchecked")
    public ProfileApiResult(JsonNode profileApiResultJsonNode) throws ApiIllegalMessageFormatException {
        final JsonNode jsonNode = profileApiResultJsonNode;
        // This Gson mapper is used only for the "scores" and "flags" subtrees. Its naming policy
        // maps JSON keys such as album_follower and is_anonymous onto the camel-case fields of
        // Scores and Flags.
        final GsonBuilder mapperBuilder = new GsonBuilder();
        mapperBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        final Gson mapper = mapperBuilder.create();

        this.apiResultTimeMillis = System.currentTimeMillis();
        this.viewUserId = jsonNode.get("view_user_id").asInt();
        // nick_name is read without a has() check. A JSON null becomes the empty string, and a
        // missing key does not set resultReduced.
        if(!jsonNode.get("nick_name").isNull()) this.nickName = jsonNode.get("nick_name").asText();
        else this.nickName = "";
        // A missing or null twitter_screen_name gives the empty string and does not count as
        // reduced, unlike the fields below it.
        if(jsonNode.has("twitter_screen_name")) {
            if(!jsonNode.get("twitter_screen_name").isNull()) this.twitterScreenName = jsonNode.get("twitter_screen_name").asText();
            else this.twitterScreenName = "";
        }
        else this.twitterScreenName = "";
        // A JSON null gives "" and counts as present. Only a missing key gives null, which makes
        // getDescription throw and sets resultReduced.
        if(jsonNode.has("description")) {
            if(!jsonNode.get("description").isNull()) this.description = jsonNode.get("description").asText();
            else this.description = "";
        }
        else {
            this.resultReduced = true;
            this.description = null;
        }
        if(jsonNode.has("description_replaced_talk_url")) {
            if(!jsonNode.get("description_replaced_talk_url").isNull()) this.descriptionReplacedTalkUrl = jsonNode.get("description_replaced_talk_url").asText();
            else this.descriptionReplacedTalkUrl = "";
        }
        else {
            this.resultReduced = true;
            this.descriptionReplacedTalkUrl = null;
        }
        // -1 marks a missing age. getAge returns it as it is and does not throw.
        if(jsonNode.has("age")) {
            this.age = jsonNode.get("age").asInt();
        }
        else {
            this.resultReduced = true;
            this.age = -1;
        }
        if(jsonNode.has("birthday")) {
            try {
                this.birthday = Calendar.getInstance();
                // The text must match yyyy-MM-dd or parsing fails with
                // ApiIllegalMessageFormatException. The resulting Calendar is midnight of that day
                // in the default time zone. writeToParcel formats with the same pattern, so the
                // value survives a round trip.
                this.birthday.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(jsonNode.get("birthday").asText()));
            } catch (ParseException e) {
                Log.printStackTrace(e);
                throw new ApiIllegalMessageFormatException(e);
            }
        }
        else {
            this.resultReduced = true;
            this.birthday = null;
        }
        if(jsonNode.has("sex")) {
            // Numeric codes map as 2 to MALE and 1 to FEMALE. Any other number, including 0, maps
            // to UNKNOWN. For example, "sex": 3 gives UNKNOWN with resultReduced unchanged, while
            // a missing key also gives UNKNOWN but sets resultReduced.
            switch (jsonNode.get("sex").asInt()) {
                case 2:
                    this.sex = SexType.MALE;
                    break;
                case 1:
                    this.sex = SexType.FEMALE;
                    break;
                default:
                    this.sex = SexType.UNKNOWN;
            }
        }
        else {
            this.resultReduced = true;
            this.sex = SexType.UNKNOWN;
        }
        if(jsonNode.has("profile_photo")) {
            // Only the xxhdpi URL of profile_photo is read, even though
            // addRequiredApiFieldParameters also requests xhdpi.
            final String photoUrl = jsonNode.get("profile_photo").get("xxhdpi").asText();
            this.thumbnail = new PrcmOnlineThumbnail(photoUrl);
        }
        else {
            this.resultReduced = true;
            this.thumbnail = null;
        }
        if(jsonNode.has("background")) {
            // Background uses the xxhdpi URL together with the fixed numbers 1080 and 660 that the
            // PrcmOnlineThumbnail constructor takes.
            this.background = new PrcmOnlineThumbnail(jsonNode.get("background").get("xxhdpi").asText(), 1080, 660);
        }
        else {
            this.resultReduced = true;
            this.background = null;
        }
        if(jsonNode.has("scores")) {
            // The subtree is turned back into a JSON string and parsed by Gson. Gson uses the
            // no-arg Scores constructor, so any count missing from the object keeps its -1
            // default.
            this.scores = mapper.fromJson(jsonNode.get("scores").toString(), Scores.class);
        }
        else {
            this.resultReduced = true;
            this.scores = null;
        }
        if(jsonNode.has("flags")) {
            // Same path as scores. Flags absent from the object keep their initial values: null
            // for most, false for isAnonymous and isReceivedMessage.
            this.flags = mapper.fromJson(jsonNode.get("flags").toString(), Flags.class);
        }
        else {
            this.resultReduced = true;
            this.flags = null;
        }
        // Each element is stored through asText, so numbers in the array become their string form.
        // An empty array gives an empty list that does not count as reduced.
        if(jsonNode.has("recent_use_tags")) {
            this.recentUseTags = new ArrayList<>();
            JsonNode recetnUseTagJsonNode = jsonNode.get("recent_use_tags");
            for(int i = 0; i < recetnUseTagJsonNode.size(); i++) {
                this.recentUseTags.add(recetnUseTagJsonNode.get(i).asText());
            }
        }
        else {
            this.resultReduced = true;
            this.recentUseTags = null;
        }
        // Runs last, after every field has been assigned, so the shared cache only ever receives a
        // fully built instance.
        ProfileApiResult.cache.getNewerNoCheck(this);
    }

    /**
     * API のリクエストに必要な項目を引数で渡されたオブジェクトに追加する。
     *
     * @param apiResultFieldParameterLimiter    API対象とする項目を格納するオブジェクト。この引数で渡されたオブジェクトが変更される。
     * @param useThumbnail    サムネイルも必要な場合に true。
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter apiResultFieldParameterLimiter, boolean useThumbnail) {
        // Requests the minimum set of keys. A response limited to these keys has no description,
        // age and similar keys, so the constructor marks it reduced and it will not be cacheable.
        apiResultFieldParameterLimiter.addAll("view_user_id");
        apiResultFieldParameterLimiter.addAll("nick_name");
        apiResultFieldParameterLimiter.get("flags").addAll("is_anonymous");
        if(useThumbnail) {
            apiResultFieldParameterLimiter.get("profile_photo").addAll("xhdpi");
            apiResultFieldParameterLimiter.get("profile_photo").addAll("xxhdpi");
        }
    }

    /**
     * Compares viewUserId, resultReduced, the four strings, scores, flags and recentUseTags. Age,
     * birthday, sex, thumbnails and the fetch time are ignored, so two fetches that differ only in
     * those fields are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ProfileApiResult)) return false;
        final ProfileApiResult other = (ProfileApiResult) o;
        // Asks the other object's canEqual as well, so that a subclass which overrides canEqual
        // can refuse equality from either side and keep equals symmetric.
        if (!other.canEqual(this)) return false;
        if (this.viewUserId != other.viewUserId) return false;
        if (this.resultReduced != other.resultReduced) return false;
        if (this.twitterScreenName == null ? other.twitterScreenName != null : !this.twitterScreenName.equals(other.twitterScreenName)) return false;
        if (this.nickName == null ? other.nickName != null : !this.nickName.equals(other.nickName)) return false;
        if (this.description == null ? other.description != null : !this.description.equals(other.description)) return false;
        if (this.descriptionReplacedTalkUrl == null ? other.descriptionReplacedTalkUrl != null : !this.descriptionReplacedTalkUrl.equals(other.descriptionReplacedTalkUrl)) return false;
        if (this.scores == null ? other.scores != null : !this.scores.equals(other.scores)) return false;
        if (this.flags == null ? other.flags != null : !this.flags.equals(other.flags)) return false;
        if (this.recentUseTags == null ? other.recentUseTags != null : !this.recentUseTags.equals(other.recentUseTags)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects get equal hashes. A
        // boolean contributes 79 or 97 and a null contributes 43, each step multiplying the
        // running value by 59.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.viewUserId;
        result = result * PRIME + (this.resultReduced ? 79 : 97);
        result = result * PRIME + (this.twitterScreenName == null ? 43 : this.twitterScreenName.hashCode());
        result = result * PRIME + (this.nickName == null ? 43 : this.nickName.hashCode());
        result = result * PRIME + (this.description == null ? 43 : this.description.hashCode());
        result = result * PRIME + (this.descriptionReplacedTalkUrl == null ? 43 : this.descriptionReplacedTalkUrl.hashCode());
        result = result * PRIME + (this.scores == null ? 43 : this.scores.hashCode());
        result = result * PRIME + (this.flags == null ? 43 : this.flags.hashCode());
        result = result * PRIME + (this.recentUseTags == null ? 43 : this.recentUseTags.hashCode());
        return result;
    }

    public boolean canEqual(Object other) {
        return other instanceof ProfileApiResult;
    }

    @Override
    /**
     * このAPIにはキャッシュ可能かどうかが Fields によって変動するので対応する必要あり.
     */
    public boolean isApiResultCacheable() {
        // Both conditions must hold. Any missing optional key blocks caching, and so does a
        // viewUserId of 0 or below. For example, a result that lacks only "age" is reduced and
        // returns false.
        return !this.resultReduced && this.viewUserId > 0;
    }

    @Override
    public int getApiResultCacheKeyHashCode() {
        // Uses the content hash, so a newer result for the same user with a changed nickname or
        // score gives a different value.
        return this.hashCode();
    }

    public int getViewUserId() {
        return this.viewUserId;
    }

    @Override
    public long getDataId() {
        return this.viewUserId;
    }

    @Override
    public int getApiResultCacheKey() {
        // The user id is the cache key, so every result for one user shares a key whatever its
        // content.
        return this.viewUserId;
    }

    @Override
    public long getApiResultTimeMillis() {
        return this.apiResultTimeMillis;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTwitterScreenName() {
        return twitterScreenName;
    }

    /**
     * Throws when the key was absent. A JSON null was already turned into "" and is returned
     * normally.
     */
    public String getDescription() throws ApiResultReducedException {
        if(this.description == null) throw new ApiResultReducedException();
        return description;
    }

    public String getDescriptionReplacedTalkUrl() throws ApiResultReducedException {
        if(this.descriptionReplacedTalkUrl == null) throw new ApiResultReducedException();
        return descriptionReplacedTalkUrl;
    }

    /**
     * Unlike the other optional getters, this one does not throw. It returns null when "flags" was
     * absent, so callers must check for null, as isUserFollowable does.
     */
    public Flags getFlags() {
        return flags;
    }

    public Scores getScores() throws ApiResultReducedException {
        if(this.scores == null) throw new ApiResultReducedException();
        return scores;
    }

    public PrcmThumbnail getThumbnail(Context context) throws ApiResultReducedException {
        return this.getThumbnail(context.getResources());
    }

    /**
     * The resources argument does not affect the result. It throws only when profile_photo was
     * absent.
     */
    public PrcmThumbnail getThumbnail(Resources resources) throws ApiResultReducedException {
        if(this.thumbnail == null) throw new ApiResultReducedException();
        return this.thumbnail;
    }

    public PrcmThumbnail getBackground() throws ApiResultReducedException {
        if(this.background == null) throw new ApiResultReducedException();
        return background;
    }

    /**
     * Returns -1 when the age key was absent, without throwing.
     */
    public int getAge() {
        return age;
    }

    public Calendar getBirthday() throws ApiResultReducedException {
        if(this.birthday == null) throw new ApiResultReducedException();
        return birthday;
    }

    public SexType getSex() {
        return sex;
    }

    /**
     * Copies into a new array on each call, so changes to the returned array do not reach the
     * stored list.
     */
    public String[] getRecentUseTags() throws ApiResultReducedException {
        if(this.recentUseTags == null) throw new ApiResultReducedException();
        return this.recentUseTags.toArray(new String[this.recentUseTags.size()]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the same pattern the Parcel constructor parses with. Null birthdays are written as
        // a null string so the reader can tell them apart.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        dest.writeLong(this.apiResultTimeMillis);
        // The boolean travels as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(this.resultReduced ? 1 : 0);
        dest.writeInt(this.viewUserId);
        dest.writeString(this.nickName);
        dest.writeString(this.twitterScreenName);
        dest.writeString(this.description);
        dest.writeString(this.descriptionReplacedTalkUrl);
        dest.writeInt(this.age);
        if(this.birthday != null) dest.writeString(sdf.format(this.birthday.getTime()));
        else dest.writeString(null);
        // Writes the same codes the JSON uses: MALE 2, FEMALE 1, otherwise 0. The Parcel
        // constructor maps them back in the same way. sex is never null because both constructors
        // always assign one of the three values.
        switch (this.sex) {
            case MALE:
                dest.writeInt(2);
                break;
            case FEMALE:
                dest.writeInt(1);
                break;
            default:
                dest.writeInt(0);
        }
        // Both thumbnails go through Java serialization, so the PrcmThumbnail implementations have
        // to be Serializable. A null is written and read back as null.
        dest.writeSerializable(this.thumbnail);
        dest.writeSerializable(this.background);
        // Scores and Flags write themselves through their own writeToParcel methods, and the
        // reader restores them with readParcelable.
        dest.writeParcelable(this.scores, flags);
        dest.writeParcelable(this.flags, flags);
        // The count comes first. It is -1 for null and 0 for an empty list; in both cases nothing
        // else is written, so the reader must not call readStringList then.
        if(this.recentUseTags != null && this.recentUseTags.size() != 0) {
            dest.writeInt(this.recentUseTags.size());
            dest.writeStringList(this.recentUseTags);
        }
        else {
            dest.writeInt(this.recentUseTags == null ? -1 : 0);
        }
    }

    /**
     * Gets the signed-in user's access key from the context and delegates to the overload below.
     */
    public boolean isUserFollowable(Context context) {
        return this.isUserFollowable(new PrcmContextWrapper(context).getApiAccessKey());
    }

    public boolean isUserFollowable(ApiAccessKey apiAccessKey) {
        // Users cannot follow their own profile. Anyone else can be followed unless the flags say
        // the profile is anonymous, and a missing flags object counts as followable. For example,
        // another user's id together with is_anonymous true gives false.
        if(apiAccessKey.viewUserId == this.viewUserId) return false;
        return (this.getFlags() == null || !this.getFlags().isAnonymous());
    }

    /**
     * Holds the counters parsed from the "scores" object. Every count defaults to -1, so -1 means
     * the server did not send that counter.
     */
    public static final class Scores implements Parcelable {

        public static final Creator<Scores> CREATOR = new CreatorScores();
        private int follower = -1;
        private int follow = -1;
        private int comments = -1;
        private int likes = -1;
        private int posts = -1;
        private int albums = -1;
        private int albumFollower = -1;

        public Scores() {}

        /**
         * Reads the seven counts in the exact order writeToParcel writes them. Adding a field
         * means changing both methods in step.
         */
        public Scores(Parcel in) {
            this.follower = in.readInt();
            this.follow = in.readInt();
            this.comments = in.readInt();
            this.likes = in.readInt();
            this.posts = in.readInt();
            this.albums = in.readInt();
            this.albumFollower = in.readInt();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Scores)) return false;
            final Scores other = (Scores) o;
            if (this.getFollower() != other.getFollower()) return false;
            if (this.getFollow() != other.getFollow()) return false;
            if (this.getComments() != other.getComments()) return false;
            if (this.getLikes() != other.getLikes()) return false;
            if (this.getPosts() != other.getPosts()) return false;
            if (this.getAlbums() != other.getAlbums()) return false;
            if (this.getAlbumFollower() != other.getAlbumFollower()) return false;
            return true;
        }

        /**
         * Uses the same 59 multiplier as the outer class over all seven counts, which matches what
         * equals compares.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getFollower();
            result = result * PRIME + this.getFollow();
            result = result * PRIME + this.getComments();
            result = result * PRIME + this.getLikes();
            result = result * PRIME + this.getPosts();
            result = result * PRIME + this.getAlbums();
            result = result * PRIME + this.getAlbumFollower();
            return result;
        }

        public int getFollower() {
            return this.follower;
        }

        public int getFollow() {
            return this.follow;
        }

        public int getComments() {
            return this.comments;
        }

        public int getLikes() {
            return this.likes;
        }

        public int getPosts() {
            return this.posts;
        }

        public int getAlbums() {
            return this.albums;
        }

        public int getAlbumFollower() {
            return this.albumFollower;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.follower);
            dest.writeInt(this.follow);
            dest.writeInt(this.comments);
            dest.writeInt(this.likes);
            dest.writeInt(this.posts);
            dest.writeInt(this.albums);
            dest.writeInt(this.albumFollower);
        }

        public static class CreatorScores implements Creator<Scores> {

            private CreatorScores() {}

            @Override
            public Scores createFromParcel(Parcel source) {
                return new Scores(source);
            }

            @Override
            public Scores[] newArray(int size) {
                return new Scores[size];
            }

        }

    }

    /**
     * Holds the relationship and visibility flags parsed from the "flags" object. Most flags are
     * tri-state Booleans, where null means not sent.
     */
    public static final class Flags implements Parcelable {

        public static final Creator<Flags> CREATOR = new CreatorFlags();
        private Boolean isFollow = null;
        private Boolean isFollowed = null;
        private Boolean isDemograPublished = null;
        private Boolean isTwitterPublished = null;
        private Boolean isBlocked = null;
        private Boolean isBlock = null;
        /**
         * This one is a primitive and cannot be null. An absent flag reads as false, which is not
         * anonymous.
         */
        private boolean isAnonymous = false;
        private Boolean isWarning = null;
        /**
         * Starts as false instead of null, so when "flags" is present but lacks this key,
         * isReceivedMessage returns false instead of throwing.
         */
        private Boolean isReceivedMessage = false;

        public Flags() {}

        public Flags(Parcel in) {
            {
                // Each tri-state flag is read as an int: 1 is true, 0 is false, and any other
                // value, including the -1 that writeToParcel writes for null, is null. The blocks
                // run in the same order writeToParcel writes.
                switch (in.readInt()) {
                    case 1:
                        this.isFollow = true;
                        break;
                    case 0:
                        this.isFollow = false;
                        break;
                    default:
                        this.isFollow = null;
                }
            }
            {
                switch (in.readInt()) {
                    case 1:
                        this.isFollowed = true;
                        break;
                    case 0:
                        this.isFollowed = false;
                        break;
                    default:
                        this.isFollowed = null;
                }
            }
            {
                switch (in.readInt()) {
                    case 1:
                        this.isDemograPublished = true;
                        break;
                    case 0:
                        this.isDemograPublished = false;
                        break;
                    default:
                        this.isDemograPublished = null;
                }
            }
            {
                switch (in.readInt()) {
                    case 1:
                        this.isTwitterPublished = true;
                        break;
                    case 0:
                        this.isTwitterPublished = false;
                        break;
                    default:
                        this.isTwitterPublished = null;
                }
            }
            {
                switch (in.readInt()) {
                    case 1:
                        this.isBlocked = true;
                        break;
                    case 0:
                        this.isBlocked = false;
                        break;
                    default:
                        this.isBlocked = null;
                }
            }
            {
                switch (in.readInt()) {
                    case 1:
                        this.isBlock = true;
                        break;
                    case 0:
                        this.isBlock = false;
                        break;
                    default:
                        this.isBlock = null;
                }
            }
            // Any value other than 1, including a stray -1, is read as false.
            this.isAnonymous = in.readInt() == 1;
            {
                switch (in.readInt()) {
                    case 1:
                        this.isWarning = true;
                        break;
                    case 0:
                        this.isWarning = false;
                        break;
                    default:
                        this.isWarning = null;
                }
            }
            {
                // 未知の値では初期値 (false) のままにする
                switch (in.readInt()) {
                    case 1:
                        this.isReceivedMessage = true;
                        break;
                    case 0:
                        this.isReceivedMessage = false;
                        break;
                    case -1:
                        this.isReceivedMessage = null;
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Flags)) return false;
            final Flags other = (Flags) o;
            // Compares all nine flags. For the tri-state ones, null equals only null.
            if (this.isAnonymous() != other.isAnonymous()) return false;
            if (this.isFollow == null ? other.isFollow != null : !this.isFollow.equals(other.isFollow)) return false;
            if (this.isFollowed == null ? other.isFollowed != null : !this.isFollowed.equals(other.isFollowed)) return false;
            if (this.isDemograPublished == null ? other.isDemograPublished != null : !this.isDemograPublished.equals(other.isDemograPublished)) return false;
            if (this.isTwitterPublished == null ? other.isTwitterPublished != null : !this.isTwitterPublished.equals(other.isTwitterPublished)) return false;
            if (this.isBlocked == null ? other.isBlocked != null : !this.isBlocked.equals(other.isBlocked)) return false;
            if (this.isBlock == null ? other.isBlock != null : !this.isBlock.equals(other.isBlock)) return false;
            if (this.getIsWarning() == null ? other.getIsWarning() != null : !this.getIsWarning().equals(other.getIsWarning())) return false;
            if (this.getIsReceivedMessage() == null ? other.getIsReceivedMessage() != null : !this.getIsReceivedMessage().equals(other.getIsReceivedMessage())) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.isAnonymous() ? 79 : 97);
            result = result * PRIME + (this.isFollow == null ? 43 : this.isFollow.hashCode());
            result = result * PRIME + (this.isFollowed == null ? 43 : this.isFollowed.hashCode());
            result = result * PRIME + (this.isDemograPublished == null ? 43 : this.isDemograPublished.hashCode());
            result = result * PRIME + (this.isTwitterPublished == null ? 43 : this.isTwitterPublished.hashCode());
            result = result * PRIME + (this.isBlocked == null ? 43 : this.isBlocked.hashCode());
            result = result * PRIME + (this.isBlock == null ? 43 : this.isBlock.hashCode());
            result = result * PRIME + (this.getIsWarning() == null ? 43 : this.getIsWarning().hashCode());
            result = result * PRIME + (this.getIsReceivedMessage() == null ? 43 : this.getIsReceivedMessage().hashCode());
            return result;
        }

        /**
         * Each of these getters throws ApiResultReducedException when the flag was not sent, so
         * callers can tell a missing value from false.
         */
        public boolean isFollow() throws ApiResultReducedException {
            if(this.isFollow == null) throw new ApiResultReducedException();
            return isFollow;
        }

        public boolean isFollowed() throws ApiResultReducedException {
            if(this.isFollowed == null) throw new ApiResultReducedException();
            return isFollowed;
        }

        public boolean isDemograPublished() throws ApiResultReducedException {
            if(this.isDemograPublished == null) throw new ApiResultReducedException();
            return isDemograPublished;
        }

        public boolean isTwitterPublished() throws ApiResultReducedException {
            if(this.isTwitterPublished == null) throw new ApiResultReducedException();
            return isTwitterPublished;
        }

        public boolean isBlocked() throws ApiResultReducedException {
            if(this.isBlocked == null) throw new ApiResultReducedException();
            return isBlocked;
        }

        public boolean isBlock() throws ApiResultReducedException {
            if(this.isBlock == null) throw new ApiResultReducedException();
            return isBlock;
        }

        public boolean isAnonymous() {
            return isAnonymous;
        }

        /**
         * These return the raw Boolean, null included, without throwing. equals and hashCode use
         * them.
         */
        public Boolean getIsWarning() {
            return isWarning;
        }

        public Boolean getIsReceivedMessage() {
            return isReceivedMessage;
        }

        public boolean isReceivedMessage() throws ApiResultReducedException {
            if(this.isReceivedMessage == null) throw new ApiResultReducedException();
            return isReceivedMessage;
        }

        public boolean isWarning() throws ApiResultReducedException {
            if(this.isWarning == null) throw new ApiResultReducedException();
            return isWarning;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            // Encodes each tri-state flag as -1 for null, 1 for true and 0 for false. isAnonymous
            // is written as just 1 or 0. The order must match the Flags(Parcel) constructor.
            dest.writeInt(this.isFollow == null ? -1 : this.isFollow ? 1 : 0);
            dest.writeInt(this.isFollowed == null ? -1 : this.isFollowed ? 1 : 0);
            dest.writeInt(this.isDemograPublished == null ? -1 : this.isDemograPublished ? 1 : 0);
            dest.writeInt(this.isTwitterPublished == null ? -1 : this.isTwitterPublished ? 1 : 0);
            dest.writeInt(this.isBlocked == null ? -1 : this.isBlocked ? 1 : 0);
            dest.writeInt(this.isBlock == null ? -1 : this.isBlock ? 1 : 0);
            dest.writeInt(this.isAnonymous ? 1 : 0);
            dest.writeInt(this.isWarning == null ? -1 : this.isWarning ? 1 : 0);
            dest.writeInt(this.isReceivedMessage == null ? -1 : this.isReceivedMessage ? 1 : 0);
        }

        public static class CreatorFlags implements Creator<Flags> {

            private CreatorFlags() {}

            public Flags createFromParcel(Parcel source) {
                return new Flags(source);
            }

            public Flags[] newArray(int size) {
                return new Flags[size];
            }

        }

    }

    /**
     * Decoded from the numeric sex code, where 2 is MALE, 1 is FEMALE and any other value is
     * UNKNOWN.
     */
    public enum SexType {
        MALE, FEMALE, UNKNOWN
    }

    public static class CreatorProfileApiResult implements Creator<ProfileApiResult> {

        /**
         * The private constructor means the only instance is the CREATOR field.
         */
        private CreatorProfileApiResult() {}

        @Override
        public ProfileApiResult createFromParcel(Parcel source) {
            return new ProfileApiResult(source);
        }

        @Override
        public ProfileApiResult[] newArray(int size) {
            return new ProfileApiResult[size];
        }

    }

    @SuppressWarnings("UnusedAssignment")
    public ProfileApiResult(Parcel in) {
        // Reads the fields in the exact order writeToParcel wrote them. Each read consumes the
        // next value, so an order mismatch shifts every later field.
        this.apiResultTimeMillis = in.readLong();
        this.resultReduced = in.readInt() == 1;
        this.viewUserId = in.readInt();
        this.nickName = in.readString();
        this.twitterScreenName = in.readString();
        this.description = in.readString();
        this.descriptionReplacedTalkUrl = in.readString();
        this.age = in.readInt();
        { // birthday
            // A null string means no birthday was written. Any other value came from the same
            // yyyy-MM-dd format, so a parse failure is thrown as an unchecked exception, not a
            // checked API error.
            final String birthdayString = in.readString();
            if(birthdayString != null) {
                try {
                    this.birthday = Calendar.getInstance();
                    this.birthday.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(birthdayString));
                } catch (ParseException e) {
                    Log.printStackTrace(e);
                    throw new RuntimeException("Invalid date format");
                }
            }
            else this.birthday = null;
        }
        {
            // Maps the codes written by writeToParcel back to enum values. Unknown codes fall back
            // to UNKNOWN, as in the JSON constructor.
            switch (in.readInt()) {
                case 2:
                    this.sex = SexType.MALE;
                    break;
                case 1:
                    this.sex = SexType.FEMALE;
                    break;
                default:
                    this.sex = SexType.UNKNOWN;
            }
        }
        {
            this.thumbnail = (PrcmThumbnail)in.readSerializable();
            this.background = (PrcmThumbnail)in.readSerializable();
        }
        {
            // Passes each nested class's own class loader so that readParcelable can find its
            // CREATOR.
            this.scores = in.readParcelable(Scores.class.getClassLoader());
            this.flags = in.readParcelable(Flags.class.getClassLoader());
        }
        { // recentUseTags
            final int recentUseTagsLength = in.readInt();
            // A count of -1 yields null and 0 an empty list, matching the instance that was
            // written.
            this.recentUseTags = recentUseTagsLength < 0 ? null : new ArrayList<String>(recentUseTagsLength);
            if(recentUseTagsLength > 0) in.readStringList(this.recentUseTags);
        }
    }

}
