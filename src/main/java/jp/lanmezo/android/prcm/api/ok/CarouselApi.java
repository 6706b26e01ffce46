/*
 * Fetches carousel content from the ads/carousel endpoint and models it as a tree of Parcelable
 * classes: GetCarouselInfoResult holds a list of Contents, each Contents has Options, Options has
 * an Img, and Img wraps an AllTopicsResult.ImageUrl. getCarouselInfo first asks each class, top
 * down, to add its field names to a limiter, so the request asks for the keys that the classes
 * map. The response arrives as a Jackson JsonNode, is turned back into JSON text and mapped by
 * Gson onto these classes. Each class also writes and reads its fields through a Parcel, so
 * results can be passed between Android components.
 */
package jp.lanmezo.android.prcm.api.ok;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.exception.ApiIllegalMessageFormatException;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;
import jp.lanmezo.android.prcm.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class CarouselApi {
	/**
	 * Values for the position query parameter of getCarouselInfo.
	 */
	public static final String POSITION_TOP = "0";
	public static final String POSITION_BOTTOM = "1";

	/**
	 * position is sent as given, so POSITION_TOP produces position=0 in the query.
	 */
	public static void getCarouselInfo(String auth, String position, final ApiWorker.Callback<GetCarouselInfoResult> callback) {
		ApiFieldParameterLimiter fieldParameters = new ApiFieldParameterLimiter();
		fieldParameters.defaultEmpty();
		// Each addFieldParameters call steps into a nested limiter with get(name), so the fields
		// parameter follows the same nesting as contents, options, img and url.
		GetCarouselInfoResult.addFieldParameters(fieldParameters);

		HashMap<String, String> params = new HashMap<>();
		params.put("fields", fieldParameters.toString());
		params.put("position", position);

		String url = "apis-v2/ads/carousel";
		ApiWorker.instance().get(auth, url, params, new ApiWorker.ResponseCallback<>(callback, new ApiWorker.Parser<GetCarouselInfoResult>() {
			@Override
			public GetCarouselInfoResult parse(JsonNode node) throws ApiIllegalMessageFormatException {
				// The callback receives null when the body is missing or when it serializes to an
				// empty string. A body that does not map is reported as a format error.
				if (node == null) {
					return null;
				}

				// Jackson parsed the body, but the mapping is done by Gson, so the tree is
				// serialized back to JSON text first.
				String json = node.toString();
				if (TextUtils.isEmpty(json)) {
					return null;
				}

				// Gson matches JSON keys to Java field names, so renaming a private field in these
				// classes, other than one with @SerializedName, stops it from being filled.
				Gson mapper = new Gson();
				try {
					return mapper.fromJson(json, GetCarouselInfoResult.class);
				} catch (JsonParseException e) {
					Log.printStackTrace(e);
					throw new ApiIllegalMessageFormatException();
				}
			}
		}));
	}

	public static class GetCarouselInfoResult implements Parcelable {

		public static final Creator<GetCarouselInfoResult> CREATOR = new Creator<GetCarouselInfoResult>() {
			@Override
			public GetCarouselInfoResult createFromParcel(Parcel in) {
				return new GetCarouselInfoResult(in);
			}

			@Override
			public GetCarouselInfoResult[] newArray(int size) {
				return new GetCarouselInfoResult[size];
			}
		};

		/**
		 * Filled by Gson from the contents array; after unparceling it holds whatever
		 * createTypedArrayList returned, which is null if a null list was written.
		 */
		private List<Contents> contents = new ArrayList<>(0);

		public GetCarouselInfoResult(Parcel in) {
			// Reads the list written by writeTypedList in writeToParcel, using Contents.CREATOR to
			// build each element.
			contents = in.createTypedArrayList(Contents.CREATOR);
		}

		public static void addFieldParameters(ApiFieldParameterLimiter fieldParameters) {
			//APIのフィールドパラメータとclassのアノテーションが一致させておく必要あり
			Contents.addFieldParameters(fieldParameters.get("contents"));
		}

		/**
		 * pos must be in 0 to getContentsCount() - 1; List.get throws otherwise.
		 */
		public Contents getContents(int pos) {
			return contents.get(pos);
		}

		public int getContentsCount() {
			// A null list counts as zero entries.
			return contents != null ? contents.size() : 0;
		}

		public List<Contents> getContentsList() {
			return contents;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedList(contents);
		}
	}

	public static class Contents implements Parcelable {
		public static final Creator<Contents> CREATOR = new Creator<Contents>() {

			@Override
			public Contents createFromParcel(Parcel in) {
				return new Contents(in);
			}

			@Override
			public Contents[] newArray(int size) {
				return new Contents[size];
			}

		};

		private int id;
		private String type;

		private Options options;

		/**
		 * Reads id, type and options in the order writeToParcel writes them; changing one side
		 * without the other shifts every later value.
		 */
		public Contents(Parcel in) {
			id = in.readInt();
			type = in.readString();
			options = in.readParcelable(Options.class.getClassLoader());
		}

		public static void addFieldParameters(ApiFieldParameterLimiter fieldParameters) {
			//APIのフィールドパラメータとclassのアノテーションが一致させておく必要あり
			fieldParameters.addAll("id");
			fieldParameters.addAll("type");
			Options.addFieldParameters(fieldParameters.get("options"));
		}

		public int getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public Options getOptions() {
			return options;
		}

		/**
		 * Comparing from the constant makes a null type give false instead of throwing.
		 */
		public boolean isBanner() {
			return "banner".equals(getType());
		}

		/**
		 * True only for the type search_keyword; a null type also gives false.
		 */
		public boolean isTorendWord() {
			return "search_keyword".equals(getType());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(type);
			dest.writeParcelable(options, flags);
		}

	}

	public static class Options implements Parcelable {
		public static final Creator<Options> CREATOR = new Creator<Options>() {

			@Override
			public Options createFromParcel(Parcel in) {
				return new Options(in);
			}

			@Override
			public Options[] newArray(int size) {
				return new Options[size];
			}

		};

		private String keyword;
		private Img img;
		private String uri;
		/**
		 * Gson fills this field from the JSON key ga_event_label; the other fields use their own
		 * names as keys.
		 */
		@SerializedName("ga_event_label")
		private String gaEventLabel;
		private String label;

		/**
		 * The read order keyword, img, uri, gaEventLabel, label must stay equal to the write order
		 * in writeToParcel.
		 */
		public Options(Parcel in) {
			keyword = in.readString();
			img = in.readParcelable(Img.class.getClassLoader());
			uri = in.readString();
			gaEventLabel = in.readString();
			label = in.readString();
		}

		public static void addFieldParameters(ApiFieldParameterLimiter fieldParameters) {
			//APIのフィールドパラメータとclassのアノテーションが一致させておく必要あり
			fieldParameters.addAll("keyword");
			Img.addFieldParameters(fieldParameters.get("img"));
			fieldParameters.addAll("uri");
			// This name must stay equal to the string given to @SerializedName on gaEventLabel.
			fieldParameters.addAll("ga_event_label");
			fieldParameters.addAll("label");
		}

		public String getKeyword() {
			return keyword;
		}

		public Img getImg() {
			return img;
		}

		public String getUri() {
			return uri;
		}

		public String getGaEventLabel() {
			return gaEventLabel;
		}

		public String getLabel() {
			return label;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(keyword);
			dest.writeParcelable(img, flags);
			dest.writeString(uri);
			dest.writeString(gaEventLabel);
			dest.writeString(label);
		}

	}

	public static class Img implements Parcelable {
		public static final Creator<Img> CREATOR = new Creator<Img>() {

			@Override
			public Img createFromParcel(Parcel in) {
				return new Img(in);
			}

			@Override
			public Img[] newArray(int size) {
				return new Img[size];
			}

		};

		private AllTopicsResult.ImageUrl url;

		public Img(Parcel in) {
			// Reads the single ImageUrl written by writeToParcel.
			url = in.readParcelable(Img.class.getClassLoader());
		}

		public static void addFieldParameters(ApiFieldParameterLimiter fieldParameters) {
			//APIのフィールドパラメータとclassのアノテーションが一致させておく必要あり
			AllTopicsResult.ImageUrl.addFieldParameters(fieldParameters.get("url"));
		}

		public AllTopicsResult.ImageUrl getUrl() {
			return url;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(url, flags);
		}

	}
}
