/*
 * Hosts one FiveAdCustomLayout ad, sized to the view's inner width, with a progress spinner
 * centred over it until the ad starts. The slot id comes from the String constructor or from
 * initializeWithSlotId. initialize then builds the ad layout for that slot, wraps it with the
 * spinner in a FrameLayout, centres the frame in this view and starts loading. As the listener,
 * the view logs load success or failure through TreasureDataUtils, hides the spinner when the ad
 * starts, and removes all children on error. Callbacks change views only through the Handler
 * created in initialize, so initialize must run before any callback.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elvovia.ad.FiveAdCustomLayout;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdListener;
import com.elvovia.ad.FiveAdState;

import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class FiveAdView extends RelativeLayout implements FiveAdListener {

    /**
     * Set by the String constructor or by initializeWithSlotId; the AttributeSet constructor
     * leaves it null until initializeWithSlotId is called.
     */
    private String slotId;
    private Context context;
    /**
     * Created in initialize on the calling thread's looper; the listener callbacks post their view
     * changes through it.
     */
    private Handler handler;
    private ProgressBar progressBar;

    public FiveAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void initialize() {
        handler = new Handler();
        // The width given to the ad is getWidth minus the horizontal padding, and getWidth is 0
        // before layout; for example 1080 px with 24 px padding on each side gives 1032.
        final float densityFloat = PrcmDisplay.getRelativeDensity(context);

        // padding
        int w = getWidth() - getPaddingLeft() - getPaddingRight();

        // create FiveAdCustomLayout
        FiveAdCustomLayout customLayout = new FiveAdCustomLayout(getContext(), slotId, w);
        customLayout.setListener(this);

        // In the ERROR state nothing is added and no load starts, and progressBar is never
        // created.
        if (customLayout.getState() == FiveAdState.ERROR) {
            return;
        }

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(customLayout);

        // 読み込み中インジケータ
        progressBar = new ProgressBar(context);
        // A 60 dp square spinner, centred in the frame; at a relative density of 3.0 that is 180
        // px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) (60 * densityFloat),
                (int) (60 * densityFloat),
                Gravity.CENTER);
        frameLayout.addView(progressBar, layoutParams);

        // レイアウト
        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );

        // The frame wraps its content and sits centred in this view.
        adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(frameLayout, adViewParams);

        // 読み込み開始
        customLayout.loadAd();
    }

    @Override
    public void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode) {
        // A failure event is logged before the view changes are posted.
        TreasureDataUtils.getInstance().uploadAdImpEvent("five", "download_ads" , "" , null, "failure");

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing all children drops the ad frame along with the spinner inside it.
                removeAllViews();
                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void onFiveAdLoad(FiveAdInterface ad) {
        // A successful load is only logged; the spinner stays until onFiveAdStart.
        TreasureDataUtils.getInstance().uploadAdImpEvent("five", "download_ads" , "" , null, "success");
    }

    @Override
    public void onFiveAdViewThrough(FiveAdInterface ad) {
    }

    @Override
    public void onFiveAdClick(FiveAdInterface ad) {
    }

    @Override
    public void onFiveAdStart(FiveAdInterface ad) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The spinner is hidden when the ad starts, not when it finishes loading.
                progressBar.setVisibility(GONE);
            }
        });
    }

    @Override
    public void onFiveAdImpressionImage(FiveAdInterface ad) {
    }

    @Override
    public void onFiveAdPause(FiveAdInterface ad) {
    }

    @Override
    public void onFiveAdResume(FiveAdInterface ad) {
    }

    @Override
    public void onFiveAdStall(FiveAdInterface ad) {
    }

    @Override
    public void onFiveAdReplay(FiveAdInterface ad) {
    }

    @Override
    public void onFiveAdClose(FiveAdInterface ad) {
    }

    @Override
    public void onFiveAdRecover(FiveAdInterface ad) {
    }

    public FiveAdView(Context context, String slotId) {
        super(context);
        // A null or empty slot id is rejected at construction with an IllegalArgumentException.
        if (TextUtils.isEmpty(slotId)) {
            throw new IllegalArgumentException("FIVE ad locationId must be set.");
        }
        this.context = context;
        this.slotId = slotId;
    }

    public void initializeWithSlotId(String slotId) {
        // Replaces the slot id, then builds the ad and starts loading it at once.
        this.slotId = slotId;
        initialize();
    }


}
