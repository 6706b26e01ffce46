/*
 * Carries the eight notification switches to send in a settings update. Each switch is a nullable
 * Boolean, and null means it was not set. An instance can start empty or be seeded from a
 * NotificationSettingApiResult, which copies every flag of its Flags. Writing to a Parcel flattens
 * each switch to 1 for true and 0 otherwise, so both null and false come back as false after a
 * round trip through the Parcel constructor.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationSettingApiPutParams implements Parcelable {
	/**
	 * Stays null until a setter or the seeding constructor assigns it. The other seven fields
	 * follow the same rule.
	 */
	Boolean liked = null;
	Boolean commented = null;
	Boolean commentReplied = null;
	Boolean followed = null;
	Boolean albumFollowed = null;
	Boolean albumFeedPosted = null;
	Boolean collectionRecommend = null;
	Boolean timelineUpdated = null;

	public Boolean getAlbumFeedPosted() {
		return albumFeedPosted;
	}

	public Boolean getAlbumFollowed() {
		return albumFollowed;
	}

	public Boolean getCollectionRecommend() {
		return collectionRecommend;
	}

	public Boolean getCommentReplied() {
		return commentReplied;
	}

	public Boolean getCommented() {
		return commented;
	}

	public Boolean getFollowed() {
		return followed;
	}

	public Boolean getLiked() {
		return liked;
	}

	public Boolean getTimelineUpdated() { return timelineUpdated; }

	public void setAlbumFeedPosted(final Boolean albumFeedPosted) {
		this.albumFeedPosted = albumFeedPosted;
	}

	public void setAlbumFollowed(final Boolean albumFollowed) {
		this.albumFollowed = albumFollowed;
	}

	public void setCollectionRecommend(final Boolean collectionRecommend) {
		this.collectionRecommend = collectionRecommend;
	}

	public void setCommentReplied(final Boolean commentReplied) {
		this.commentReplied = commentReplied;
	}

	public void setCommented(final Boolean commented) {
		this.commented = commented;
	}

	public void setFollowed(final Boolean followed) {
		this.followed = followed;
	}

	public void setLiked(final Boolean liked) {
		this.liked = liked;
	}

	public void setTimelineUpdated(final Boolean timelineUpdated) { this.timelineUpdated = timelineUpdated; }

	public NotificationSettingApiPutParams() {}

	/**
	 * Each primitive boolean from source.flags is boxed, so a seeded object has no null fields.
	 * Both source and its flags must be non-null.
	 */
	public NotificationSettingApiPutParams(final NotificationSettingApiResult source) {
		liked = source.flags.liked;
		commented = source.flags.commented;
		commentReplied = source.flags.commentReplied;
		followed = source.flags.followed;
		albumFollowed = source.flags.albumFollowed;
		albumFeedPosted = source.flags.albumFeedPosted;
		collectionRecommend = source.flags.collectionRecommend;
		timelineUpdated = source.flags.timelineUpdated;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Boolean.TRUE.equals avoids unboxing a null field: liked = null writes 0, and liked = true
	 * writes 1. These eight writes must stay in the same order as the reads in the Parcel
	 * constructor.
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(Boolean.TRUE.equals(liked) ? 1 : 0);
		dest.writeInt(Boolean.TRUE.equals(commented) ? 1 : 0);
		dest.writeInt(Boolean.TRUE.equals(commentReplied) ? 1 : 0);
		dest.writeInt(Boolean.TRUE.equals(followed) ? 1 : 0);
		dest.writeInt(Boolean.TRUE.equals(albumFollowed) ? 1 : 0);
		dest.writeInt(Boolean.TRUE.equals(albumFeedPosted) ? 1 : 0);
		dest.writeInt(Boolean.TRUE.equals(collectionRecommend) ? 1 : 0);
		dest.writeInt(Boolean.TRUE.equals(timelineUpdated) ? 1 : 0);
	}

	public static final Parcelable.Creator<NotificationSettingApiPutParams> CREATOR = new CreatorNotificationSettingApiPutParams();

	public static class CreatorNotificationSettingApiPutParams implements Parcelable.Creator<NotificationSettingApiPutParams> {
		private CreatorNotificationSettingApiPutParams() {
		}

		@Override
		public NotificationSettingApiPutParams createFromParcel(final Parcel in) {
			return new NotificationSettingApiPutParams(in);
		}

		@Override
		public NotificationSettingApiPutParams[] newArray(final int size) {
			return new NotificationSettingApiPutParams[size];
		}
	}

	/**
	 * Any int other than 1 reads as false, and every field ends up non-null, so an unset switch on
	 * the writing side is not restored as unset.
	 */
	public NotificationSettingApiPutParams(final Parcel in) {
		liked = in.readInt() == 1 ? true : false;
		commented = in.readInt() == 1 ? true : false;
		commentReplied = in.readInt() == 1 ? true : false;
		followed = in.readInt() == 1 ? true : false;
		albumFollowed = in.readInt() == 1 ? true : false;
		albumFeedPosted = in.readInt() == 1 ? true : false;
		collectionRecommend = in.readInt() == 1 ? true : false;
		timelineUpdated = in.readInt() == 1 ? true : false;
	}
}
