/*
 * Shows one 320x180 ad from the ad SDK, centered in this layout with a loading spinner over it.
 * The code-side constructor requires a slot id, while the XML constructor leaves it unset, so
 * initializeWithSlotId or initialize must run before anything appears. initialize configures the
 * SDK, creates the handler on the calling thread, builds the ad view and starts loading. The start
 * and error callbacks then post their view changes to that handler: the spinner is hidden when the
 * ad starts, and the ad is removed entirely on error.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elvovia.oemad.OemFiveAd;
import com.elvovia.oemad.OemFiveAd.MediaUserAttribute;
import com.elvovia.oemad.OemFiveAdConfig;
import com.elvovia.oemad.OemFiveAdFormat;
import com.elvovia.oemad.OemFiveAdInterface;
import com.elvovia.oemad.OemFiveAdListener;
import com.elvovia.oemad.OemFiveAdState;
import com.elvovia.oemad.OemFiveAdW320H180;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.util.StringUtils;

public class OemFiveAdView extends RelativeLayout implements OemFiveAdListener {

    private Handler handler;
    private String slotId;
    private ProgressBar progressBar;
    private OemFiveAdW320H180 adView;
    private Context context;

    public OemFiveAdView(Context context, String slotId) {
        super(context);

        // A slot id that StringUtils.isEmpty reports as empty is rejected at construction, before
        // any field is set.
        if (StringUtils.isEmpty(slotId)) {
            throw new IllegalArgumentException("FIVE ad locationId must be set.");
        }

        this.context = context;
        this.slotId = slotId;
    }

    /**
     * Used for inflation from XML; slotId stays null here until initializeWithSlotId supplies it.
     */
    public OemFiveAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void initializeWithSlotId(String slotId) {
        this.slotId = slotId;
        initialize();
    }

    public void initialize() {
        PrcmContextWrapper wrapperedContext = new PrcmContextWrapper(context);
        // The Handler binds to the thread calling initialize, so that thread needs a Looper,
        // normally the main thread. initialize must also run before any ad callback, since the
        // callbacks post to this handler.
        handler = new Handler();

        OemFiveAdConfig config = new OemFiveAdConfig(context.getString(R.string.five_ad_app_id));
        {
            config.formats = EnumSet.of(OemFiveAdFormat.W320_H180);
            // Test mode is on whenever the app is not in production mode.
            config.isTest = !PrcmApplication.isProductionMode();
        }
        OemFiveAd.initialize(context, config);

        // Media user attributes given to the SDK singleton: overlay set to true, and the viewer's
        // user id from the API access key as a decimal string.
        List<MediaUserAttribute> attributes = Arrays.asList(new MediaUserAttribute[]{
                new MediaUserAttribute("overlay", "true"),
                new MediaUserAttribute("user_id", Integer.toString(wrapperedContext.getApiAccessKey().viewUserId))
        });
        OemFiveAd.getSingleton().setMediaUserAttributes(attributes);

        OemFiveAd.getSingleton().enableLoading(true);

        float density = PrcmDisplay.getRelativeDensity(context);

        // The ad is sized to the display width reported by PrcmDisplay.
        adView = new OemFiveAdW320H180(getContext(), slotId, PrcmDisplay.getWidth(context));
        adView.setListener(this);

        // If the ad is already in ERROR state after construction, nothing is added and loadAd is
        // never called, leaving this layout empty.
        if (adView.getState() != OemFiveAdState.ERROR) {
            FrameLayout layout = new FrameLayout(context);
            {
                layout.addView(adView);

                progressBar = new ProgressBar(context);
                // The spinner is a 60 by 60 square scaled by density and centered over the ad
                // inside the frame.
                layout.addView(progressBar, new FrameLayout.LayoutParams(((int) (60 * density)), ((int) (60 * density)), Gravity.CENTER));
            }

            LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            {
                p.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            addView(layout, p);

            adView.loadAd();
        }
    }

    @Override
    public void onOemFiveAdLoad(OemFiveAdInterface oemFiveAdInterface) {

    }

    @Override
    public void onOemFiveAdError(OemFiveAdInterface oemFiveAdInterface, ErrorCode errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing all children drops the frame holding both the ad and the spinner, so a
                // failed ad leaves this view empty; hiding the spinner afterwards only affects the
                // detached view.
                OemFiveAdView.this.removeAllViews();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onOemFiveAdClick(OemFiveAdInterface oemFiveAdInterface) {

    }

    @Override
    public void onOemFiveAdClose(OemFiveAdInterface oemFiveAdInterface) {

    }

    @Override
    public void onOemFiveAdStart(OemFiveAdInterface oemFiveAdInterface) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The spinner stays visible until the ad reports that it has started.
                progressBar.setVisibility(GONE);
            }
        });
    }

    @Override
    public void onOemFiveAdPause(OemFiveAdInterface oemFiveAdInterface) {

    }

    @Override
    public void onOemFiveAdResume(OemFiveAdInterface oemFiveAdInterface) {

    }

    @Override
    public void onOemFiveAdViewThrough(OemFiveAdInterface oemFiveAdInterface) {

    }

    @Override
    public void onOemFiveAdReplay(OemFiveAdInterface oemFiveAdInterface) {

    }
}
