/*
 * Models one image collection parsed from an API JSON object, and its item list can be attached
 * later through setCollectionItems. The JSON constructor fills the final fields. The no-argument
 * constructor builds a placeholder with the sentinel id and the default title. The Parcel
 * constructor and writeToParcel rebuild the same fields in one fixed order. The nested Flags holds
 * four booleans and travels inside the parcel as a nested Parcelable.
 */
package jp.lanmezo.android.prcm.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;

public class MyCollectionResult implements Parcelable, HasIdDataResultInterface {
    final int id;
    private String title;
    final String caption;
    final Flags flags;
    final int count;
    final String createdAt;

    private MyCollectionItemsResult collectionItems; //マイコレクション内の画像一覧

    public MyCollectionResult(JsonNode node) throws ApiIllegalMessageFormatException {
        id = node.get("id").asInt();
        title = node.get("title").asText();
        // A JSON null caption becomes Java null rather than the text "null" that asText gives for
        // a null node.
        if (!node.get("caption").isNull()) {
            caption = node.get("caption").asText();
        } else {
            caption = null;
        }
        // Without a "flags" object the field stays null, and isUserCreated then answers false.
        if (node.has("flags")) {
            flags = new Flags(node.get("flags"));
        } else {
            flags = null;
        }
        // count is the "pictures" value inside "scores". For example, {"scores":{"pictures":12}}
        // gives 12, and a response without "scores" gives 0.
        if (node.has("scores")) {
            count = node.get("scores").get("pictures").asInt();
        } else {
            count = 0;
        }
        if (node.has("created_at")) {
            createdAt = node.get("created_at").asText();
        } else {
            createdAt = null;
        }
    }

    public String getCaption() {
        return caption;
    }

    public MyCollectionItemsResult getCollectionItems() {
        return collectionItems;
    }

    @Override
    public long getDataId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isUserCreated() {
        return flags != null && flags.isUserCreated;
    }

    /**
     * collectionItems is not written by writeToParcel, so an instance rebuilt from a Parcel has it
     * null until this is called again.
     */
    public void setCollectionItems(MyCollectionItemsResult collectionItems) {
        this.collectionItems = collectionItems;
    }

    public MyCollectionResult() {
        // The sentinel id DEFAULT_COLLECTION_ID (-1) marks this placeholder. Its Flags keeps the
        // field defaults, so isOwner is true and the other three are false.
        id = MyCollectionResult.DEFAULT_COLLECTION_ID;
        this.title = DEFAULT_COLLECTION_TITLE;
        caption = null;
        flags = new Flags();
        count = 0;
        createdAt = null;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, title, caption, flags,
     * count, createdAt. Changing one side without the other shifts every later value.
     */
    public MyCollectionResult(Parcel in) {
        id = in.readInt();
        title = in.readString();
        caption = in.readString();
        flags = in.readParcelable(Flags.class.getClassLoader());
        count = in.readInt();
        createdAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(caption);
        // this.flags is the field, while the parameter named flags is the Parcelable write-flags
        // int handed on to the nested Flags. A null Flags is written as null and read back as
        // null.
        dest.writeParcelable(this.flags, flags);
        dest.writeInt(count);
        dest.writeString(createdAt);
    }

    public static final Creator<MyCollectionResult> CREATOR = new Creator<MyCollectionResult>() {

        @Override
        public MyCollectionResult createFromParcel(Parcel source) {
            return new MyCollectionResult(source);
        }

        @Override
        public MyCollectionResult[] newArray(int size) {
            return new MyCollectionResult[size];
        }
    };

    public static final int DEFAULT_COLLECTION_ID = -1;
    private static final String DEFAULT_COLLECTION_TITLE = "マイコレ";

    /**
     * Ownership and visibility booleans of a collection, read either from the JSON "flags" object
     * or from four parcel bytes.
     */
    public static final class Flags implements Parcelable {
        // "is_owner": true,
        // "is_linked": false,
        // "is_user_created": true,
        // "is_public": false
        boolean isLinked = false;

        boolean isUserCreated = false;

        boolean isPublic = false;

        boolean isOwner = true;

        public Flags() {

        }

        public Flags(Parcel in) {
            // Each boolean is one byte, 1 for true and 0 for false, in the order owner, linked,
            // user-created, public, and this order must match writeToParcel. Any nonzero byte
            // reads as true.
            isOwner = in.readByte() != 0;
            isLinked = in.readByte() != 0;
            isUserCreated = in.readByte() != 0;
            isPublic = in.readByte() != 0;
        }

        public Flags(JsonNode node) {
            isOwner = node.get("is_owner").asBoolean();
            isLinked = node.get("is_linked").asBoolean();
            isUserCreated = node.get("is_user_created").asBoolean();
            isPublic = node.get("is_public").asBoolean();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isOwner ? 1 : 0));
            dest.writeByte((byte) (isLinked ? 1 : 0));
            dest.writeByte((byte) (isUserCreated ? 1 : 0));
            dest.writeByte((byte) (isPublic ? 1 : 0));
        }

        public static final Creator<Flags> CREATOR = new Creator<Flags>() {

            @Override
            public Flags createFromParcel(Parcel source) {
                return new Flags(source);
            }

            @Override
            public Flags[] newArray(int size) {
                return new Flags[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Flags)) {
                return false;
            }
            final Flags other = (Flags) o;
            if (isOwner != other.isOwner) {
                return false;
            }
            if (isLinked != other.isLinked) {
                return false;
            }
            if (isUserCreated != other.isUserCreated) {
                return false;
            }
            if (isPublic != other.isPublic) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            final int PRIME = 59;
            result = result * PRIME + (isOwner ? 79 : 97);
            result = result * PRIME + (isLinked ? 79 : 97);
            result = result * PRIME + (isUserCreated ? 79 : 97);
            result = result * PRIME + (isPublic ? 79 : 97);
            return result;
        }
    }

}
