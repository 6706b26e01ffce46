/*
 * Holds the decoration settings: font and stamp URLs, extra API headers and the output image size
 * limit. It is parcelable so it can travel through fragment arguments. The header map is flattened
 * as a count followed by key and value strings.
 */
package jp.lanmezo.imagedecoration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ImageDecoConfig implements Parcelable {
    /**
     * Used unless a caller sets outputImageMaxSize or a parcel supplies another value.
     */
    private static final int DEFAULT_MAX_SIZE = 1024;
    public String fontsUrl;
    public String stampsUrl;
    public Map<String, String> apiHeaders;
    public int outputImageMaxSize = DEFAULT_MAX_SIZE;

    public ImageDecoConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is stampsUrl, fontsUrl, header count, headers, then max size, and the
        // Parcel constructor reads in that same order.
        dest.writeString(this.stampsUrl);
        dest.writeString(this.fontsUrl);
        // The default constructor leaves apiHeaders null; a null map is written as zero headers.
        dest.writeInt(this.apiHeaders == null ? 0 : this.apiHeaders.size());
        if (this.apiHeaders != null) {
            for (Map.Entry<String, String> entry : this.apiHeaders.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeInt(this.outputImageMaxSize);
    }

    public ImageDecoConfig(Parcel in) {
        this.stampsUrl = in.readString();
        this.fontsUrl = in.readString();
        int apiHeadersSize = in.readInt();
        // A map is always built here, so a config written with null headers comes back with an
        // empty one.
        this.apiHeaders = new HashMap<String, String>(apiHeadersSize);
        for (int i = 0; i < apiHeadersSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.apiHeaders.put(key, value);
        }
        this.outputImageMaxSize = in.readInt();
    }

    public static final Creator<ImageDecoConfig> CREATOR = new Creator<ImageDecoConfig>() {
        @Override
        public ImageDecoConfig createFromParcel(Parcel source) {
            return new ImageDecoConfig(source);
        }

        @Override
        public ImageDecoConfig[] newArray(int size) {
            return new ImageDecoConfig[size];
        }
    };
}
