/*
 * Models a list of topics and the image URL data nested in each topic, all Parcelable so the whole
 * tree can travel in Bundles. AllTopicsResult wraps a list of Topics. Each Topics may hold a
 * UrlSet with three ImageUrl slots (active icon, inactive icon, banner), and each ImageUrl holds
 * an xhdpi and an xxhdpi URL string. Parceling nests from the top down: the list is written as a
 * typed list, and each level writes its children with writeParcelable, so every constructor must
 * read fields in the order its writeToParcel writes them. getCount and getTopics give index-based
 * access, which PageInfo.getDataList uses to build pages.
 */
package jp.lanmezo.android.prcm.hometopics.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;

public class AllTopicsResult implements Parcelable {

  /**
   * Public and mutable. It starts empty, so getCount returns 0 until topics are added. The Parcel
   * constructor replaces the whole list.
   */
  public List<Topics> topics = new ArrayList<Topics>();

  public AllTopicsResult() {
  }

  public static class Topics implements Parcelable {
    /** アイコン ON のURL */
    public static final int URL_TYPE_ICON_ON = 0;
    /** アイコン OFF のURL */
    public static final int URL_TYPE_ICON_OFF = 1;
    /** バナーのURL */
    public static final int URL_TYPE_ICON_BANNER = 2;
    /**
     * トピックスのID
     */
    public String id;

    /**
     * トピックスのラベル
     */
    public String label;

    public String tag_string;

    /**
     * WebView のタイトル表示用ラベル
     */
    public String web_view_title_label;

    public String screen_name;

    /**
     * webURL
     */
    public String url;

    /**
     * アイコンの画像のURL群
     */
    public UrlSet urls;

    /**
     * トピックが作成された日時
     */
    public String created_at;

    /**
     * Must mirror writeToParcel order: id, label, tag_string, web_view_title_label, screen_name,
     * url, urls, created_at. Swapping any two reads would silently exchange their string values.
     */
    public Topics(Parcel source) {
      id = source.readString();
      label = source.readString();
      tag_string = source.readString();
      web_view_title_label = source.readString();
      screen_name = source.readString();
      url = source.readString();
      urls = source.readParcelable(UrlSet.class.getClassLoader());
      created_at = source.readString();
    }

    public String getId() {
      return id;
    }

    /**
     * Picks one URL by type and density: xxhdpi true selects the xxhdpi string, false the xhdpi
     * one. It returns null when urls is null, when the chosen slot is null, or when type matches
     * none of the three URL_TYPE constants. Example: URL_TYPE_ICON_OFF with xxhdpi false returns
     * urls.icon_inactive.xhdpi.
     */
    public String getImageUrl(int type, boolean xxhdpi) {
      if (urls == null) return null;
      String ret = null;
      if (xxhdpi) {
        if (type == URL_TYPE_ICON_ON && urls.icon_active != null) {
          ret = urls.icon_active.xxhdpi;
        } else if (type == URL_TYPE_ICON_OFF && urls.icon_inactive != null) {
          ret = urls.icon_inactive.xxhdpi;
        } else if (type == URL_TYPE_ICON_BANNER && urls.banner != null) {
          ret = urls.banner.xxhdpi;
        }
      } else {
        if (type == URL_TYPE_ICON_ON && urls.icon_active != null) {
          ret = urls.icon_active.xhdpi;
        } else if (type == URL_TYPE_ICON_OFF && urls.icon_inactive != null) {
          ret = urls.icon_inactive.xhdpi;
        } else if (type == URL_TYPE_ICON_BANNER && urls.banner != null) {
          ret = urls.banner.xhdpi;
        }
      }
      return ret;
    }

    public String getScreenName() {
      return screen_name;
    }

    public String getUrl() {
      return url;
    }

    public String getWebViewTitleLabel() {
      return web_view_title_label;
    }

    /**
     * Stores the number as its decimal string, so setId(42) makes id "42". The popular-pics
     * fragment parses id back with Integer.parseInt, so it depends on id staying numeric.
     */
    public Topics setId(int id) {
      this.id = String.valueOf(id);
      return this;
    }

    public Topics setLabel(String label) {
      this.label = label;
      return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(id);
      dest.writeString(label);
      dest.writeString(tag_string);
      dest.writeString(web_view_title_label);
      dest.writeString(screen_name);
      dest.writeString(url);
      // urls may be null. writeParcelable records that and readParcelable returns null, which
      // getImageUrl checks before use.
      dest.writeParcelable(urls, flags);
      dest.writeString(created_at);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    public static final Parcelable.Creator<Topics> CREATOR = new Parcelable.Creator<Topics>() {
      @Override
      public Topics createFromParcel(Parcel source) {
        return new Topics(source);
      }

      @Override
      public Topics[] newArray(int size) {
        return new Topics[size];
      }
    };
  }

  /**
   * Any of the three slots may be null. They are written and read in the order icon_active,
   * icon_inactive, banner, and getImageUrl checks each for null.
   */
  public static class UrlSet implements Parcelable {
    public ImageUrl icon_active;
    public ImageUrl icon_inactive;
    public ImageUrl banner;

    public UrlSet(Parcel source) {
      icon_active = source.readParcelable(ImageUrl.class.getClassLoader());
      icon_inactive = source.readParcelable(ImageUrl.class.getClassLoader());
      banner = source.readParcelable(ImageUrl.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(icon_active, flags);
      dest.writeParcelable(icon_inactive, flags);
      dest.writeParcelable(banner, flags);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    public static final Parcelable.Creator<UrlSet> CREATOR = new Parcelable.Creator<UrlSet>() {
      @Override
      public UrlSet createFromParcel(Parcel source) {
        return new UrlSet(source);
      }

      @Override
      public UrlSet[] newArray(int size) {
        return new UrlSet[size];
      }
    };
  }

  public static class ImageUrl implements Parcelable {
    public String xhdpi;
    public String xxhdpi;

    /**
     * Adds the names of both density fields, matching this class's own field names, to the given
     * limiter.
     */
    public static void addFieldParameters(ApiFieldParameterLimiter limiter) {
      limiter.addAll("xhdpi");
      limiter.addAll("xxhdpi");
    }

    /**
     * Reads xhdpi and then xxhdpi, matching the order in writeToParcel.
     */
    public ImageUrl(Parcel source) {
      xhdpi = source.readString();
      xxhdpi = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(xhdpi);
      dest.writeString(xxhdpi);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    public static final Parcelable.Creator<ImageUrl> CREATOR = new Parcelable.Creator<ImageUrl>() {
      @Override
      public ImageUrl createFromParcel(Parcel source) {
        return new ImageUrl(source);
      }

      @Override
      public ImageUrl[] newArray(int size) {
        return new ImageUrl[size];
      }
    };
  }

  public int getCount() {
    return topics.size();
  }

  /**
   * The position is zero-based, as in PageInfo.getDataList. A position outside 0 to getCount()-1
   * throws from List.get.
   */
  public Topics getTopics(int position) {
    return topics.get(position);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes each Topics through its own writeToParcel. The Parcel constructor rebuilds them with
    // Topics.CREATOR.
    dest.writeTypedList(topics);
  }

  public AllTopicsResult(Parcel source) {
    // Replaces the empty list set by the field initialiser with the topics rebuilt from the
    // parcel.
    this.topics = source.createTypedArrayList(Topics.CREATOR);
  }

  public static final Parcelable.Creator<AllTopicsResult> CREATOR = new Creator<AllTopicsResult>() {
    @Override
    public AllTopicsResult createFromParcel(Parcel source) {
      return new AllTopicsResult(source);
    }

    @Override
    public AllTopicsResult[] newArray(int size) {
      return new AllTopicsResult[size];
    }
  };
}
