/*
 * Plain fields for a tag list and its display styles, with names matched to JSON keys through
 * Gson's SerializedName. keywords starts empty instead of null. Types holds a highlighted style
 * and a normal style, and each style has a default state and a pressed state.
 */
package jp.lanmezo.android.prcm.api.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ListTagsResult {
static final public String TAG = "ListTagsResult";

	public Types types;
	public List<TagInfo> keywords = new ArrayList<TagInfo>(0);

	public TagInfo getTagInfo(int index) {
		return keywords.get(index);
	}

	public int getTagInfoCount() {
		return keywords.size();
	}

	public static class TagInfo{
		public String keyword;
		public String type;
		public List<String> flags = new ArrayList<String>(0);
		/**
		 * Compares type with fixed strings, so a null or unknown type makes both isHighlight and
		 * isNormal false.
		 */
		public boolean isHighlight() {
			return "highlighted".equals(type);
		}
		public boolean isNormal() {
			return "normal".equals(type);
		}
	}

	public static class Types{
		public Type highlighted;
		public Type normal;
		public static class Type{
			@SerializedName("default")
			public State _default;
			public State pressed;
			public static class State {
				@SerializedName("background-color")
				public String backgroundColor;
				@SerializedName("border-color")
				public String borderColor;
				public String color;
				@SerializedName("font-weight")
				public String fontWeight;
				/**
				 * Color.parseColor turns a string such as "#ff0000" into an ARGB int and throws
				 * IllegalArgumentException on a format it does not recognise. fontWeight has no
				 * such parser.
				 */
				public int getBackgroundColor() {
					return Color.parseColor(backgroundColor);
				}
				public int getBorderColor() {
					return Color.parseColor(borderColor);
				}
				public int getColor() {
					return Color.parseColor(color);
				}
			}
		}
	}
}
