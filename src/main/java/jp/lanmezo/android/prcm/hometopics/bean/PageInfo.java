/*
 * Holds one page of a paged topic view: a topic, its zero-based page index, the total page count
 * and a sort category. It is Parcelable so it can be passed between Android components.
 * getDataList turns an AllTopicsResult into one PageInfo per topic, built with create() and the
 * chained setters, each of which returns the same instance. writeToParcel and the Parcel
 * constructor must keep the same field order (topics, pageNumber, totalPageCount, sortCategory),
 * or values land in the wrong fields.
 */
package jp.lanmezo.android.prcm.hometopics.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;

public class PageInfo implements Parcelable {
  /** 新着カテゴリ */
  public static final int SORT_CATEGORY_NEW = 0;
  /** 人気カテゴリ */
  public static final int SORT_CATEGORY_POPULAR = 1;

  /** Never use this constructor.  */
  private PageInfo() {
  }

  public static PageInfo create() {
    return new PageInfo();
  }

  /**
   * Builds one entry per topic in list order, and every entry gets SORT_CATEGORY_NEW and the same
   * total. For a result of 3 topics this yields pages 0, 1 and 2, each with totalPageCount 3. An
   * empty result gives an empty list.
   */
  public static List<PageInfo> getDataList(AllTopicsResult result) {
    ArrayList<PageInfo> pageInfoList = new ArrayList<PageInfo>();
    int totalPageCount = result.getCount();
    for (int i = 0; i < totalPageCount; i++) {
      pageInfoList.add(create()
          .setTopics(result.getTopics(i))
          .setPageNumber(i)
          .setSortCategory(SORT_CATEGORY_NEW)
          .setTotalPageCount(totalPageCount));
    }
    return pageInfoList;
  }

  private int pageNumber;

  private int sortCategory;


  private AllTopicsResult.Topics topics;

  private int totalPageCount;

  @Override
  public int describeContents() {
    return 0;
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public int getSortCategory() {
    return sortCategory;
  }

  public AllTopicsResult.Topics getTopics() {
    return topics;
  }

  public int getTotalPageCount() {
    return totalPageCount;
  }

  public boolean isFirstPage() {
    return pageNumber == 0;
  }

  /**
   * With totalPageCount 3, only page 2 is last. On a bare create() the count is 0, so this
   * compares with -1: page 0 is then first but not last.
   */
  public boolean isLastPage() {
    return pageNumber == totalPageCount - 1;
  }

  public PageInfo setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
    return this;
  }

  public PageInfo setSortCategory(int sortCategory) {
    this.sortCategory = sortCategory;
    return this;
  }

  public PageInfo setTopics(AllTopicsResult.Topics topics) {
    this.topics = topics;
    return this;
  }

  public PageInfo setTotalPageCount(int totalPageCount) {
    this.totalPageCount = totalPageCount;
    return this;
  }

  /**
   * The write order must match the Parcel constructor below. writeParcelable records a null
   * topics, and readParcelable returns it as null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(topics, flags);
    dest.writeInt(pageNumber);
    dest.writeInt(totalPageCount);
    dest.writeInt(sortCategory);
  }

  /**
   * Android uses this to rebuild instances from a Parcel, for example when a fragment's argument
   * Bundle is restored.
   */
  public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
    @Override
    public PageInfo createFromParcel(Parcel source) {
      return new PageInfo(source);
    }

    @Override
    public PageInfo[] newArray(int size) {
      return new PageInfo[size];
    }
  };

  public PageInfo(Parcel source) {
    // Reads in the order writeToParcel wrote. The Topics class loader is passed so the nested
    // Parcelable can be instantiated.
    topics = source.readParcelable(AllTopicsResult.Topics.class.getClassLoader());
    pageNumber = source.readInt();
    totalPageCount = source.readInt();
    sortCategory = source.readInt();
  }

}
