/*
 * Adds an image file to the inherited talk info update parameters and makes the whole set
 * Parcelable. writeToParcel stores the file path, title, caption, categories and tags, and the
 * Parcel constructor reads them back in the same order.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class TalkInfoParams extends TalkInfoUpdatePutParams implements Parcelable {
    final File talkImage;

    public TalkInfoParams(File talkImage) {
        this.talkImage = talkImage;
    }

    public File getTalkImage() {
        return talkImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // talkImage must be non-null here, because getPath is called on it.
        dest.writeString(this.talkImage.getPath());
        dest.writeString(getTitle());
        dest.writeString(getCaption());
        dest.writeStringArray(getCategories());
        dest.writeStringArray(getTags());
    }

    public TalkInfoParams(Parcel in) {
        this.talkImage = new File(in.readString());
        setTitle(in.readString());
        setCaption(in.readString());
        // readStringArray fills a preallocated array and requires its length to equal the written
        // length, so categories must have been written with exactly 5 entries and tags with
        // exactly 10.
        String[] categories = new String[5];
        in.readStringArray(categories);
        setCategories(categories);
        String[] tags = new String[10];
        in.readStringArray(tags);
        setTags(tags);
    }

    public static final Parcelable.Creator<TalkInfoParams> CREATOR = new CreatorTalkInfoParams();

    public static class CreatorTalkInfoParams implements Parcelable.Creator<TalkInfoParams> {
        private CreatorTalkInfoParams() {}

        @Override
        public TalkInfoParams createFromParcel(Parcel source) {
            return new TalkInfoParams(source);
        }

        @Override
        public TalkInfoParams[] newArray(int size) {
            return new TalkInfoParams[size];
        }
    }
}
