// Stand-in for the Five "OEM" ad SDK core (renamed package com.elvovia.oemad; OemFiveAdCore): the
// singleton behind the tree's OemFiveAd entry point. An ad service that is not rebuilt: it keeps
// the settings and contacts nothing.
package com.elvovia.oemad;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

class OemFiveAdCore extends OemFiveAd {

    private static OemFiveAdCore instance;

    private final OemFiveAdConfig config;
    private final List<MediaUserAttribute> mediaUserAttributes = new ArrayList<>();
    private boolean loadingEnabled = true;
    private boolean soundEnabled = true;

    private OemFiveAdCore(OemFiveAdConfig config) {
        this.config = config;
    }

    static synchronized void start(Context context, OemFiveAdConfig config) {
        if (instance == null) {
            instance = new OemFiveAdCore(config.deepCopy());
        }
    }

    static synchronized OemFiveAdCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("OemFiveAd.initialize has not been called");
        }
        return instance;
    }

    @Override
    public void enableLoading(boolean enabled) {
        loadingEnabled = enabled;
    }

    @Override
    public void enableSound(boolean enabled) {
        soundEnabled = enabled;
    }

    /**
     * Always 0 in this stub, whereas the real SDK returns its own version number.
     */
    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public boolean isLoadingEnabled() {
        return loadingEnabled;
    }

    @Override
    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    @Override
    public WebViewRequestInterceptor registerWebView(WebView webView, boolean enableMraid) {
        return new WebViewRequestInterceptor();
    }

    @Override
    public void setMediaUserAttributes(List<MediaUserAttribute> attributes) {
        mediaUserAttributes.clear();
        mediaUserAttributes.addAll(attributes);
    }
}
