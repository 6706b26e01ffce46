/*
 * Fetches recommended keywords for a search keyword and maps the response into
 * GetRelativeKeywordsResult, a Parcelable holding the keyword list plus nested style data. The
 * static addFieldParameters methods follow the same nesting as the classes. Each level fills the
 * limiter node named after its JSON key, so the "fields" query parameter names exactly the keys
 * the model reads. The JSON tree from ApiBase.doRequestJson is turned back into text and bound by
 * Gson, whose @SerializedName annotations map hyphenated and reserved keys. Keywords are parcelled
 * field by field, while the style tree travels through a Parcel as a Gson JSON string.
 */
package jp.lanmezo.android.prcm.api;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import com.google.gson.annotations.SerializedName;

/**
 * キーワードリコメンドAPIです。
 *
 */
public class RelativeApi extends ApiAuth {

	public RelativeApi() {
	}

	/**
	 * 指定したキーワードのリコメンドキーワードを取得します。
	 * @param keyword リコメンド対象のキーワード
	 * @return 成功時はデータ、レスポンスが空の場合はnull
	 * @exception ApiAccessException API接続時にエラーが発生した場合
	 * @exception AuthorizationRequiredException 認可に失敗した場合
	 */
	public static GetRelativeKeywordsResult getRelativeKeywords(ApiAccessKey key, String keyword)
			throws AuthorizationRequiredException, ApiAccessException, PrcmException {
		PrcmApiHttp.Get http = new PrcmApiHttp.Get();
		http.setUrl("/apis-v2/recommend/keywords");
		ApiFieldParameterLimiter limitfields = new ApiFieldParameterLimiter();
		limitfields.defaultEmpty();
		// This fills nested key lists: keyword and type under keywords, and the four style keys
		// under types.normal and types.highlighted, each for default and pressed. All of this must
		// be done before limitfields.toString() is read on the next line.
		GetRelativeKeywordsResult.addFieldParameters(limitfields);
		http.addGetParameter("fields", limitfields.toString());
		http.addGetParameter("keyword", keyword);
		ApiAuth.setApiAuthHeader(http, key);

		JsonNode json = ApiBase.doRequestJson(http);
		GetRelativeKeywordsResult result = null;
		if (json != null) {
			// The Jackson tree is written back to JSON text because the model classes are bound
			// with Gson, not Jackson.
			String json_string = json.toString();
			if (!TextUtils.isEmpty(json_string)) {
				Gson mapper = new Gson();
				try {
					result = mapper.fromJson(json_string, GetRelativeKeywordsResult.class);
				} catch (JsonParseException e) {
					Log.printStackTrace(e);
					// A parse failure is logged and reported as ApiAccessException, the same type
					// used for connection errors.
					throw new ApiAccessException();
				}
			}
		}

		// The result is null when no tree came back or when its text is empty.
		return result;
	}

	public static class GetRelativeKeywordsResult implements Parcelable {
		/**
		 * This starts as an empty list, so getCount returns 0 when the object comes from the
		 * no-arg constructor and keywords is never assigned.
		 */
		public List<Keyword> keywords = new ArrayList<Keyword>(0);
		public GetRelativeKeywordsResult.Types types;

		public GetRelativeKeywordsResult() {
		}

		public GetRelativeKeywordsResult(List<Keyword> keywords) {
			this.keywords = keywords;
		}

		/**
		 * Delegates to the nested classes under the keys "keywords" and "types", matching the JSON
		 * names bound by Gson.
		 */
		public static void addFieldParameters(ApiFieldParameterLimiter limitfields) {
			Keyword.addFieldParameters(limitfields.get("keywords"));
			GetRelativeKeywordsResult.Types.addFieldParameters(limitfields.get("types"));
		}

		/**
		 * 指定した番目の要素を取得します。
		 * @param position
		 * @return
		 */
		public Keyword getAt(int position) {
			// Throws IndexOutOfBoundsException when position is outside 0 to getCount() - 1.
			return this.keywords.get(position);
		}

		/**
		 * 要素の数を取得します。
		 * @return
		 */
		public int getCount() {
			return this.keywords.size();
		}

		// -----------------------------------------------------------------
		// for Parcelable
		// -----------------------------------------------------------------

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedList(this.keywords);
			// Types is not Parcelable, so it is written as JSON text. A null types becomes the
			// text "null", which Gson reads back as null.
			dest.writeString(new Gson().toJson(this.types));
		}

		/**
		 * Reads in the same order that writeToParcel writes: the typed keyword list first, then
		 * the JSON string for types.
		 */
		public GetRelativeKeywordsResult(Parcel in) {
			this.keywords = new ArrayList<Keyword>(0);
			this.keywords = in.createTypedArrayList(Keyword.CREATOR);
			this.types = new Gson().fromJson(in.readString(), GetRelativeKeywordsResult.Types.class);
		}

		public static final Creator<GetRelativeKeywordsResult> CREATOR = new Parcelable.Creator<GetRelativeKeywordsResult>() {
			@Override
			public GetRelativeKeywordsResult createFromParcel(Parcel in) {
				return new GetRelativeKeywordsResult(in);
			}

			@Override
			public GetRelativeKeywordsResult[] newArray(int size) {
				return new GetRelativeKeywordsResult[size];
			}
		};

		/**
		 * キーワード情報です。
		 *
		 */
		public static class Keyword implements Parcelable  {
			// 値
			public String keyword;
			public String type;

			public Keyword() {
			}
			/**
			 * Limits each keyword entry to its two fields, keyword and type.
			 */
			public static void addFieldParameters(ApiFieldParameterLimiter limitfields) {
				limitfields.addAll("keyword");
				limitfields.addAll("type");
			}

			public static Keyword create() {
				return new Keyword();
			}

			/**
			 * キーワードをセットします。
			 * @param keyword キーワード
			 * @return このインスタンス
			 */
			public Keyword setKeyword(String keyword) {
				this.keyword = keyword;
				return this;
			}

			/**
			 * キーワードを取得します。
			 * @return
			 */
			public String getKeyword() {
				return this.keyword;
			}

			/**
			 * キーワードタイプをセットします。
			 * @param type タイプ。
			 * @return このインスタンス
			 */
			public Keyword setType(String type) {
				this.type = type;
				return this;
			}

			/**
			 * キーワードタイプを取得します。
			 * @return
			 */
			public String getType() {
				return this.type;
			}

			// -----------------------------------------------------------------
			// for Parcelable
			// -----------------------------------------------------------------

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// The read order in Keyword(Parcel) must stay keyword then type, or the two values
				// swap.
				dest.writeString(this.keyword);
				dest.writeString(this.type);
			}

			public Keyword(Parcel in) {
				this.keyword = in.readString();
				this.type = in.readString();
			}

			public static final Creator<Keyword> CREATOR = new Parcelable.Creator<Keyword>() {
				@Override
				public Keyword createFromParcel(Parcel in) {
					return new Keyword(in);
				}

				@Override
				public Keyword[] newArray(int size) {
					return new Keyword[size];
				}
			};
		}

		/**
		 * Holds style data for the normal and highlighted keyword kinds. Each kind has a default
		 * State and a pressed State.
		 */
		public static class Types {
			public Type normal;
			public Type highlighted;

			public static void addFieldParameters(ApiFieldParameterLimiter limitfields) {
				Type.addFieldParameters(limitfields.get("normal"));
				Type.addFieldParameters(limitfields.get("highlighted"));
			}

			public static class Type {
				/**
				 * "default" is a Java keyword, so the field is named _default and the annotation
				 * maps it to the JSON key.
				 */
				@SerializedName(value = "default")
				public State _default;
				public State pressed;

				public static void addFieldParameters(ApiFieldParameterLimiter limitfields) {
					State.addFieldParameters(limitfields.get("default"));
					State.addFieldParameters(limitfields.get("pressed"));
				}

				public static class State {
					/**
					 * The JSON keys contain hyphens, so the annotations map them onto camelCase
					 * fields.
					 */
					@SerializedName(value = "background-color")
					public String backgroundColor;
					public String color;
					@SerializedName(value = "border-color")
					public String borderColor;
					@SerializedName(value = "font-weight")
					public String fontWeight;

					public static void addFieldParameters(ApiFieldParameterLimiter limitfields) {
						limitfields.addAll("background-color");
						limitfields.addAll("color");
						limitfields.addAll("border-color");
						limitfields.addAll("font-weight");
					}
					public int getBackgroundColor() {
						// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and
						// throws IllegalArgumentException for unknown text. For example, "#FF0000"
						// gives 0xFFFF0000.
						return Color.parseColor(this.backgroundColor);
					}
					public int getColor() {
						return Color.parseColor(this.color);
					}
					/**
					 * fontWeight has no parsing getter; callers read the raw string.
					 */
					public int getBorderColor() {
						return Color.parseColor(this.borderColor);
					}
				}
			}
		}
	}
}
