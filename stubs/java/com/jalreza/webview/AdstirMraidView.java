// Stand-in for the AdStir MRAID banner (renamed package com.jalreza.webview; AdstirMraidView): an
// ad service that is not rebuilt. The banner loads nothing and stays an empty view, so its
// Listener.init (called by the real SDK once a banner is set up and shown) never runs.
package com.jalreza.webview;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdstirMraidView extends FrameLayout {

    private final String mediaId;
    private final int spotNo;
    private final AdSize adSize;
    private final long interval;
    private Listener listener;

    public AdstirMraidView(Activity activity, String mediaId, int spotNo, AdSize adSize) {
        this(activity, mediaId, spotNo, adSize, 0);
    }

    public AdstirMraidView(Activity activity, String mediaId, int spotNo, AdSize adSize, long interval) {
        super(activity);
        this.mediaId = mediaId;
        this.spotNo = spotNo;
        this.adSize = adSize;
        this.interval = interval;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public enum AdSize {
        Size320x50,
        Size320x100,
        Size300x250
    }

    public abstract static class Listener {

        public void init(AdstirMraidView view) {
        }
    }
}
