/*
 * Fetches the carousel entries from the ads carousel endpoint and maps the JSON onto a Parcelable
 * tree: GetCarouselInfoResult holds a list of Contents, each Contents holds Options, Options holds
 * an Img, and Img holds an AllTopicsResult.ImageUrl. Each class has a static addFieldParameters
 * that adds its own keys to a limiter and hands a nested limiter to the class below it. The fields
 * query parameter therefore describes the same shape that Gson later fills. In every class,
 * writeToParcel and the Parcel constructor must handle fields in the same order.
 */
package jp.lanmezo.android.prcm.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;
import jp.lanmezo.android.prcm.util.Log;

public class CarouselApi extends ApiAuth {
    /**
     * Returns null when the request yields no JSON node or the node prints as an empty string, so
     * callers must handle null as well as the declared exceptions. A body that Gson cannot map is
     * logged and reported as ApiAccessException, so a parse failure looks like an access failure
     * to callers.
     */
    public static GetCarouselInfoResult getCarouselInfo(ApiAccessKey apiKey)
            throws AuthorizationRequiredException, ApiAccessException, PrcmException {
        final String url = "/apis-v2/ads/carousel";

        PrcmApiHttp.Get httpGet = new PrcmApiHttp.Get();
        httpGet.setUrl(url);

        // defaultEmpty is called before any keys are added. The whole key tree (contents, then
        // options, then img and url) is built before toString sends it as one fields parameter.
        ApiFieldParameterLimiter parameterLimiter = new ApiFieldParameterLimiter();
        parameterLimiter.defaultEmpty();
        GetCarouselInfoResult.addFieldParameters(parameterLimiter);
        httpGet.addGetParameter("fields", parameterLimiter.toString());

        setApiAuthHeader(httpGet, apiKey);

        GetCarouselInfoResult result = null;
        JsonNode resultJsonNode = doRequestJson(httpGet);
        if (resultJsonNode != null) {
            // The Jackson node is printed back to a JSON string so that Gson does the mapping.
            // Gson fills fields by name, so each field name must match its response key or carry
            // SerializedName.
            String data = resultJsonNode.toString();
            if (!TextUtils.isEmpty(data)) {
                Gson gson = new Gson();
                try {
                    result = gson.fromJson(data, GetCarouselInfoResult.class);
                } catch (JsonSyntaxException e) {
                    Log.printStackTrace(e);
                    throw new ApiAccessException();
                }
            }
        }

        return result;
    }

    public static class GetCarouselInfoResult implements Parcelable {
        public static final Creator<GetCarouselInfoResult> CREATOR = new Creator<GetCarouselInfoResult>() {
            @Override
            public GetCarouselInfoResult createFromParcel(Parcel source) {
                return new GetCarouselInfoResult(source);
            }

            @Override
            public GetCarouselInfoResult[] newArray(int size) {
                return new GetCarouselInfoResult[size];
            }
        };

        /**
         * Starts empty but can still be null after unparceling, because createTypedArrayList
         * returns null when a null list was written.
         */
        private List<Contents> contents = new ArrayList(0);

        public GetCarouselInfoResult(Parcel in) {
            contents = in.createTypedArrayList(Contents.CREATOR);
        }

        /**
         * Nests every Contents key under contents. The result is keys such as id and type, plus an
         * options subtree with its own img and url levels.
         */
        public static void addFieldParameters(ApiFieldParameterLimiter parameterLimiter) {
            Contents.addFieldParameters(parameterLimiter.get("contents"));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeTypedList(contents);
        }

        /**
         * Returns 0 instead of throwing when contents is null, so a loop bounded by this count
         * runs zero times.
         */
        public int getContentsCount() {
            return (contents != null) ? contents.size() : 0;
        }

        /**
         * Throws IndexOutOfBoundsException for an index outside 0 to getContentsCount minus 1.
         */
        public Contents getContents(int index) {
            return contents.get(index);
        }

        /**
         * Returns the held list itself rather than a copy, so changes made by the caller alter
         * this result.
         */
        public List<Contents> getContentsList() {
            return this.contents;
        }
    }

    /**
     * One carousel entry. Its type string is tested by isBanner and isTorendWord to decide which
     * kind it is.
     */
    public static class Contents implements Parcelable {
        public static final Creator<Contents> CREATOR = new Creator<Contents>() {
            @Override
            public Contents createFromParcel(Parcel source) {
                return new Contents(source);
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
         * Reads id, then type, then options, in the order writeToParcel writes them. Changing one
         * side without the other shifts every later field.
         */
        public Contents(Parcel in) {
            id = in.readInt();
            type = in.readString();
            options = in.readParcelable(Options.class.getClassLoader());
        }

        /**
         * No-argument constructor that Gson can use when it builds entries from JSON.
         */
        public Contents() {
        }

        /**
         * Requests id and type directly. It delegates the options subtree to Options through the
         * limiter that get returns for that key.
         */
        public static void addFieldParameters(ApiFieldParameterLimiter parameterLimiter) {
            parameterLimiter.addAll("id");
            parameterLimiter.addAll("type");
            Options.addFieldParameters(parameterLimiter.get("options"));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(id);
            out.writeString(type);
            out.writeParcelable(options, flags);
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
         * Putting the constant first means a null type yields false instead of a
         * NullPointerException.
         */
        public boolean isBanner() {
            return "banner".equals(getType());
        }

        /**
         * True only when type is search_keyword. A null or any other type gives false.
         */
        public boolean isTorendWord() {
            return "search_keyword".equals(getType());
        }
    }

    /**
     * Display details of one entry. Any key missing from the JSON stays null, so each getter may
     * return null.
     */
    public static class Options implements Parcelable {
        public static final Creator<Options> CREATOR = new Creator<Options>() {
            @Override
            public Options createFromParcel(Parcel source) {
                return new Options(source);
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
         * The annotation maps the JSON key ga_event_label onto this camel-case field.
         * addFieldParameters requests that same key.
         */
        @SerializedName("ga_event_label")
        private String gaEventLabel;
        private String label;

        /**
         * The read order (keyword, img, uri, gaEventLabel, label) mirrors writeToParcel and must
         * stay in step with it.
         */
        public Options(Parcel in) {
            keyword = in.readString();
            img = in.readParcelable(Img.class.getClassLoader());
            uri = in.readString();
            gaEventLabel = in.readString();
            label = in.readString();
        }

        /**
         * Adds the four flat keys and passes the img subtree to Img. Img then takes its url keys
         * from AllTopicsResult.ImageUrl.
         */
        public static void addFieldParameters(ApiFieldParameterLimiter parameterLimiter) {
            parameterLimiter.addAll("keyword");
            Img.addFieldParameters(parameterLimiter.get("img"));
            parameterLimiter.addAll("uri");
            parameterLimiter.addAll("ga_event_label");
            parameterLimiter.addAll("label");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(keyword);
            out.writeParcelable(img, flags);
            out.writeString(uri);
            out.writeString(gaEventLabel);
            out.writeString(label);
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
    }

    public static class Img implements Parcelable {
        public static final Creator<Img> CREATOR = new Creator<Img>() {
            @Override
            public Img createFromParcel(Parcel source) {
                return new Img(source);
            }

            @Override
            public Img[] newArray(int size) {
                return new Img[size];
            }
        };

        /**
         * Reuses the image URL type from the home topics data, so the requested url keys come from
         * that class as well.
         */
        private AllTopicsResult.ImageUrl url;

        /**
         * Reads the single parcelable that writeToParcel wrote. A null url written there reads
         * back as null.
         */
        public Img(Parcel in) {
            url = in.readParcelable(Img.class.getClassLoader());
        }

        public static void addFieldParameters(ApiFieldParameterLimiter parameterLimiter) {
            AllTopicsResult.ImageUrl.addFieldParameters(parameterLimiter.get("url"));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(url, flags);
        }

        public AllTopicsResult.ImageUrl getUrl() {
            return url;
        }
    }
}
