/*
 * Holds a decoration type and an option string with no setters. It is parcelable so lists of them
 * can be passed between components.
 */
package jp.lanmezo.imagedecoration.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TreasureDecorate implements Parcelable {
    private TreasureDecorateType type;
    private String option;

    public TreasureDecorate(TreasureDecorateType type, String option) {
        this.type = type;
        this.option = option;
    }

    public String getOption() {
        return option;
    }

    public TreasureDecorateType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "TreasureDecorate{" + "type=" + type + ", option='" + option + '\'' + '}';
    }

    public TreasureDecorate(Parcel source) {
        int tmpType = source.readInt();
        // A value of -1 marks a null type; any other value is an ordinal, so 1 becomes STAMP, and
        // reordering TreasureDecorateType changes what stored parcels mean.
        this.type = tmpType == -1 ? null : TreasureDecorateType.values()[tmpType];
        this.option = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the Parcel constructor: the type ordinal or -1 goes first, then the option.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.option);
    }

    public static final Parcelable.Creator<TreasureDecorate> CREATOR = new Parcelable.Creator<TreasureDecorate>() {
        public TreasureDecorate createFromParcel(Parcel source) {
            return new TreasureDecorate(source);
        }

        public TreasureDecorate[] newArray(int size) {
            return new TreasureDecorate[size];
        }
    };
}
