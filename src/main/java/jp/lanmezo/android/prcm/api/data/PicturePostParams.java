/*
 * Extends the picture info fields with a single picture file, an album id, a twitter int and a
 * sysId for posting, and passes them through a Parcel. writeToParcel and the Parcel constructor
 * share one order: sysId, albumId, picture path, twitter, title, caption, tags. gazoId is not
 * written, so an object restored from a Parcel has the default -1.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class PicturePostParams extends PictureInfoUpdatePutParams implements Parcelable {

	public File getPicture() {
		return picture;
	}

	public int getTwitter() {
		return twitter;
	}

	public String getAlbumId() {
		return albumId;
	}

	public int getSysId() {
		return sysId;
	}

	protected File picture;
	protected String albumId;
	protected int twitter;
	protected int sysId;

	public void setPicture(final File picture) { this.picture = picture; }
	public void setAlbumId(final String albumId) { this.albumId = albumId; }
	public void setTwitter(final int twitter) {	this.twitter = twitter; }
	public void setSysId(final int sysId) { this.sysId = sysId; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(sysId);
		dest.writeString(albumId);
		// picture must be set before parceling, because its path is read here.
		dest.writeString(picture.getPath());
		dest.writeInt(twitter);
		dest.writeString(getTitle());
		dest.writeString(getCaption());
		dest.writeStringArray(getTags());
	}

	public static final Parcelable.Creator<PicturePostParams> CREATOR = new CreatorPicturePostParams();

	public static class CreatorPicturePostParams implements Parcelable.Creator<PicturePostParams> {
		private CreatorPicturePostParams() {
		}

		@Override
		public PicturePostParams createFromParcel(final Parcel in) {
			return new PicturePostParams(in);
		}

		@Override
		public PicturePostParams[] newArray(final int size) {
			return new PicturePostParams[size];
		}
	}

	public PicturePostParams() {}

	/**
	 * super(source) copies the id, title, caption and tags. The File reference is shared, not
	 * copied.
	 */
	public PicturePostParams(final PicturePostParams source) {
		super(source);

		albumId = source.albumId;
		sysId = source.sysId;
		picture = source.picture;
		twitter = source.twitter;
	}

	public PicturePostParams(final Parcel in) {
		sysId = in.readInt();
		albumId = in.readString();
		picture = new File(in.readString());
		twitter = in.readInt();
		setTitle(in.readString());
		setCaption(in.readString());

		// getTags always returns a ten-slot array, so the written array has ten entries.
		// readStringArray into an array of a different length throws.
		final String[] tags = new String[10];

		in.readStringArray(tags);

		setTags(tags);
	}
}
