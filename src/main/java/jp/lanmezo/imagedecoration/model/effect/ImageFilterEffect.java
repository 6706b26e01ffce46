/*
 * Pairs a FilterEffect with the ImageData it applies to and makes the pair Parcelable. The copy
 * constructor builds a new FilterEffect through that class's copy constructor but keeps the same
 * ImageData reference. Editing the copy's effect therefore leaves the source alone, while both
 * copies point at one image. Equality follows the effect alone, through FilterEffect.equals.
 */
package jp.lanmezo.imagedecoration.model.effect;

import android.os.Parcel;
import android.os.Parcelable;

import jp.lanmezo.imagedecoration.model.ImageData;

public class ImageFilterEffect implements Parcelable {
    private FilterEffect filterEffect;
    private ImageData imageData;

    public ImageFilterEffect(FilterEffect filterEffect, ImageData imageData) {
        this.filterEffect = filterEffect;
        this.imageData = imageData;
    }

    /**
     * The effect is duplicated; the image data object is shared with the source.
     */
    public ImageFilterEffect(ImageFilterEffect imageFilterEffect) {
        this.filterEffect = new FilterEffect(imageFilterEffect.getFilterEffect());
        this.imageData = imageFilterEffect.getImageData();
    }

    /**
     * Only the filter effect is compared, so the same type and degree on two different images
     * counts as equal; this.filterEffect must be non-null here.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ImageFilterEffect)) {
            return false;
        }
        ImageFilterEffect imageFilterEffect = (ImageFilterEffect) obj;
        return this.filterEffect.equals(imageFilterEffect.getFilterEffect());
    }

    public FilterEffect getFilterEffect() {
        return filterEffect;
    }

    public ImageData getImageData() {
        return imageData;
    }

    public void setFilterEffect(FilterEffect filterEffect) {
        this.filterEffect = filterEffect;
    }

    public void setImageData(ImageData imageData) {
        this.imageData = imageData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the order writeToParcel writes, effect first and then image data; each class
     * loader lets the Parcel find that Parcelable class.
     */
    public ImageFilterEffect(Parcel in) {
        this.filterEffect = (FilterEffect) in.readValue(FilterEffect.class.getClassLoader());
        this.imageData = (ImageData) in.readValue(ImageData.class.getClassLoader());
    }

    /**
     * writeValue stores a type marker with each value, so a null field is written and read back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.filterEffect);
        dest.writeValue(this.imageData);
    }

    public static final Creator<ImageFilterEffect> CREATOR = new Creator<ImageFilterEffect>() {
        @Override
        public ImageFilterEffect createFromParcel(Parcel source) {
            return new ImageFilterEffect(source);
        }

        @Override
        public ImageFilterEffect[] newArray(int size) {
            return new ImageFilterEffect[size];
        }
    };
}
