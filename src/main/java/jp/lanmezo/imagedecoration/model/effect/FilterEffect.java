/*
 * Models a filter choice as a DecorationItem with an int filter type, a strength (degree) and a
 * colour id, and makes it Parcelable so it can be passed between Android components. The copy
 * constructor copies all three values plus the inherited title, id and selection. equals compares
 * only type and degree. The Parcel constructor and writeToParcel handle three ints in a fixed
 * order.
 */
package jp.lanmezo.imagedecoration.model.effect;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;

import jp.lanmezo.imagedecoration.model.DecorationItem;

public class FilterEffect extends DecorationItem implements Parcelable {
    private int type;
    /**
     * Strength is meant to be 0 to 100 per the annotation, and a new effect starts at full
     * strength 100; setDegree stores any int as given, so callers keep it in range.
     */
    @IntRange(from = 0, to = 100)
    private int degree = 100;
    private int colourId;

    public FilterEffect(int id, String title, int type, int colourId) {
        super(title, id);
        this.type = type;
        this.colourId = colourId;
    }

    public FilterEffect(int id, String title, int type, int colourId, boolean isSelected) {
        super(title, id, isSelected);
        this.type = type;
        this.colourId = colourId;
    }

    /**
     * Copies each value, so changing the copy's type or degree leaves the source effect unchanged.
     */
    public FilterEffect(FilterEffect filterEffect) {
        super(filterEffect.getTitle(), filterEffect.getId(), filterEffect.isSelected());
        this.type = filterEffect.getType();
        this.colourId = filterEffect.getColourId();
        this.degree = filterEffect.getDegree();
    }

    /**
     * Two effects are equal when type and degree match, so the same filter at degree 50 and at 80
     * differs. Colour id and the inherited title, id and selection are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FilterEffect))
            return false;
        FilterEffect filterEffect = (FilterEffect) obj;
        return this.type == filterEffect.getType() && this.degree == filterEffect.getDegree();
    }

    public int getColourId() {
        return colourId;
    }

    public int getDegree() {
        return degree;
    }

    public int getType() {
        return type;
    }

    public void setColourId(int colourId) {
        this.colourId = colourId;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads type, degree and colourId in the same order writeToParcel writes them; changing the
     * order on one side only would put values in the wrong fields.
     */
    public FilterEffect(Parcel in) {
        this.type = in.readInt();
        this.degree = in.readInt();
        this.colourId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.degree);
        dest.writeInt(this.colourId);
    }

    /**
     * Android's Parcel machinery uses this to rebuild single instances and typed arrays.
     */
    public static final Creator<FilterEffect> CREATOR = new Creator<FilterEffect>() {
        @Override
        public FilterEffect createFromParcel(Parcel source) {
            return new FilterEffect(source);
        }

        @Override
        public FilterEffect[] newArray(int size) {
            return new FilterEffect[size];
        }
    };
}
