package jp.lanmezo.android.prcm.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the talk category pager: the category, its subcategory (0 = "ALL"), the page title
 * and the page's place in the pager. Parcelable, so it travels as a fragment argument.
 */
public class TalkCategoryPageInfo implements Parcelable {

    private int categoryId;
    private int subCategoryId;
    private String name;
    private int pageNumber;

    public TalkCategoryPageInfo() {
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order: categoryId, subCategoryId, name, pageNumber; the Parcel constructor reads the same.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeInt(subCategoryId);
        dest.writeString(name);
        dest.writeInt(pageNumber);
    }

    protected TalkCategoryPageInfo(Parcel in) {
        categoryId = in.readInt();
        subCategoryId = in.readInt();
        name = in.readString();
        pageNumber = in.readInt();
    }

    public static final Creator<TalkCategoryPageInfo> CREATOR = new Creator<TalkCategoryPageInfo>() {
        @Override
        public TalkCategoryPageInfo createFromParcel(Parcel in) {
            return new TalkCategoryPageInfo(in);
        }

        @Override
        public TalkCategoryPageInfo[] newArray(int size) {
            return new TalkCategoryPageInfo[size];
        }
    };
}
