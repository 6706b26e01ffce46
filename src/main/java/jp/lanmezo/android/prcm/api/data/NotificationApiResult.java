/*
 * Turns one JSON notification object into a typed Java object. The static parse reads the "type"
 * string, matches it against the string constants and calls the matching subclass constructor.
 * Each subclass first runs the base constructor, which reads id, message, flags and created_at,
 * then reads its own extra fields from the node's "options" object. addRequiredApiFieldParameters
 * lists on a field limiter the keys those constructors read, so the two must be changed together
 * when a field is added. Results are set once during construction and hold mostly final public
 * fields.
 */
package jp.lanmezo.android.prcm.api.data;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.ParseException;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.Log;

/**
 * Base of every notification kind; each concrete subclass fixes its TYPE and adds the payload it
 * finds under "options".
 */
public abstract class NotificationApiResult {
	public enum TYPE { LIKED, FOLLOWED, COMMENT, ALBUM_FOLLOWED, ALBUM_FEED_POSTED, COMMENT_REPLIED, TALK_COMMENT,
		TALK_COMMENT_REPLIED, TALK_SHARE, INQUIRY_REPLY, INFO, WARN, NEWS_COMMENT_REPLY, NEWS_GOOD_BAD, QA, COLLECTION_RECOMMEND,
		MESSAGE, NOVEL,SEARCH,TIMELINE_UPDATED};

	public static final String NOTIFICATION_TYPE_LIKED = "liked";
	public static final String NOTIFICATION_TYPE_FOLLOWED = "followed";
	public static final String NOTIFICATION_TYPE_COMMENT = "comment";
	public static final String NOTIFICATION_TYPE_ALBUM_FOLLOWED = "album_followed";
	public static final String NOTIFICATION_TYPE_ALBUM_FEED_POSTED = "album_feed_posted";
	public static final String NOTIFICATION_TYPE_COMMENT_REPLIED = "comment_replied";
	public static final String NOTIFICATION_TYPE_COLLECTION_RECOMMEND = "collection_recommend";
	public static final String NOTIFICATION_TYPE_TALK_COMMENT = "talk_comment";
	public static final String NOTIFICATION_TYPE_TALK_COMMENT_REPLIED = "talk_comment_replied";
	public static final String NOTIFICATION_TYPE_TALK_SHARE = "talk_share";
	public static final String NOTIFICATION_TYPE_INQUIRY_REPLY = "inquiry_reply";
	public static final String NOTIFICATION_TYPE_INFO = "info";
	public static final String NOTIFICATION_TYPE_WARN = "warn";
	public static final String NOTIFICATION_TYPE_NEWS_COMMENT_REPLY = "news_comment_reply";
	public static final String NOTIFICATION_TYPE_NEWS_GOOD_BAD = "news_good_bad";
	public static final String NOTIFICATION_TYPE_MESSAGE = "message";
	public static final String NOTIFICATION_TYPE_NOVEL = "novel";
	public static final String NOTIFICATION_TYPE_SEARCH = "search";
	public static final String NOTIFICATION_TYPE_TIMELINE_UPDATED = "timeline_updated";

	/** ID */
	public final String id;
	/** タイプ */
	public final TYPE type;
	/** メッセージ */
	public final String message;
	/** Flag情報 */
	public final Flags flags;
	/** created at */
	public final long createdAt;

	/**
	 * Matches the exact, case-sensitive "type" text, e.g. "album_followed" builds
	 * NotificationApiResultAlbumFolowed; any unmatched string throws
	 * ApiIllegalMessageFormatException. Jackson's get returns null for a missing key, so a node
	 * without "type" fails with NullPointerException instead. A new kind needs a string constant,
	 * an enum value, a branch here and a subclass.
	 */
	public static final NotificationApiResult parse(JsonNode node) throws ApiIllegalMessageFormatException {
		final String type = node.get("type").asText();
		if (NOTIFICATION_TYPE_LIKED.equals(type)) {
			return new NotificationApiResultLiked(node);
		} else if (NOTIFICATION_TYPE_FOLLOWED.equals(type)) {
			return new NotificationApiResultFollowed(node);
		} else if (NOTIFICATION_TYPE_COMMENT.equals(type)) {
			return new NotificationApiResultComment(node);
		} else if (NOTIFICATION_TYPE_ALBUM_FOLLOWED.equals(type)) {
			return new NotificationApiResultAlbumFolowed(node);
		} else if (NOTIFICATION_TYPE_ALBUM_FEED_POSTED.equals(type)) {
			return new NotificationApiResultAlbumFeedPosted(node);
		} else if (NOTIFICATION_TYPE_COMMENT_REPLIED.equals(type)) {
			return new NotificationApiResultCommentReplied(node);
		} else if (NOTIFICATION_TYPE_TALK_COMMENT.equals(type)) {
			return new NotificationApiResultTalkComment(node);
		} else if (NOTIFICATION_TYPE_TALK_COMMENT_REPLIED.equals(type)) {
			return new NotificationApiResultTalkCommentReplied(node);
		} else if (NOTIFICATION_TYPE_TALK_SHARE.equals(type)) {
			return new NotificationApiResultTalkShare(node);
		} else if (NOTIFICATION_TYPE_INQUIRY_REPLY.equals(type)) {
			return new NotificationApiResultInquiryReply(node);
		} else if (NOTIFICATION_TYPE_INFO.equals(type)) {
			return new NotificationApiResultInfo(node);
		} else if (NOTIFICATION_TYPE_WARN.equals(type)) {
			return new NotificationApiResultWarn(node);
		} else if (NOTIFICATION_TYPE_NEWS_COMMENT_REPLY.equals(type)) {
			return new NotificationApiResultNewsCommentReply(node);
		} else if (NOTIFICATION_TYPE_NEWS_GOOD_BAD.equals(type)) {
			return new NotificationApiResultNewsGoodBad(node);
		} else if (NOTIFICATION_TYPE_COLLECTION_RECOMMEND.equals(type)) {
			return new NotificationApiResultCollectionRecommend(node);
		} else if (NOTIFICATION_TYPE_MESSAGE.equals(type)){
			return new NotificationApiResultMessage(node);
		} else if (NOTIFICATION_TYPE_NOVEL.equals(type)){
			return new NotificationApiResultNovel(node);
		} else if(NOTIFICATION_TYPE_SEARCH.equals(type)){
			return new NotificationApiResultSearch(node);
		} else if(NOTIFICATION_TYPE_TIMELINE_UPDATED.equals(type)){
			return new NotificationApiResultTimelineUpdated(node);
		} else {
			throw new ApiIllegalMessageFormatException();
		}
	}

	/**
	 * Used by subclasses that have only the node; builds Flags from the node's "flags" object,
	 * which must therefore be present.
	 */
	public NotificationApiResult( final TYPE type,final JsonNode node ) throws ApiIllegalMessageFormatException {
		this(type, node, new Flags(node.get("flags")));
	}
	/**
	 * Lets a caller supply Flags already built; id and message are taken as text, so numeric ids
	 * become their decimal string.
	 */
	public NotificationApiResult( final TYPE type,final JsonNode node, final Flags flags ) throws ApiIllegalMessageFormatException {

		id = node.get("id").asText();
		this.type = type;
		message = node.get("message").asText();
		this.flags = flags;

		// The local is needed because createdAt is final and must be assigned exactly once, which
		// cannot be done from both a try and its catch. A created_at that DateUtil cannot parse
		// leaves 0 instead of rejecting the whole notification; only ParseException is swallowed.
		long createdDate = 0L;
		try{
			createdDate = DateUtil.toDate(node.get("created_at").asText()).getTime();
		} catch (final ParseException e) { }
		createdAt = createdDate;
	}

	/**
	 * Registers the keys the constructors in this file read: the five base keys plus everything
	 * under "options" that the subclasses use.
	 */
	public static void addRequiredApiFieldParameters(final ApiFieldParameterLimiter fields) {
		fields.addAll("id");
		fields.addAll("type");
		fields.addAll("message");
		fields.addAll("flags");
		fields.addAll("created_at");
		// The get calls reach nested objects, mirroring the paths read below, such as
		// options.picture.album for the album of an album-feed post and options.picture.profile
		// for the collection-recommend user.
		final ApiFieldParameterLimiter options = fields.get("options");
		ProfileApiResult.addRequiredApiFieldParameters(options.get("user"),true);
		PictureDetailResult.addRequiredApiFieldParameters(options.get("picture"));
		AlbumDetailResult.addRequiredApiFieldParameters(options.get("album"));
		AlbumDetailResult.addRequiredApiFieldParameters(options.get("picture").get("album"));
		options.get("picture").get("thumbnails").addAll("m");
		options.addAll("url");
		options.get("icon_url").addAll("xhdpi");
		options.get("icon_url").addAll("xxhdpi");
		options.addAll("talk");
		options.addAll("news_image_url");
		options.addAll("keyword");
		options.get("user").get("flags").addAll("is_follow");
		options.get("user").get("flags").addAll("is_followed");
		ProfileApiResult.addRequiredApiFieldParameters(options.get("picture").get("profile"),true);
	}

	// Flag情報
	public static class Flags{
		/** 既読フラグ */
		public final boolean read;

		@Deprecated
		public Flags(final boolean read) {
			this.read = read;
		}
		/**
		 * A missing is_read key counts as unread (false); the node itself must not be null.
		 */
		public Flags(final JsonNode node){

			if( node.has("is_read") ){
				read = node.get("is_read").asBoolean();
			}else{
				read = false;
			}
		}

	}

	// 作品いいね、History
	public static class NotificationApiResultLiked extends NotificationApiResult {

		/** 作品情報 */
		public final PictureDetailResult picture;

		/** ユーザー情報 */
		public final ProfileApiResult user;	//いいねをしたユーザー

		/**
		 * options.picture must exist as a key; JSON null there gives a null picture. user is
		 * parsed with no null check, so options.user must hold a profile object.
		 */
		public NotificationApiResultLiked( final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.LIKED,node);

			if( !node.get("options").get("picture").isNull() ){
				picture = new PictureDetailResult(node.get("options").get("picture"));
			}else{
				picture = null;
			}
			user = new ProfileApiResult(node.get("options").get("user"));
		}
	}

	// フォローされた、History
	public static class NotificationApiResultFollowed extends NotificationApiResultWithProfile {
		/**
		 * Carries only the base fields plus the user from NotificationApiResultWithProfile.
		 */
		public NotificationApiResultFollowed( final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.FOLLOWED,node);
		}
	}

	// コメントした、History
	public static class NotificationApiResultComment extends NotificationApiResultWithProfile {

		/** 作品情報 */
		public final PictureDetailResult picture;

		/**
		 * user is already set by the WithProfile base; picture follows the same JSON-null rule as
		 * in NotificationApiResultLiked.
		 */
		public NotificationApiResultComment( final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.COMMENT,node);

			if( !node.get("options").get("picture").isNull() ){
				picture = new PictureDetailResult(node.get("options").get("picture"));
			}else{
				picture = null;
			}
		}

	}

	// アルバムをフォローされた、History
	public static class NotificationApiResultAlbumFolowed extends NotificationApiResultWithProfile {

		/** アルバム情報 */
		public final AlbumDetailResult album;	// フォローされたアルバム
		/** 作品情報 */
		public final PictureDetailResult picture;

		/**
		 * album is parsed unconditionally, so options.album must be an object, while picture may
		 * be JSON null.
		 */
		public NotificationApiResultAlbumFolowed( final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.ALBUM_FOLLOWED,node);

			album = new AlbumDetailResult(node.get("options").get("album"));
			if( !node.get("options").get("picture").isNull() ){
				picture = new PictureDetailResult(node.get("options").get("picture"));
			}else{
				picture = null;
			}
		}
	}

	// アルバムに新規投稿があった時、History
	public static class NotificationApiResultAlbumFeedPosted extends NotificationApiResult {

		/** 作品情報 */
		public final PictureDetailResult picture;
		/** アルバム情報 */
		public final AlbumDetailResult album;

		/**
		 * Here picture is required, and album is not read from options but taken from the picture.
		 * If getAlbum throws ApiResultReducedException the trace is logged and album stays null;
		 * the local variable lets the final field be assigned once after the try.
		 */
		public NotificationApiResultAlbumFeedPosted( final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.ALBUM_FEED_POSTED,node);

			picture = new PictureDetailResult(node.get("options").get("picture"));
			AlbumDetailResult album = null;
			try{
				album = picture.getAlbum();
			}catch( final ApiResultReducedException e ){
				Log.printStackTrace(e);
			}
			this.album = album;
		}

	}

	// コメント返信、History
	public static class NotificationApiResultCommentReplied extends NotificationApiResultWithProfile {

		/** 作品情報 */
		public final PictureDetailResult picture;

		/**
		 * Same shape as NotificationApiResultComment: user from the base, picture null when
		 * options.picture is JSON null.
		 */
		public NotificationApiResultCommentReplied( final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.COMMENT_REPLIED,node);

			if( !node.get("options").get("picture").isNull() ){
				picture = new PictureDetailResult(node.get("options").get("picture"));
			}else{
				picture = null;
			}
		}

	}

	// トーク
	public static class NotificationApiResultTalkComment extends  NotificationApiResultWithProfile {
		/** トーク本文情報 */
		public final TalkDetailResult talk;

		/**
		 * Unlike the picture checks, this tolerates both a missing talk key and JSON null, leaving
		 * talk null in either case; the two talk classes below follow the same rule.
		 */
		public NotificationApiResultTalkComment( final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.TALK_COMMENT,node);

			if(node.get("options").has("talk") && !node.get("options").get("talk").isNull() ){
				talk = new TalkDetailResult(node.get("options").get("talk"));
			}else{
				talk = null;
			}
		}
	}

	// トーク
	public static class NotificationApiResultTalkCommentReplied extends  NotificationApiResultWithProfile {
		/** トーク本文情報 */
		public final TalkDetailResult talk;

		public NotificationApiResultTalkCommentReplied( final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.TALK_COMMENT_REPLIED,node);

			if(node.get("options").has("talk") && !node.get("options").get("talk").isNull() ){
				talk = new TalkDetailResult(node.get("options").get("talk"));
			}else{
				talk = null;
			}
		}
	}

	// トーク
	public static class NotificationApiResultTalkShare extends  NotificationApiResultWithProfile {
		/** トーク本文情報 */
		public final TalkDetailResult talk;

		public NotificationApiResultTalkShare( final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.TALK_SHARE,node);

			if(node.get("options").has("talk") && !node.get("options").get("talk").isNull() ){
				talk = new TalkDetailResult(node.get("options").get("talk"));
			}else{
				talk = null;
			}
		}
	}

	// 問い合わせ返信
	public static class NotificationApiResultInquiryReply extends NotificationApiResult {

		/**
		 * Set only by parseUrl and stays null when options has no url key.
		 */
		public String mUrl = null;
		/**
		 * Delegates to the two-argument constructor, which runs only the base parse and leaves
		 * mUrl null; url is read afterwards.
		 */
		public NotificationApiResultInquiryReply(final JsonNode node ) throws ApiIllegalMessageFormatException {
			this( TYPE.INQUIRY_REPLY, node);
			parseUrl(node);
		}
		/**
		 * Needs an options object; a url key holding JSON null yields the text "null" from asText.
		 */
		public void parseUrl(final JsonNode node){
			if(node.get("options").has("url")) {
				mUrl = node.get("options").get("url").asText();
			} 
		}
		public NotificationApiResultInquiryReply(final TYPE type, final JsonNode node) throws ApiIllegalMessageFormatException {
			super(type, node);
		}

	}

	public static class NotificationApiResultInfo extends NotificationApiResultInquiryReply {
		public String mXhdpi = null;
		public String mXxhdpi = null;
		/**
		 * Passing TYPE.INFO to the two-argument super constructor skips the inquiry url parse, so
		 * parseUrl is called here before the icon URLs.
		 */
		public NotificationApiResultInfo(final JsonNode node ) throws ApiIllegalMessageFormatException {
			super( TYPE.INFO, node );

			parseUrl(node);
			parseIconUrl(node);
		}
		/**
		 * Each density key is read only when present, so mXhdpi and mXxhdpi can be null
		 * independently of each other.
		 */
		private void parseIconUrl(final JsonNode node){
			if(node.get("options").has("icon_url")) {
				final JsonNode iconNode = node.get("options").get("icon_url");
				if (iconNode == null) {
					return;
				}
				if (iconNode.has("xhdpi")) {
					mXhdpi = iconNode.get("xhdpi").asText();
				}
				if (iconNode.has("xxhdpi")) {
					mXxhdpi = iconNode.get("xxhdpi").asText();
				}
			} 
		}
	}

	// 警告
	public static class NotificationApiResultWarn extends NotificationApiResult {
		public String mUrl = null;
		public String mXhdpi = null;
		public String mXxhdpi = null;

		/**
		 * Same pattern as the inquiry reply: the two-argument constructor only runs the base
		 * parse, then url and the icon URLs are filled in.
		 */
		public NotificationApiResultWarn(final JsonNode node ) throws ApiIllegalMessageFormatException {
			this( TYPE.WARN, node);
			parseUrl(node);
			parseIconUrl(node);
		}
		private void parseIconUrl(final JsonNode node){
			if(node.get("options").has("icon_url")) { 
				final JsonNode iconNode = node.get("options").get("icon_url");
				if (iconNode == null) {
					return;
				}
				if (iconNode.has("xhdpi")) {
					mXhdpi = iconNode.get("xhdpi").asText();
				}
				if (iconNode.has("xxhdpi")) {
					mXxhdpi = iconNode.get("xxhdpi").asText();
				}
			} 
		}
		public NotificationApiResultWarn(final TYPE type, final JsonNode node) throws ApiIllegalMessageFormatException {
			super(type, node);
		}
		public void parseUrl(final JsonNode node){
			if(node.get("options").has("url")) {
				mUrl = node.get("options").get("url").asText();
			} 
		}
	}
	// ニュースコメント返信
	public static class NotificationApiResultNewsCommentReply extends NotificationApiResult {
		public String mUrl = null;
		public String mNewsImageUrl = null;

		/**
		 * The two-argument constructor parses only base fields; parseUrl here also fills
		 * mNewsImageUrl from news_image_url.
		 */
		public NotificationApiResultNewsCommentReply(final JsonNode node ) throws ApiIllegalMessageFormatException {
			this( TYPE.NEWS_COMMENT_REPLY, node);
			parseUrl(node);
		}
		public void parseUrl(final JsonNode node){
			if(node.get("options").has("url")) {
				mUrl = node.get("options").get("url").asText();
			} 
			if(node.get("options").has("news_image_url")) {
				mNewsImageUrl = node.get("options").get("news_image_url").asText();
			} 
		}

		public NotificationApiResultNewsCommentReply(final TYPE type, final JsonNode node) throws ApiIllegalMessageFormatException {
			super(type, node);
		}

	}

	// ニュースいいね/バッド
	public static class NotificationApiResultNewsGoodBad extends NotificationApiResult {
		public String mUrl = null;
		public String mNewsImageUrl = null;

		/**
		 * Same fields and parsing as the news comment reply, tagged NEWS_GOOD_BAD.
		 */
		public NotificationApiResultNewsGoodBad(final JsonNode node ) throws ApiIllegalMessageFormatException {
			this( TYPE.NEWS_GOOD_BAD, node);
			parseUrl(node);
		}
		public void parseUrl(final JsonNode node){
			if(node.get("options").has("url")) {
				mUrl = node.get("options").get("url").asText();
			} 
			if(node.get("options").has("news_image_url")) {
				mNewsImageUrl = node.get("options").get("news_image_url").asText();
			} 
		}

		public NotificationApiResultNewsGoodBad(final TYPE type, final JsonNode node) throws ApiIllegalMessageFormatException {
			super(type, node);
		}

	}

	// コレクションレコメンド(通知)
	public static class NotificationApiResultCollectionRecommend extends NotificationApiResult {

		/** 作品情報 */
		public final PictureDetailResult picture;
		/** ユーザー情報 */
		public final ProfileApiResult user;

		/**
		 * user comes from picture.profile, not options.user, and is null when picture is null or
		 * profile is JSON null. The picture != null test must come first: for a JSON-null picture,
		 * get("profile") returns null and isNull would throw.
		 */
		public NotificationApiResultCollectionRecommend( final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.COLLECTION_RECOMMEND,node);

			if( !node.get("options").get("picture").isNull() ){
				picture = new PictureDetailResult(node.get("options").get("picture"));
			}else{
				picture = null;
			}

			if( picture != null && !node.get("options").get("picture").get("profile").isNull() ){
				user = new ProfileApiResult(node.get("options").get("picture").get("profile"));
			}else{
				user = null;
			}
		}
	}
	public static class NotificationApiResultMessage extends NotificationApiResult {
		public String url = null;
		public String xhdpi = null;
		public String xxhdpi = null;
		/**
		 * url, xhdpi and xxhdpi each stay null when their key is absent from options.
		 */
		public NotificationApiResultMessage(final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.MESSAGE,node);
			parseUrl(node);
			parseIconUrl(node);
		}
		public void parseUrl(final JsonNode node){
			if(node.get("options").has("url")) {
				url = node.get("options").get("url").asText();
			} 
		}
		private void parseIconUrl(final JsonNode node){
			if(node.get("options").has("icon_url")) {
				final JsonNode iconNode = node.get("options").get("icon_url");
				if (iconNode == null) { 
					return;
				}
				if (iconNode.has("xhdpi")) {
					xhdpi = iconNode.get("xhdpi").asText();
				}
				if (iconNode.has("xxhdpi")) {
					xxhdpi = iconNode.get("xxhdpi").asText();
				}
			} 
		}
	}

	public static class NotificationApiResultNovel extends NotificationApiResult {
		public String url = null;
		public String xhdpi = null;
		public String xxhdpi = null;
		/**
		 * Same layout and parsing as NotificationApiResultMessage, tagged NOVEL.
		 */
		public NotificationApiResultNovel(final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.NOVEL,node);
			parseUrl(node);
			parseIconUrl(node);
		}
		public void parseUrl(final JsonNode node){
			if(node.get("options").has("url")) {
				url = node.get("options").get("url").asText();
			} 
		}
		private void parseIconUrl(final JsonNode node){
			if(node.get("options").has("icon_url")) {
				final JsonNode iconNode = node.get("options").get("icon_url");
				if (iconNode == null) { 
					return;
				}
				if (iconNode.has("xhdpi")) {
					xhdpi = iconNode.get("xhdpi").asText();
				}
				if (iconNode.has("xxhdpi")) {
					xxhdpi = iconNode.get("xxhdpi").asText();
				}
			} 
		}
	}
	
	public static class NotificationApiResultSearch extends NotificationApiResult{
		public String keyword = null;
		public String xhdpi = null;
		public String xxhdpi = null;
		/** 作品情報 */
		public final PictureDetailResult picture;
		/**
		 * picture is assigned before the icon block because its early return leaves the
		 * constructor, which compiles only once every final field is set.
		 */
		public NotificationApiResultSearch(final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.SEARCH,node);
			if( !node.get("options").get("picture").isNull() ){
				picture = new PictureDetailResult(node.get("options").get("picture"));
			}else{
				picture = null;
			}
			if(node.get("options").has("keyword")) {
				keyword = node.get("options").get("keyword").asText();
			} 
			if(node.get("options").has("icon_url")) {
				final JsonNode iconNode = node.get("options").get("icon_url");
				if (iconNode == null) { 
					return;
				}
				if (iconNode.has("xhdpi")) {
					xhdpi = iconNode.get("xhdpi").asText();
				}
				if (iconNode.has("xxhdpi")) {
					xxhdpi = iconNode.get("xxhdpi").asText();
				}
			} 
		}		
	}
	public static class NotificationApiResultTimelineUpdated extends NotificationApiResult{

		/** 作品情報 */
		public final PictureDetailResult picture;
		/** ユーザー情報 */
		public final ProfileApiResult user;
		
		/**
		 * Both picture and user become null when their options key is JSON null; the keys
		 * themselves must be present.
		 */
		public NotificationApiResultTimelineUpdated(final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(TYPE.TIMELINE_UPDATED,node);
			if( !node.get("options").get("picture").isNull() ){
				picture = new PictureDetailResult(node.get("options").get("picture"));
			}else{
				picture = null;
			}
			if( !node.get("options").get("user").isNull() ){
				user = new ProfileApiResult(node.get("options").get("user"));
			}else{
				user = null;
			}
		}

	}

	// QA(通知)
	public static class NotificationApiResultQa extends NotificationApiResultWithProfile {

		public String url;

		/**
		 * Unlike the inquiry classes, the two-argument constructor already calls parseUrl, so url
		 * is set through either constructor; url has no initializer, so nothing resets it after
		 * that call.
		 */
		public NotificationApiResultQa( final JsonNode node ) throws ApiIllegalMessageFormatException {
			this(TYPE.QA, node);
		}

		public void parseUrl(final JsonNode node){ 
			if(node.get("options").has("url")) {
				url = node.get("options").get("url").asText();
			} 
		}

		public NotificationApiResultQa(final TYPE type, final JsonNode node) throws ApiIllegalMessageFormatException {
			super(type, node);
			parseUrl(node);
		}

	}

	// ユーザー情報を含むタイプ
	// フォロー, コメント, アルバムフォロー, コメント返信
	public static class NotificationApiResultWithProfile extends NotificationApiResult {

		/** ユーザー情報 */
		public final ProfileApiResult user;

		/**
		 * options.user is parsed unconditionally; subclass constructors read their own fields only
		 * after this has run.
		 */
		public NotificationApiResultWithProfile(final TYPE type,final JsonNode node ) throws ApiIllegalMessageFormatException {
			super(type, node);
			user = new ProfileApiResult(node.get("options").get("user"));
		}
	}
}
