/*
 * Variant of the post parameters that carries a list of picture files instead of one. Its Parcel
 * layout replaces the single picture path with a count followed by one path per file, so it needs
 * its own writeToParcel, Parcel constructor and CREATOR. The inherited picture field is not
 * parceled.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureMultiPostParams extends PicturePostParams {
	/**
	 * Starts as an empty list so the Parcel constructor can append to it. setPictureList stores
	 * the caller's list itself, and getPictureList returns that list.
	 */
	private List<File> pictureList = new ArrayList<File>();

	public List<File> getPictureList() {
		return pictureList;
	}

	public void setPictureList(final List<File> pictureList) {
		this.pictureList = pictureList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(sysId);
		dest.writeString(albumId);
		dest.writeInt(pictureList.size());

		for (int i = 0; i < pictureList.size(); i++) {
			dest.writeString(pictureList.get(i).getPath());
		}

		dest.writeInt(twitter);
		dest.writeString(getTitle());
		dest.writeString(getCaption());
		dest.writeStringArray(getTags());
	}

	public static final Parcelable.Creator<PictureMultiPostParams> CREATOR = new CreatorPictureMultiPostParams();

	public static class CreatorPictureMultiPostParams implements Parcelable.Creator<PictureMultiPostParams> {
		private CreatorPictureMultiPostParams() {
		}

		@Override
		public PictureMultiPostParams createFromParcel(final Parcel in) {
			return new PictureMultiPostParams(in);
		}

		@Override
		public PictureMultiPostParams[] newArray(final int size) {
			return new PictureMultiPostParams[size];
		}
	}

	public PictureMultiPostParams() {}

	public PictureMultiPostParams(final PictureMultiPostParams source) {
		super(source);

		albumId = source.albumId;
		sysId = source.sysId;
		// The copy and the source share one list object, so adding a file to either changes both.
		pictureList = source.pictureList;
		twitter = source.twitter;
	}

	public PictureMultiPostParams(final Parcel in) {
		sysId = in.readInt();
		albumId = in.readString();

		// Reads back the count written before the paths and rebuilds one File per path, in order.
		for (int i = 0, j = in.readInt(); i < j; i++) {
			pictureList.add(new File(in.readString()));
		}

		twitter = in.readInt();
		setTitle(in.readString());
		setCaption(in.readString());

		// Ten matches the fixed tag array length that writeToParcel always writes.
		final String[] tags = new String[10];
		in.readStringArray(tags);

		setTags(tags);
	}

}
