/*
 * Public entry point of the SDK: static `initialize` hands the context and config to
 * OemFiveAdCore.start, and `getSingleton` returns the instance that OemFiveAdCore.getInstance
 * keeps. Callers then use that instance to toggle loading and sound, register WebViews and pass
 * media user attributes. Nested MediaUserAttribute is an immutable key/value pair whose equality
 * and hash treat null fields as ordinary values.
 */
package com.elvovia.oemad;

import android.content.Context;
import androidx.annotation.NonNull;
import android.webkit.WebView;

import java.util.List;

public abstract class OemFiveAd {

    public abstract void enableLoading(boolean enabled);

    public abstract void enableSound(boolean enabled);

    public abstract int getVersion();

    public abstract boolean isLoadingEnabled();

    public abstract boolean isSoundEnabled();

    /**
     * Single-argument form always registers with MRAID enabled by delegating to the two-argument
     * overload with true.
     */
    public WebViewRequestInterceptor registerWebView(WebView webView) {
        return registerWebView(webView, true);
    }

    public abstract WebViewRequestInterceptor registerWebView(WebView webView, boolean enableMraid);

    public abstract void setMediaUserAttributes(List<MediaUserAttribute> attributes);

    /**
     * OemFiveAd のSDKのエントリーポイントです。
     * アプリケーション開始時に {@link #initialize(Context, OemFiveAdConfig)} でSDK初期化を行った後に本インスタンスを取得して各APIを呼び出します。
     *
     * @return シングルトンのSDKインスタンス
     */
    @NonNull
    public static OemFiveAd getSingleton() {
        return OemFiveAdCore.getInstance();
    }

    /**
     * SDK初期化を行います。
     */
    public static void initialize(@NonNull Context context, @NonNull OemFiveAdConfig config) {
        OemFiveAd.class.getName();
        new Throwable();
        OemFiveAdCore.start(context, config);
    }

    public static class MediaUserAttribute {
        public MediaUserAttribute(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MediaUserAttribute that = (MediaUserAttribute) o;

            // Two attributes are equal only when both key and value match, with null matching only
            // null.
            return (key != null ? key.equals(that.key) : that.key == null) && (value != null ? value.equals(that.value) : that.value == null);

        }

        @Override
        public int hashCode() {
            // Uses the usual 31-multiplier combination of the same two fields equals compares, so
            // equal attributes hash alike; a null field contributes 0.
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "MediaUserAttribute{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }

        public final String key;
        public final String value;
    }
}
