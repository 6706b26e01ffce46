/*
 * Holds one picture's detail data parsed from an API JSON node and keeps each live copy in step
 * through a shared ApiResultCache. Each instance registers a priority listener on that cache, plus
 * listeners on the album and profile caches, so that newer cached results replace its fields or
 * nested objects. Sections missing from the JSON stay null, make the result non-cacheable and make
 * their getters throw ApiResultReducedException. Likes are debounced: changeLikedFlagWithPlace
 * schedules a request 5 seconds later, forceChangeLikedFlagWithPlace sends it at once, and
 * LikeApiWorkerCallBack re-fetches the picture and logs analytics. writeToParcel and the Parcel
 * constructor must read and write fields in the same order.
 */
package jp.lanmezo.android.prcm.api.data;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.PictureApi;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.json.PrcmOnlineThumbnail;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

/**
 * Implements Parcelable so instances can be passed in Android parcels, HasIdDataResultInterface
 * through getDataId (which returns gazoId), and ApiResultCacheable, which is keyed by the hash of
 * pictureId.
 */
public class PictureDetailResult implements Parcelable, HasIdDataResultInterface, ApiResultCache.ApiResultCacheable
{
    /**
     * Codes for the screen a like came from. getEventSuffixByLikePlace maps each code to an
     * analytics suffix; for example 10 gives "flick_grid_search". The codes 1 to 15 are all
     * distinct, so a new place needs an unused number and a matching branch in that method.
     */
    public static int LikePlaceImageFlick          = 1;
    public static int LikePlaceImageFlickGridSearch = 10;
    public static int LikePlaceImageFlickProfPostImg = 11;
    public static int LikePlaceImageFlickProfMycolle = 12;
    public static int LikePlaceImageFlickTimeline = 13;
    public static int LikePlaceImageFlickTalkContent = 14;
    public static int LikePlaceImageFlickAlbumDetail = 15;
    public static int LikePlaceImageGrid           = 2;
    public static int LikePlaceImageDetail         = 3;
    public static int LikePlaceImageGridTopic      = 4;
    public static int LikePlaceImageGridTimeline   = 5;
    public static int LikePlaceGridProf            = 6;
    public static int LikePlaceGridAlbum           = 7;
    public static int LikePlaceTimelineDetailPost  = 8;
    public static int LikePlaceTimelineDetailLike  = 9;
    /**
     * One cache is shared by every instance. parse stores each new result in it, and every
     * constructor registers updateListener on it so that existing copies hear about newer results.
     */
    public static final ApiResultCache<PictureDetailResult> cache = new ApiResultCache<PictureDetailResult>();

    /**
     * gazoId is the numeric id sent to the like, deleteLike and get calls and returned by
     * getDataId. pictureId is the string used for the cache key, the web URL and the request ids.
     */
    private long gazoId;
    private String pictureId = null;
    private String title = null;
    private String type = null;
    /**
     * The fields from caption through createdAt stay null when the JSON lacks them. Most of their
     * getters treat null as a reduced result and throw. An explicit JSON null for caption or
     * captionReplacedTalkUrl becomes "" instead, so that value counts as present.
     */
    private String caption = null;
    private String captionReplacedTalkUrl = null;
    private Thumbnails thumbnails = null;
    private ArrayList<String> tags = null;
    private AlbumDetailResult album = null;
    private Scores scores = null;
    private Flags flags = null;
    private List<Link> links = null;
    private ProfileApiResult profile = null;
    private String createdAt = null;
    /**
     * Set to the wall-clock time at parse. It is carried through copy and parcels, and the cache
     * reads it through getApiResultTimeMillis.
     */
    private long apiResultTimeMillis;
    /**
     * Stays true only when every optional section was present and flags.isTemporary was false. Any
     * missing section clears it.
     */
    private boolean isApiResultCacheable;

    /**
     * Becomes true when a like request is scheduled. A later reschedule or the worker callback
     * sets it back to false. forceChangeLikedFlagWithPlace acts only while it is true.
     */
    private boolean isLikeWaiting = false;
    /**
     * Created by changeLikedFlagWithPlace with new Handler(), which binds it to the calling
     * thread's Looper. That thread must therefore have a Looper.
     */
    private Handler likeHandler = null;

    /**
     * parse runs first and stores this object in the cache. Only after that is updateListener
     * attached.
     */
    public PictureDetailResult(JsonNode node) throws ApiIllegalMessageFormatException
    {
        parse(node);
        cache.addListener(this, updateListener);
    }

    /**
     * parse reads these four fields with node.get(...) and no has() check. Jackson's get returns
     * null for a missing key, so a response without any one of them fails with a
     * NullPointerException. Requesting them through the limiter keeps them in every response.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter)
    {
        limiter.addAll("gazo_id");
        limiter.addAll("picture_id");
        limiter.addAll("title");
        limiter.addAll("type");
    }

    /**
     * Fills every field from the node. Each optional section that is absent leaves its field null
     * and clears isApiResultCacheable. The album must be parsed before the profile, because the
     * profile step may fill in the album's owner.
     */
    private void parse(JsonNode node) throws ApiIllegalMessageFormatException
    {
        // The timestamp and the cacheable flag are reset first, so a parse always starts from a
        // fresh, cacheable state.
        apiResultTimeMillis = System.currentTimeMillis();
        isApiResultCacheable = true;
        this.gazoId = node.get("gazo_id").asLong();
        this.pictureId = node.get("picture_id").asText();
        this.title = node.get("title").asText();
        this.type = node.get("type").asText();
        if(node.has("caption"))
        {
            // A JSON null caption is turned into "", so getCaption returns an empty string and
            // does not throw.
            this.caption = !node.get("caption").isNull() ? node.get("caption").asText() : "";
        }
        else
        {
            isApiResultCacheable = false;
        }
        if(node.has("caption_replaced_talk_url"))
        {
            this.captionReplacedTalkUrl = !node.get("caption_replaced_talk_url").isNull() ? node.get("caption_replaced_talk_url").asText() : "";
        }
        else
        {
            isApiResultCacheable = false;
        }
        if(node.has("thumbnails"))
        {
            this.thumbnails = new Thumbnails(node.get("thumbnails"));
        }
        else
        {
            isApiResultCacheable = false;
        }
        if(node.has("tags"))
        {
            // The list is sized from the JSON array, and the items are copied in array order as
            // text.
            this.tags = new ArrayList<String>(node.get("tags").size());
            for(int i = 0; i < node.get("tags").size(); i++)
            {
                this.tags.add(node.get("tags").get(i).asText());
            }
        }
        else
        {
            isApiResultCacheable = false;
        }
        // The album comes either from a nested "album" object or, when the picture node itself has
        // "sys_id", from the whole node. Either way a listener is attached so that later album
        // cache updates replace this.album.
        if(node.has("album"))
        {
            this.album = new AlbumDetailResult(node.get("album"));
            AlbumDetailResult.cache.addListener(album, albumCacheListener);
        }
        else if(node.has("sys_id"))
        {
            this.album = new AlbumDetailResult(node);
            AlbumDetailResult.cache.addListener(album, albumCacheListener);
        }
        else
        {
            isApiResultCacheable = false;
        }
        if(node.has("scores"))
        {
            this.scores = new Scores(node.get("scores"));
        }
        else
        {
            isApiResultCacheable = false;
        }
        if(node.has("flags"))
        {
            this.flags = new Flags(node.get("flags"));
            // A temporary picture is parsed in full but still marked non-cacheable.
            if(this.flags.isTemporary)
            {
                isApiResultCacheable = false;
            }
        }
        else
        {
            isApiResultCacheable = false;
        }
        if(node.has("links"))
        {
            JsonNode linksNode = node.get("links");
            // When "links" is present but not an array, links stays null and the cacheable flag is
            // left unchanged. getLinks then throws.
            if(linksNode.isArray())
            {
                ArrayList<Link> list = new ArrayList<Link>();
                for(int i = 0; i < linksNode.size(); i++)
                {
                    list.add(new Link(linksNode.get(i)));
                }
                // The list is wrapped as unmodifiable so that getLinks can hand out the same
                // instance without callers changing it.
                this.links = Collections.unmodifiableList(list);
            }
        }
        else
        {
            isApiResultCacheable = false;
        }
        // An empty "profile" object is treated like a missing one: profile stays null and the
        // result is not cacheable.
        if(node.has("profile") && node.get("profile").size() > 0)
        {
            this.profile = new ProfileApiResult(node.get("profile"));
            ProfileApiResult.cache.addListener(profile, profileCacheListener);
            // When the album has no owner, getOwner throws ApiResultReducedException. The
            // picture's own profile is then used as the owner. This step needs this.album to be
            // parsed already.
            if(this.album != null)
            {
                try
                {
                    this.album.getOwner();
                }
                catch(ApiResultReducedException e)
                {
                    Log.printStackTrace(e);
                    this.album.setOwner(this.profile);
                }
            }
        }
        else
        {
            isApiResultCacheable = false;
        }
        if(node.has("created_at"))
        {
            this.createdAt = node.get("created_at").asText();
        }
        else
        {
            isApiResultCacheable = false;
        }
        // The result is stored only after every field is set, so the cache never holds a
        // half-built object. The store happens even when the result is not cacheable; the cache
        // reads that state through isApiResultCacheable.
        cache.set(this);
    }

    /**
     * Builds a copy from another instance and then registers its own cache listener. The copy does
     * not share like state or a handler with the source.
     */
    public PictureDetailResult(PictureDetailResult parcelable)
    {
        copy(parcelable);
        cache.addListener(this, updateListener);
    }

    /**
     * Immutable parts are shared by reference: the strings, Thumbnails, Scores, Flags and the
     * unmodifiable links list. Tags get their own ArrayList. Album and profile change only when
     * their caches report that the held object is out of date. Like state, likeHandler and
     * pendingLikeRequest are never copied.
     */
    private void copy(PictureDetailResult src)
    {
        this.gazoId = src.gazoId;
        this.pictureId = src.pictureId;
        this.title = src.title;
        this.type = src.type;
        this.caption = src.caption;
        this.captionReplacedTalkUrl = src.captionReplacedTalkUrl;
        this.thumbnails = src.thumbnails;
        if(src.tags != null)
        {
            this.tags = new ArrayList<String>(src.tags.size());
            this.tags.addAll(src.tags);
        }
        if(src.album != null)
        {
            // When the held album is out of date, the listener is detached and the album is
            // replaced by the cache's newer copy of src.album. The listener is then attached
            // again, so only the current album drives updates.
            if(AlbumDetailResult.cache.isOutDated(album))
            {
                AlbumDetailResult.cache.removeListener(albumCacheListener);
                album = AlbumDetailResult.cache.getNewerNoCheck(src.album);
                AlbumDetailResult.cache.addListener(album, albumCacheListener);
            }
        }
        this.scores = src.scores;
        this.flags = src.flags;
        this.links = src.links;
        if(src.profile != null)
        {
            // Same swap as for the album: detach the listener, take the cache's newer copy of
            // src.profile, then reattach.
            if(ProfileApiResult.cache.isOutDated(profile))
            {
                ProfileApiResult.cache.removeListener(profileCacheListener);
                profile = ProfileApiResult.cache.getNewerNoCheck(src.profile);
                ProfileApiResult.cache.addListener(profile, profileCacheListener);
            }
        }
        this.createdAt = src.createdAt;
        this.apiResultTimeMillis = src.apiResultTimeMillis;
        this.isApiResultCacheable = src.isApiResultCacheable;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side corrupts
     * every field that comes after the change.
     */
    public PictureDetailResult(Parcel in)
    {
        gazoId = in.readLong();
        pictureId = in.readString();
        title = in.readString();
        type = in.readString();
        caption = in.readString();
        captionReplacedTalkUrl = in.readString();
        // If reading the thumbnails fails, the error is only logged and thumbnails stays null, so
        // getThumbnails then throws ApiResultReducedException.
        try
        {
            thumbnails = in.readParcelable(Thumbnails.class.getClassLoader());
        }
        catch(RuntimeException e)
        {
            Log.printStackTrace(e);
        }

        // Tags are prefixed with a count. writeToParcel writes 0 and no list for null or empty
        // tags, so a parceled null becomes an empty list. getTags then returns an empty array and
        // does not throw.
        int size = in.readInt();
        tags = new ArrayList<String>(size);
        if(size > 0)
        {
            in.readStringList(tags);
        }

        album = in.readParcelable(AlbumDetailResult.class.getClassLoader());
        // The album read from the parcel may be older than the one in the cache, so the cache's
        // newer copy replaces it before the listener is attached. The profile below is handled the
        // same way.
        album = AlbumDetailResult.cache.getNewerNoCheck(album);
        AlbumDetailResult.cache.addListener(this.album, albumCacheListener);
        scores = in.readParcelable(Scores.class.getClassLoader());
        flags = in.readParcelable(Flags.class.getClassLoader());
        // Links are read into a fresh list and wrapped as unmodifiable, matching what parse
        // produces.
        ArrayList<Link> l = new ArrayList<Link>();
        in.readList(l, Link.class.getClassLoader());
        links = Collections.unmodifiableList(l);
        profile = in.readParcelable(ProfileApiResult.class.getClassLoader());
        profile = ProfileApiResult.cache.getNewerNoCheck(profile);
        ProfileApiResult.cache.addListener(this.profile, profileCacheListener);
        createdAt = in.readString();
        apiResultTimeMillis = in.readLong();
        // The boolean is stored as an int: 1 means true, anything else means false.
        isApiResultCacheable = in.readInt() == 1;
        cache.addListener(this, updateListener);
    }

    /**
     * 保留中のいいね通信をキャンセルし、状態が変わる場合は5秒後にいいね／いいね解除を送信する。
     */
    public void changeLikedFlagWithPlace(Context context, int likePlace, boolean isLike, LikeCallback callback)
    {
        // Cancels every runnable still posted to the previous handler, so at most one like request
        // is pending at a time.
        if(likeHandler != null)
        {
            isLikeWaiting = false;
            likeHandler.removeCallbacksAndMessages(null);
        }

        final Context finalContext = context;
        final boolean finalIsLike = isLike;
        final int finalLikePlace = likePlace;
        final LikeCallback finalCallback = callback;
        // Compares with isLiked from the last parsed flags, which this code never updates itself,
        // and needs flags to be non-null. Example: isLiked is false and the user likes, then
        // unlikes within 5 seconds. The like is scheduled, then the second call cancels it, and
        // because false equals isLiked nothing new is scheduled, so no request is sent.
        if(flags.isLiked != isLike)
        {
            isLikeWaiting = true;
            // Kept in a field so that forceChangeLikedFlagWithPlace can post the same runnable
            // again without waiting.
            pendingLikeRequest = new Runnable() {
                @Override
                public void run() {
                    if (finalIsLike) {
                        PictureDetailResult.this.like(finalContext, finalLikePlace, finalCallback);

                    } else {
                        PictureDetailResult.this.deleteLike(finalContext, finalLikePlace, finalCallback);
                    }
                }
            };
            // A new Handler is made for each scheduled request. It runs the request on the calling
            // thread's Looper after 5000 ms.
            likeHandler = new Handler();
            likeHandler.postDelayed(pendingLikeRequest, 5000);
        }
    }

    /**
     * pendingLikeRequest keeps the last scheduled request so forceChangeLikedFlagWithPlace can run it early.
     */
    Runnable pendingLikeRequest = null;

    /**
     * Runs the pending request now, but still through the handler's message queue. isLikeWaiting
     * stays true until LikeApiWorkerCallBack clears it, so a second call before then posts the
     * same request again.
     */
    public void forceChangeLikedFlagWithPlace(){
        if(likeHandler!=null && isLikeWaiting) {
            likeHandler.removeCallbacksAndMessages(null);
            likeHandler.post(pendingLikeRequest);
        }
    }

    private void like(Context context, int likePlace, LikeCallback callback){
        // The request id is a fixed prefix plus pictureId; for example, pictureId "abc" gives
        // "PictureDetailResult.likeabc". The picture itself is identified to the API by gazoId.
        String likeId = "PictureDetailResult.like"+pictureId;

        PictureApi.like(likeId, gazoId, new LikeApiWorkerCallBack(context, likePlace, true, callback));
    }

    private void deleteLike(Context context, int likePlace, LikeCallback callback){
        // Same scheme as like with a different prefix; for example, "abc" gives
        // "PictureDetailResult.deleteLikeabc".
        String deleteLikeId = "PictureDetailResult.deleteLike"+pictureId;

        PictureApi.deleteLike(deleteLikeId, gazoId, new LikeApiWorkerCallBack(context, likePlace, false, callback));
    }

    /**
     * An inner class, so it reads the outer pictureId and gazoId and clears the outer
     * isLikeWaiting. It keeps the Context passed in for analytics calls.
     */
    public class LikeApiWorkerCallBack implements ApiWorker.Callback{
        Context context;
        int likePlace;
        boolean isLike;
        LikeCallback callback;
        public LikeApiWorkerCallBack(Context context, int likePlace, boolean isLike, LikeCallback callback){
            this.context = context;
            this.likePlace = likePlace;
            this.isLike = isLike;
            this.callback = callback;
        }

        /**
         * Passes true as the second argument so the caller can tell an authorization failure apart
         * from other errors.
         */
        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            isLikeWaiting = false;
            callback.onException(isLike ,true, e);
        }

        @Override
        public void onException(Exception e) {
            isLikeWaiting = false;
            String firebaseEventName = isLike ? "error_like" : "error_delete_like";
            FirebaseUtils.logEvent(context, firebaseEventName);
            if(context instanceof PrcmActivityMainV2) {
                AnalyticsUtils.getInstance(context).trackEvent((PrcmActivityMainV2)context, "error", firebaseEventName,
                        e.toString(), null);
            }
            callback.onException(isLike , false, e);
        }

        @Override
        public void onQueued() {

        }

        /**
         * After a successful like or unlike, the picture is fetched again. The callbacks given
         * here are empty, so the fetched result and any error are not handled in this method.
         */
        @Override
        public void onFinish(Object o) {
            String getId = "PictureDetailResult.PictureApi.get" + pictureId;
            PictureApi.get(getId, gazoId, new ApiWorker.Callback<PictureDetailResult>() {
                @Override
                public void onAuthorizationRequired(AuthorizationRequiredException e) {
                }

                @Override
                public void onQueued() {

                }

                @Override
                public void onException(Exception e) {
                }

                @Override
                public void onFinish(PictureDetailResult pictureDetailResult) {
                }
            });
            // For example, a like from place 3 uploads "app_like" with suffix "detail".
            String eventActionTreasureData = isLike ? "app_like" : "app_delete_like";
            TreasureDataUtils.getInstance(context).uploadEventsToActivity(eventActionTreasureData, getEventSuffixByLikePlace(likePlace));
            // GA send event
            if (pictureId == null || pictureId.length() == 0 || pictureId.equals(pictureId)) {
                String eventSuffixByLikePlace = getEventSuffixByLikePlace(likePlace);
                // For example, a like from place 3 gives the action "img_like_detail" and the
                // label "like_detail". An unlike gives "img_delete_like_detail" and
                // "delete_like_detail".
                String eventActionGA = isLike ? ("img_like_" + eventSuffixByLikePlace) : ("img_delete_like_" + eventSuffixByLikePlace);
                String eventLabelGA = isLike ? ("like_" + eventSuffixByLikePlace) : ("delete_like_" + eventSuffixByLikePlace);
                try {
                    FirebaseUtils.logEvent(context, eventActionGA);
                    // The cast throws ClassCastException when the context is not
                    // PrcmActivityMainV2. The catch below logs it, and
                    // incrementLikeCountForFirebaseUserList is skipped for that call.
                    AnalyticsUtils.getInstance(context).trackEvent((PrcmActivityMainV2)context, "img", eventLabelGA, PictureDetailResult.this.pictureId, null);
                    if (isLike) {
                        Preferences.incrementLikeCountForFirebaseUserList(context);
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
            // Cleared only after the analytics work, so forceChangeLikedFlagWithPlace still sees a
            // pending request until this point.
            isLikeWaiting = false;
        }
    }

    /**
     * Matches likePlace against the static codes in order. An unknown code returns "", which
     * produces names such as "img_like_" with nothing after the underscore.
     */
    public String getEventSuffixByLikePlace(int likePlace){
        String suffix = "";
        if(likePlace==LikePlaceImageFlick){
            suffix = "flick";
        }else if(likePlace==LikePlaceImageFlickGridSearch) {
            suffix = "flick_grid_search";
        }else if(likePlace==LikePlaceImageFlickProfPostImg) {
            suffix = "flick_prof_post_img";
        }else if(likePlace==LikePlaceImageFlickProfMycolle) {
            suffix = "flick_prof_mycolle";
        }else if(likePlace==LikePlaceImageFlickTimeline) {
            suffix = "flick_timeline";
        }else if(likePlace==LikePlaceImageFlickTalkContent) {
            suffix = "flick_talk_content";
        }else if(likePlace==LikePlaceImageFlickAlbumDetail){
            suffix = "flick_album_detail";
        }else if(likePlace==LikePlaceImageGrid){
            suffix = "grid";
        }else if(likePlace==LikePlaceImageDetail){
            suffix = "detail";
        }else if(likePlace==LikePlaceImageGridTopic){
            suffix = "grid_topic";
        }else if(likePlace==LikePlaceImageGridTimeline){
            suffix = "timeline";
        }else if(likePlace==LikePlaceGridProf){
            suffix = "grid_prof";
        }else if(likePlace==LikePlaceGridAlbum){
            suffix = "grid_album";
        }else if(likePlace==LikePlaceTimelineDetailPost){
            suffix = "timeline_detail_post";
        }else if(likePlace==LikePlaceTimelineDetailLike){
            suffix = "timeline_detail_like";
        }
        return suffix;
    }

    /**
     * Called by equals on the other object, so that both sides must accept each other before their
     * fields are compared.
     */
    public boolean canEqual(Object other) {
        return other instanceof PictureDetailResult;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PictureDetailResult)) return false;
        PictureDetailResult other = (PictureDetailResult) o;
        if (!other.canEqual(this)) return false;
        if (this.gazoId != other.gazoId) return false;
        if (this.isLikeWaiting != other.isLikeWaiting) return false;
        Object this$pictureId = this.pictureId;
        Object other$pictureId = other.pictureId;
        if (this$pictureId == null ? other$pictureId != null : !this$pictureId.equals(other$pictureId))
            return false;
        Object this$title = this.title;
        Object other$title = other.title;
        if (this$title == null ? other$title != null : !this$title.equals(other$title))
            return false;
        Object this$type = this.type;
        Object other$type = other.type;
        if (this$type == null ? other$type != null : !this$type.equals(other$type))
            return false;
        Object this$caption = this.caption;
        Object other$caption = other.caption;
        if (this$caption == null ? other$caption != null : !this$caption.equals(other$caption))
            return false;
        Object this$captionReplacedTalkUrl = this.captionReplacedTalkUrl;
        Object other$captionReplacedTalkUrl = other.captionReplacedTalkUrl;
        if (this$captionReplacedTalkUrl == null ? other$captionReplacedTalkUrl != null : !this$captionReplacedTalkUrl.equals(other$captionReplacedTalkUrl))
            return false;
        Object this$thumbnails = this.thumbnails;
        Object other$thumbnails = other.thumbnails;
        if (this$thumbnails == null ? other$thumbnails != null : !this$thumbnails.equals(other$thumbnails))
            return false;
        Object this$tags = this.tags;
        Object other$tags = other.tags;
        if (this$tags == null ? other$tags != null : !this$tags.equals(other$tags))
            return false;
        Object this$scores = this.scores;
        Object other$scores = other.scores;
        if (this$scores == null ? other$scores != null : !this$scores.equals(other$scores))
            return false;
        Object this$flags = this.flags;
        Object other$flags = other.flags;
        if (this$flags == null ? other$flags != null : !this$flags.equals(other$flags))
            return false;
        Object this$links = this.links;
        Object other$links = other.links;
        if (this$links == null ? other$links != null : !this$links.equals(other$links))
            return false;
        Object this$createdAt = this.createdAt;
        Object other$createdAt = other.createdAt;
        if (this$createdAt == null ? other$createdAt != null : !this$createdAt.equals(other$createdAt))
            return false;
        Object this$likeHandler = this.likeHandler;
        Object other$likeHandler = other.likeHandler;
        if (this$likeHandler == null ? other$likeHandler != null : !this$likeHandler.equals(other$likeHandler))
            return false;
        Object this$pendingLikeRequest = this.pendingLikeRequest;
        Object other$pendingLikeRequest = other.pendingLikeRequest;
        if (this$pendingLikeRequest == null ? other$pendingLikeRequest != null : !this$pendingLikeRequest.equals(other$pendingLikeRequest))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        final long $gazoId = this.gazoId;
        // Folds the 64-bit id into 32 bits by XOR-ing its high half into its low half before the
        // cast.
        result = result * PRIME + (int) ($gazoId >>> 32 ^ $gazoId);
        // Booleans contribute 79 or 97, and null objects below contribute 43, so that null and
        // false still change the hash.
        result = result * PRIME + (this.isLikeWaiting ? 79 : 97);
        Object $pictureId = this.pictureId;
        result = result * PRIME + ($pictureId == null ? 43 : $pictureId.hashCode());
        Object $title = this.title;
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        Object $type = this.type;
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        Object $caption = this.caption;
        result = result * PRIME + ($caption == null ? 43 : $caption.hashCode());
        Object $captionReplacedTalkUrl = this.captionReplacedTalkUrl;
        result = result * PRIME + ($captionReplacedTalkUrl == null ? 43 : $captionReplacedTalkUrl.hashCode());
        Object $thumbnails = this.thumbnails;
        result = result * PRIME + ($thumbnails == null ? 43 : $thumbnails.hashCode());
        Object $tags = this.tags;
        result = result * PRIME + ($tags == null ? 43 : $tags.hashCode());
        Object $scores = this.scores;
        result = result * PRIME + ($scores == null ? 43 : $scores.hashCode());
        Object $flags = this.flags;
        result = result * PRIME + ($flags == null ? 43 : $flags.hashCode());
        Object $links = this.links;
        result = result * PRIME + ($links == null ? 43 : $links.hashCode());
        Object $createdAt = this.createdAt;
        result = result * PRIME + ($createdAt == null ? 43 : $createdAt.hashCode());
        Object $likeHandler = this.likeHandler;
        result = result * PRIME + ($likeHandler == null ? 43 : $likeHandler.hashCode());
        Object $pendingLikeRequest = this.pendingLikeRequest;
        result = result * PRIME + ($pendingLikeRequest == null ? 43 : $pendingLikeRequest.hashCode());
        return result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeLong(this.gazoId);
        out.writeString(this.pictureId);
        out.writeString(this.title);
        out.writeString(this.type);
        out.writeString(this.caption);
        out.writeString(this.captionReplacedTalkUrl);
        out.writeParcelable(thumbnails, flags);
        // Null and empty tags are both written as a count of 0 with no list after it.
        if(tags == null || tags.size() == 0)
        {
            out.writeInt(0);
        }
        else
        {
            out.writeInt(tags.size());
            out.writeStringList(tags);
        }
        out.writeParcelable(album, flags);
        out.writeParcelable(this.scores, flags);
        out.writeParcelable(this.flags, flags);
        out.writeList(this.links);
        out.writeParcelable(profile, flags);
        out.writeString(this.createdAt);
        out.writeLong(apiResultTimeMillis);
        // The cacheable flag travels as 1 or 0.
        out.writeInt(isApiResultCacheable ? 1 : 0);
    }

    /**
     * Android finds this creator by the field name CREATOR when it rebuilds the object from a
     * parcel.
     */
    public static final Parcelable.Creator<PictureDetailResult> CREATOR = new CreatorPictureDetailResult();

    @Override
    public long getDataId()
    {
        return gazoId;
    }

    /**
     * Results for the same pictureId share a cache slot, because the key is only pictureId's hash
     * and not the full content.
     */
    @Override
    public int getApiResultCacheKey()
    {
        return getPictureId().hashCode();
    }

    /**
     * Content hash from hashCode, which covers the fields equals compares.
     */
    @Override
    public int getApiResultCacheKeyHashCode()
    {
        return this.hashCode();
    }

    @Override
    public long getApiResultTimeMillis()
    {
        return apiResultTimeMillis;
    }

    @Override
    public boolean isApiResultCacheable()
    {
        return isApiResultCacheable;
    }

    public String getWebUrl()
    {
        // For example, pictureId "abc" asks PrcmUrl for "/pics/i/abc".
        return PrcmUrl.getUrl("/pics/i/" + pictureId);
    }

    public long getGazoId()
    {
        return gazoId;
    }

    public String getPictureId()
    {
        return pictureId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getType()
    {
        return type;
    }

    /**
     * This and the getters below through getLinks throw ApiResultReducedException when parse did
     * not receive their section, rather than returning null.
     */
    public String getCaption() throws ApiResultReducedException
    {
        if(caption == null)
        {
            throw new ApiResultReducedException();
        }
        return caption;
    }

    public String getCaptionReplacedTalkUrl() throws ApiResultReducedException
    {
        if(captionReplacedTalkUrl == null)
        {
            throw new ApiResultReducedException();
        }
        return captionReplacedTalkUrl;
    }

    public Thumbnails getThumbnails() throws ApiResultReducedException
    {
        if(thumbnails == null)
        {
            throw new ApiResultReducedException();
        }
        return thumbnails;
    }

    public String[] getTags() throws ApiResultReducedException
    {
        if(tags == null)
        {
            throw new ApiResultReducedException();
        }
        // Returns a new array, so callers cannot change the internal tags list.
        return tags.toArray(new String[tags.size()]);
    }

    public AlbumDetailResult getAlbum() throws ApiResultReducedException
    {
        if(album == null)
        {
            throw new ApiResultReducedException();
        }
        return album;
    }

    public Scores getScores() throws ApiResultReducedException
    {
        if(scores == null)
        {
            throw new ApiResultReducedException();
        }
        return scores;
    }

    public Flags getFlags() throws ApiResultReducedException
    {
        if(flags == null)
        {
            throw new ApiResultReducedException();
        }
        return flags;
    }

    public List<Link> getLinks() throws ApiResultReducedException
    {
        if(links == null)
        {
            throw new ApiResultReducedException();
        }
        return links;
    }

    /**
     * Unlike the getters above, this can return null when no profile was received.
     */
    public ProfileApiResult getProfile()
    {
        return profile;
    }

    public String getCreatedAt()
    {
        return createdAt;
    }

    /**
     * Java runs field initializers before any constructor body, so these listeners already exist
     * when parse, copy and the Parcel constructor register them.
     */
    private ApiResultCache.ApiResultCachePriorityListener<PictureDetailResult> updateListener = new PictureDetailResultApiResultCachePriorityListener();
    private ApiResultCache.ApiResultCacheListener<AlbumDetailResult> albumCacheListener = new AlbumDetailResultApiResultCacheListener();
    private ApiResultCache.ApiResultCacheListener<ProfileApiResult> profileCacheListener = new ProfileApiResultApiResultCacheListener();

    /**
     * Only failures are reported here. Success is handled inside LikeApiWorkerCallBack.
     */
    public static interface LikeCallback
    {
        /**
         * いいね処理が失敗した場合に呼ばれます。
         */
        void onException(boolean isLike, boolean isAuthorizationRequired, Exception exception);
    }

    /**
     * Registered at priority 10 on the picture cache. It refreshes this instance from a newer
     * cached result.
     */
    public class PictureDetailResultApiResultCachePriorityListener implements ApiResultCache.ApiResultCachePriorityListener<PictureDetailResult>
    {
        private PictureDetailResultApiResultCachePriorityListener()
        {
        }

        @Override
        public void onUpdateApiResultCache(PictureDetailResult result)
        {
            // Does nothing when the cache says this instance is current. Otherwise it copies every
            // field from the newer result into this object.
            if(!cache.isOutDated(PictureDetailResult.this))
            {
                return;
            }
            copy(result);
        }

        @Override
        public int getPriority()
        {
            return 10;
        }
    }

    public class AlbumDetailResultApiResultCacheListener implements ApiResultCache.ApiResultCacheListener<AlbumDetailResult>
    {
        private AlbumDetailResultApiResultCacheListener()
        {
        }

        @Override
        public void onUpdateApiResultCache(AlbumDetailResult result)
        {
            // Takes the updated album from the album cache as it is, with no staleness check.
            album = result;
        }
    }

    public class ProfileApiResultApiResultCacheListener implements ApiResultCache.ApiResultCacheListener<ProfileApiResult>
    {
        private ProfileApiResultApiResultCacheListener()
        {
        }

        @Override
        public void onUpdateApiResultCache(ProfileApiResult result)
        {
            // Takes the updated profile as it is, with no staleness check.
            profile = result;
        }
    }

    /**
     * Image variants by size. The JSON keys "original", "l", "m", "s" and "ss" map to original,
     * large, middle, small and exsmall. A missing key leaves that field null.
     */
    public static final class Thumbnails implements Parcelable
    {
        public final PrcmOnlineThumbnail original;
        public final PrcmOnlineThumbnail large;
        public final PrcmOnlineThumbnail middle;
        public final PrcmOnlineThumbnail small;
        public final PrcmOnlineThumbnail exsmall;

        public enum SIZE
        {
            ORIGINAL, LARGE, MIDDLE, SMALL, EXTRA_SMALL
        }

        public Thumbnails(JsonNode node)
        {
            original = node.has("original") ? new PrcmOnlineThumbnail(node.get("original")) : null;
            large = node.has("l") ? new PrcmOnlineThumbnail(node.get("l")) : null;
            middle = node.has("m") ? new PrcmOnlineThumbnail(node.get("m")) : null;
            small = node.has("s") ? new PrcmOnlineThumbnail(node.get("s")) : null;
            exsmall = node.has("ss") ? new PrcmOnlineThumbnail(node.get("ss")) : null;
        }

        /**
         * Maps the SIZE enum to the matching field and may return null when that variant was not
         * in the JSON.
         */
        public PrcmOnlineThumbnail get(SIZE size)
        {
            switch(size)
            {
            case ORIGINAL:
                return original;
            case LARGE:
                return large;
            case MIDDLE:
                return middle;
            case SMALL:
                return small;
            case EXTRA_SMALL:
                return exsmall;
            default:
                return null;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Thumbnails)) return false;
            Thumbnails other = (Thumbnails) o;
            Object this$original = this.original;
            Object other$original = other.original;
            if (this$original == null ? other$original != null : !this$original.equals(other$original))
                return false;
            Object this$large = this.large;
            Object other$large = other.large;
            if (this$large == null ? other$large != null : !this$large.equals(other$large))
                return false;
            Object this$middle = this.middle;
            Object other$middle = other.middle;
            if (this$middle == null ? other$middle != null : !this$middle.equals(other$middle))
                return false;
            Object this$small = this.small;
            Object other$small = other.small;
            if (this$small == null ? other$small != null : !this$small.equals(other$small))
                return false;
            Object this$exsmall = this.exsmall;
            Object other$exsmall = other.exsmall;
            if (this$exsmall == null ? other$exsmall != null : !this$exsmall.equals(other$exsmall))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            Object $original = this.original;
            result = result * PRIME + ($original == null ? 43 : $original.hashCode());
            Object $large = this.large;
            result = result * PRIME + ($large == null ? 43 : $large.hashCode());
            Object $middle = this.middle;
            result = result * PRIME + ($middle == null ? 43 : $middle.hashCode());
            Object $small = this.small;
            result = result * PRIME + ($small == null ? 43 : $small.hashCode());
            Object $exsmall = this.exsmall;
            result = result * PRIME + ($exsmall == null ? 43 : $exsmall.hashCode());
            return result;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            // writeValue accepts null, so absent variants survive the parcel. The constructor
            // below reads them back in the same order.
            out.writeValue(original);
            out.writeValue(large);
            out.writeValue(middle);
            out.writeValue(small);
            out.writeValue(exsmall);
        }

        public Thumbnails(Parcel in)
        {
            original = (PrcmOnlineThumbnail)in.readValue(PrcmOnlineThumbnail.class.getClassLoader());
            large = (PrcmOnlineThumbnail)in.readValue(PrcmOnlineThumbnail.class.getClassLoader());
            middle = (PrcmOnlineThumbnail)in.readValue(PrcmOnlineThumbnail.class.getClassLoader());
            small = (PrcmOnlineThumbnail)in.readValue(PrcmOnlineThumbnail.class.getClassLoader());
            exsmall = (PrcmOnlineThumbnail)in.readValue(PrcmOnlineThumbnail.class.getClassLoader());
        }

        public static final Parcelable.Creator<Thumbnails> CREATOR = new CreatorThumbnails();

        public static class CreatorThumbnails implements Parcelable.Creator<Thumbnails>
        {
            private CreatorThumbnails()
            {
            }

            @Override
            public Thumbnails createFromParcel(Parcel in)
            {
                return new Thumbnails(in);
            }

            @Override
            public Thumbnails[] newArray(int size)
            {
                return new Thumbnails[size];
            }
        }
    }

    /**
     * Counters parsed from the singular JSON keys "view", "warn", "comment" and "like". All four
     * keys must exist, or node.get returns null and asInt throws a NullPointerException.
     */
    public static final class Scores implements Parcelable
    {
        public final int views;
        public final int warns;
        public final int comments;
        public final int likes;

        public Scores(JsonNode node)
        {
            views = node.get("view").asInt();
            warns = node.get("warn").asInt();
            comments = node.get("comment").asInt();
            likes = node.get("like").asInt();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Scores)) return false;
            Scores other = (Scores) o;
            if (this.views != other.views) return false;
            if (this.warns != other.warns) return false;
            if (this.comments != other.comments) return false;
            return this.likes == other.likes;
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.views;
            result = result * PRIME + this.warns;
            result = result * PRIME + this.comments;
            result = result * PRIME + this.likes;
            return result;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            // Written in the same order the Parcel constructor reads them.
            out.writeInt(views);
            out.writeInt(warns);
            out.writeInt(comments);
            out.writeInt(likes);
        }

        public Scores(Parcel in)
        {
            views = in.readInt();
            warns = in.readInt();
            comments = in.readInt();
            likes = in.readInt();
        }

        public static final Parcelable.Creator<Scores> CREATOR = new CreatorScores();

        public static class CreatorScores implements Parcelable.Creator<Scores>
        {
            private CreatorScores()
            {
            }

            @Override
            public Scores createFromParcel(Parcel in)
            {
                return new Scores(in);
            }

            @Override
            public Scores[] newArray(int size)
            {
                return new Scores[size];
            }
        }

    }

    /**
     * Per-picture booleans from the "is_*" keys. All seven must exist, for the same reason as in
     * Scores. isLiked drives the like debounce check, and isTemporary blocks caching.
     */
    public static final class Flags implements Parcelable
    {
        public final boolean isOwner;
        public final boolean isLiked;
        public final boolean isWarn;
        public final boolean isDecome;
        public final boolean isCollected;
        public final boolean isPublic;
        public final boolean isTemporary;

        public Flags(JsonNode node)
        {
            isOwner = node.get("is_owner").asBoolean();
            isLiked = node.get("is_liked").asBoolean();
            isWarn = node.get("is_warn").asBoolean();
            isDecome = node.get("is_decome").asBoolean();
            isCollected = node.get("is_collected").asBoolean();
            isPublic = node.get("is_public").asBoolean();
            isTemporary = node.get("is_temporary").asBoolean();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Flags)) return false;
            Flags other = (Flags) o;
            if (this.isOwner != other.isOwner) return false;
            if (this.isLiked != other.isLiked) return false;
            if (this.isWarn != other.isWarn) return false;
            if (this.isDecome != other.isDecome) return false;
            if (this.isCollected != other.isCollected) return false;
            if (this.isPublic != other.isPublic) return false;
            return this.isTemporary == other.isTemporary;
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.isOwner ? 79 : 97);
            result = result * PRIME + (this.isLiked ? 79 : 97);
            result = result * PRIME + (this.isWarn ? 79 : 97);
            result = result * PRIME + (this.isDecome ? 79 : 97);
            result = result * PRIME + (this.isCollected ? 79 : 97);
            result = result * PRIME + (this.isPublic ? 79 : 97);
            result = result * PRIME + (this.isTemporary ? 79 : 97);
            return result;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            // Each boolean is stored as 1 or 0 and read back as true only when it equals 1.
            out.writeInt(isOwner ? 1 : 0);
            out.writeInt(isLiked ? 1 : 0);
            out.writeInt(isWarn ? 1 : 0);
            out.writeInt(isDecome ? 1 : 0);
            out.writeInt(isCollected ? 1 : 0);
            out.writeInt(isPublic ? 1 : 0);
            out.writeInt(isTemporary ? 1 : 0);
        }

        public Flags(Parcel in)
        {
            isOwner = in.readInt() == 1;
            isLiked = in.readInt() == 1;
            isWarn = in.readInt() == 1;
            isDecome = in.readInt() == 1;
            isCollected = in.readInt() == 1;
            isPublic = in.readInt() == 1;
            isTemporary = in.readInt() == 1;
        }

        public static final Parcelable.Creator<Flags> CREATOR = new CreatorFlags();

        public static class CreatorFlags implements Parcelable.Creator<Flags>
        {
            private CreatorFlags()
            {
            }

            @Override
            public Flags createFromParcel(Parcel in)
            {
                return new Flags(in);
            }

            @Override
            public Flags[] newArray(int size)
            {
                return new Flags[size];
            }
        }
    }

    /**
     * A link attached to the picture. Its type comes from the JSON "label" key.
     */
    public static final class Link implements Parcelable
    {
        public static enum Type
        {
            TALK_CONTENT("prcm_talk_content"), OTHER("other");

            private String label;

            private Type(String label)
            {
                this.label = label;
            }

            public String getLabel()
            {
                return label;
            }

            /**
             * Scans every constant for a matching label. "prcm_talk_content" gives TALK_CONTENT,
             * and any other value, null included, gives OTHER.
             */
            public static Type fromLabel(String label)
            {
                for(Type t : Type.values())
                {
                    if(t.label.equals(label))
                    {
                        return t;
                    }
                }
                return OTHER;
            }
        }

        public final int id;
        public final Type type;
        public final String title;
        public final String url;
        public final String colorString;

        public Link(JsonNode node)
        {
            id = node.get("id").asInt();
            // Unknown labels become OTHER. The parcel writes back only the enum's label, so an
            // unknown label comes back as "other" after a round trip.
            type = Type.fromLabel(node.get("label").asText());
            title = node.get("title").asText();
            url = node.get("url").asText();
            colorString = node.get("color").asText();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Link)) return false;
            Link other = (Link) o;
            if (this.id != other.id) return false;
            Object this$type = this.type;
            Object other$type = other.type;
            if (this$type == null ? other$type != null : !this$type.equals(other$type))
                return false;
            Object this$title = this.title;
            Object other$title = other.title;
            if (this$title == null ? other$title != null : !this$title.equals(other$title))
                return false;
            Object this$url = this.url;
            Object other$url = other.url;
            if (this$url == null ? other$url != null : !this$url.equals(other$url))
                return false;
            Object this$colorString = this.colorString;
            Object other$colorString = other.colorString;
            if (this$colorString == null ? other$colorString != null : !this$colorString.equals(other$colorString))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.id;
            Object $type = this.type;
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            Object $title = this.title;
            result = result * PRIME + ($title == null ? 43 : $title.hashCode());
            Object $url = this.url;
            result = result * PRIME + ($url == null ? 43 : $url.hashCode());
            Object $colorString = this.colorString;
            result = result * PRIME + ($colorString == null ? 43 : $colorString.hashCode());
            return result;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            out.writeInt(id);
            // type is never null, because fromLabel always returns a constant, so getLabel is safe
            // to call here.
            out.writeString(type.getLabel());
            out.writeString(title);
            out.writeString(url);
            out.writeString(colorString);
        }

        public Link(Parcel in)
        {
            id = in.readInt();
            type = Type.fromLabel(in.readString());
            title = in.readString();
            url = in.readString();
            colorString = in.readString();
        }

        public static final Parcelable.Creator<Link> CREATOR = new CreatorLink();

        public static class CreatorLink implements Parcelable.Creator<Link>
        {
            private CreatorLink()
            {
            }

            @Override
            public Link createFromParcel(Parcel in)
            {
                return new Link(in);
            }

            @Override
            public Link[] newArray(int size)
            {
                return new Link[size];
            }
        }
    }

    /**
     * Creator referenced by CREATOR above. It rebuilds through the Parcel constructor, which also
     * reattaches every cache listener.
     */
    public static class CreatorPictureDetailResult implements Parcelable.Creator<PictureDetailResult>
    {
        private CreatorPictureDetailResult()
        {
        }

        @Override
        public PictureDetailResult createFromParcel(Parcel in)
        {
            return new PictureDetailResult(in);
        }

        @Override
        public PictureDetailResult[] newArray(int size)
        {
            return new PictureDetailResult[size];
        }
    }
}
