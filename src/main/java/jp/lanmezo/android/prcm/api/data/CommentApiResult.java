/*
 * Parses one comment on a picture from an API JSON node and carries it through Parcels.
 * addRequiredApiFieldParameters names the JSON fields the constructor reads, including nested user
 * and picture fields. The author's profile is looked up in ProfileApiResult.cache, and the comment
 * registers itself as a cache listener so onUpdateApiResultCache can swap in a later profile. A
 * referenced comment is attached afterwards through setRefComment, which checks it against refNo.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.util.Log;

public class CommentApiResult implements ApiResultCache.ApiResultCacheListener<ProfileApiResult>, Parcelable, HasIdDataResultInterface {

	/**
	 * The fields listed here should cover every field the JSON constructor reads. "user" gets the
	 * profile's required fields plus two follow flags, and "picture" gets the picture-detail
	 * fields plus thumbnails.
	 */
	public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter p) {
		p.addAll("gazo_res_id");
		p.addAll("res_no");
		p.addAll("ref_no");
		p.addAll("comment");
		p.addAll("comment_replaced_talk_url");
		p.addAll("created_at");

		ProfileApiResult.addRequiredApiFieldParameters(p.get("user"), true);
		p.get("user").get("flags").addAll("is_follow");
		p.get("user").get("flags").addAll("is_followed");

		PictureDetailResult.addRequiredApiFieldParameters(p.get("picture"));
		p.get("picture").addAll("thumbnails");
	}

	private final PictureDetailResult picture;
	private final long gazoResId;
	private final int resNo;
	private final int refNo;
	private final String comment;
	private final String commentReplacedTalkUrl;
	private final String createdAt;

	/**
	 * Not final because the profile cache listener replaces it. It stays null when the user node
	 * fails to parse.
	 */
	private ProfileApiResult user;

	/**
	 * Set only through setRefComment or the Parcel constructor; the JSON constructor leaves it
	 * null.
	 */
	private CommentApiResult refComment;

	public CommentApiResult(JsonNode jsonNode) throws ApiIllegalMessageFormatException {
		this(null, jsonNode);
	}

	public CommentApiResult(final PictureDetailResult picture, JsonNode jsonNode) throws ApiIllegalMessageFormatException {
		try {
			// A picture passed in takes priority over one in the JSON, which is parsed only when
			// none is given.
			if (picture == null && jsonNode.has("picture")) {
				this.picture = new PictureDetailResult(jsonNode.get("picture"));
			} else {
				this.picture = picture;
			}

			// A missing required key makes get return null, so the asLong, asInt or asText call
			// throws NullPointerException; the outer catch turns this into a format error.
			this.gazoResId = jsonNode.get("gazo_res_id").asLong();
			this.resNo = jsonNode.get("res_no").asInt();

			// A JSON null ref_no becomes -1, meaning the comment refers to no other comment.
			if (!jsonNode.get("ref_no").isNull()) {
				this.refNo = jsonNode.get("ref_no").asInt();
			} else {
				this.refNo = -1;
			}

			this.comment = jsonNode.get("comment").asText();
			this.commentReplacedTalkUrl = jsonNode.get("comment_replaced_talk_url").asText();
			this.createdAt = jsonNode.get("created_at").asText();

			ProfileApiResult _user;
			// A malformed user node does not fail the whole comment: the error is logged and user
			// stays null.
			try {
				_user = new ProfileApiResult(jsonNode.get("user"));
				// The parsed profile is replaced by what the cache returns for it, and this
				// comment is registered for later updates to it.
				_user = ProfileApiResult.cache.getNewerNoCheck(_user);
				ProfileApiResult.cache.addListener(_user, this);
			} catch (ApiIllegalMessageFormatException e) {
				Log.printStackTrace(e);
				_user = null;
			}
			this.user = _user;

		} catch (NullPointerException e) {
			throw new ApiIllegalMessageFormatException(e);
		}
	}

	public String getComment() {
		return comment;
	}

	public String getCommentReplacedTalkUrl() {
		return commentReplacedTalkUrl;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	@Override
	public long getDataId() {
		return gazoResId;
	}

	public long getGazoResId() {
		return gazoResId;
	}

	public PictureDetailResult getPicture() {
		return picture;
	}

	public CommentApiResult getRefComment() {
		return refComment;
	}

	public int getRefNo() {
		return refNo;
	}

	public int getResNo() {
		return resNo;
	}

	public ProfileApiResult getUser() {
		return user;
	}

	@Override
	public void onUpdateApiResultCache(final ProfileApiResult newData) {
		// Called by the profile cache with a newer profile, so getUser returns the update without
		// reparsing the comment.
		this.user = newData;
	}

	/**
	 * Null clears the reference with no checks. Otherwise refNo must be positive and equal the
	 * other comment's resNo. For example, refNo 3 accepts a comment with resNo 3 and throws
	 * IllegalArgumentException for resNo 4, and refNo -1 throws IllegalAccessError.
	 */
	public void setRefComment(CommentApiResult refComment) {
		if (refComment != null) {
			if (refNo <= 0) {
				throw new IllegalAccessError();
			}
			if (refNo != refComment.getResNo()) {
				throw new IllegalArgumentException();
			}
		}
		this.refComment = refComment;
	}


	/**
	 * Reads fields in exactly the order writeToParcel writes them. The user is read last, looked
	 * up in the cache, and registered for updates like in the JSON constructor.
	 */
	public CommentApiResult(Parcel in) {
		this.picture = in.readParcelable(PictureDetailResult.class.getClassLoader());
		this.gazoResId = in.readLong();
		this.resNo = in.readInt();
		this.refNo = in.readInt();
		this.comment = in.readString();
		this.commentReplacedTalkUrl = in.readString();
		this.createdAt = in.readString();
		this.refComment = in.readParcelable(CommentApiResult.class.getClassLoader());

		final ProfileApiResult _user = in.readParcelable(ProfileApiResult.class.getClassLoader());
		this.user = ProfileApiResult.cache.getNewerNoCheck(_user);
		ProfileApiResult.cache.addListener(_user, this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.picture, flags);
		dest.writeLong(this.gazoResId);
		dest.writeInt(this.resNo);
		dest.writeInt(this.refNo);
		dest.writeString(this.comment);
		dest.writeString(this.commentReplacedTalkUrl);
		dest.writeString(this.createdAt);
		dest.writeParcelable(this.refComment, flags);

		// The user must stay last, because the Parcel constructor reads it after refComment.
		dest.writeParcelable(this.user, flags);
	}

	public static final Parcelable.Creator<CommentApiResult> CREATOR = new CreatorCommentApiResult();
	public static class CreatorCommentApiResult implements Parcelable.Creator<CommentApiResult> {

		private CreatorCommentApiResult() {
		}

		@Override
		public CommentApiResult createFromParcel(Parcel source) {
			return new CommentApiResult(source);
		}

		@Override
		public CommentApiResult[] newArray(int size) {
			return new CommentApiResult[size];
		}

	}
}
