// Stand-in for the AdGeneration SDK ad view (com.socdm.adgeneration.ADG): an ad service that is not
// rebuilt. The view stays empty; start() ends in ADGListener.onFailedToReceiveAd(NO_AD) on the main
// thread, so the app's slot keeps its no-ad state (the app stops retrying on NO_AD).
package com.socdm.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ADG extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<View> removeOnReload = new ArrayList<>();
    private String locationId;
    private AdFrameSize adFrameSize = AdFrameSize.SP;
    private ADGListener adListener;
    private boolean informationIconViewDefault;
    private boolean fillerRetry = true;
    private boolean usePartsResponse;
    private boolean started;

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdFrameSize(AdFrameSize adFrameSize) {
        this.adFrameSize = adFrameSize;
    }

    public void setAdListener(ADGListener adListener) {
        this.adListener = adListener;
    }

    public void setAdBackGroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setInformationIconViewDefault(boolean enable) {
        this.informationIconViewDefault = enable;
    }

    public void setFillerRetry(boolean fillerRetry) {
        this.fillerRetry = fillerRetry;
    }

    public void setUsePartsResponse(boolean usePartsResponse) {
        this.usePartsResponse = usePartsResponse;
    }

    /** A view the app laid out for a received ad; it is removed from its parent on the next load. */
    public void setAutomaticallyRemoveOnReload(View view) {
        removeOnReload.add(view);
    }

    /** Starts loading: views kept for removal go, then the request ends in "no ad". */
    public void start() {
        started = true;
        for (View view : removeOnReload) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        removeOnReload.clear();
        mainHandler.post(() -> {
            ADGListener l = adListener;
            if (started && l != null) {
                l.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            }
        });
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void destroyAdView() {
        stop();
        adListener = null;
        removeAllViews();
    }

    public enum AdFrameSize {
        SP(320, 50),
        RECT(300, 250),
        FREE(0, 0);

        private int width;
        private int height;

        AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /** Sets the size of a FREE frame (in dp). */
        public AdFrameSize setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }
}
