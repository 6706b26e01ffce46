/*
 * Wraps a third-party FiveAdCustomLayout in a centred container with a loading spinner over it.
 * The spinner is hidden once the ad starts or shows an image. On an ad error, all child views are
 * removed. Listener callbacks reach the views through HomeFiveAdTask runnables posted to a
 * Handler, which initialize binds to the calling thread's looper. Because that handler is created
 * only in initialize, initialize must run before any callback arrives. Load success and failure
 * are recorded through TreasureDataUtils.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elvovia.ad.FiveAdCustomLayout;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdListener;
import com.elvovia.ad.FiveAdState;

import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class HomeFiveAdView extends RelativeLayout implements FiveAdListener {

    /**
     * Set only by the two-argument constructor; the AttributeSet constructor leaves it null.
     */
    private String slotId;
    private Context context;
    private ProgressBar progressBar;
    private Handler handler;


    public HomeFiveAdView(Context context, String slotId) {
        super(context);
        // A null or empty slot id is rejected before any state is stored.
        if (TextUtils.isEmpty(slotId))
            throw new IllegalArgumentException("FIVE ad locationId must be set.");
        this.context = context;
        this.slotId = slotId;
    }

    public HomeFiveAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void initialize() {
        // A Handler created with no arguments binds to the looper of the thread calling
        // initialize; all callback work is posted here.
        handler = new Handler();

        // The scale is used only to size the spinner below.
        float scale = PrcmDisplay.getRelativeDensity(context);
        FiveAdCustomLayout adView = new FiveAdCustomLayout(
            getContext(), slotId, PrcmDisplay.getWidth(context));

        adView.setListener(this);

        // 広告の準備に失敗している
        if (adView.getState() == FiveAdState.ERROR)
            return;

        FrameLayout frameLayout = new FrameLayout(context);

        // プログレスバーをadViewの中心に表示する
        progressBar = new ProgressBar(context);
        // 60 scaled by the relative density, for example a scale of 2.0 gives a 120-pixel square
        // spinner.
        int progressSize = (int) (60 * scale);
        frameLayout.addView(progressBar, new FrameLayout.LayoutParams(progressSize, progressSize, Gravity.CENTER));

        // Added after the spinner, so the ad is drawn on top of it within the frame.
        frameLayout.addView(adView);

        // An anonymous LayoutParams subclass whose initializer adds CENTER_IN_PARENT centres the
        // frame in this layout.
        this.addView(frameLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) {{
            addRule(RelativeLayout.CENTER_IN_PARENT);
        }});

        // Loading starts only after the listener is set and the views are attached.
        adView.loadAdAsync();


    }

    @Override
    public void onFiveAdError(FiveAdInterface ad, ErrorCode code) {

        // Removes the views through the handler and records a failure impression.
        handler.post(new HomeFiveAdTask(this, HomeFiveAdTask.OperationMode.HIDE_FIVE_AD_VIEW));
        TreasureDataUtils.getInstance().uploadAdImpEvent("five", "premium_ads", "", null, "failure");
    }

    private void hideProgressBar() {
        handler.post(new HomeFiveAdTask(this, HomeFiveAdTask.OperationMode.HIDE_PROGRESS_BAR));
    }

    /**
     * Package-private so HomeFiveAdTask can call it on the handler's thread.
     */
    void hideProgressBarOnUi() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFiveAdImpressionImage(FiveAdInterface ad) {

        // 広告が表示されたらプログレスバーは隠す
        hideProgressBar();
    }

    @Override
    public void onFiveAdViewThrough(FiveAdInterface ad) {

    }

    @Override
    public void onFiveAdLoad(FiveAdInterface ad) {
        // Records a success impression when the ad finishes loading.
        TreasureDataUtils.getInstance().uploadAdImpEvent("five", "premium_ads", "", null, "success");
    }

    @Override
    public void onFiveAdClick(FiveAdInterface ad) {

    }

    @Override
    public void onFiveAdClose(FiveAdInterface ad) {

    }

    @Override
    public void onFiveAdStart(FiveAdInterface ad) {
        hideProgressBar();
    }

    @Override
    public void onFiveAdStall(FiveAdInterface ad) {

    }

    @Override
    public void onFiveAdPause(FiveAdInterface ad) {

    }

    @Override
    public void onFiveAdResume(FiveAdInterface ad) {

    }

    @Override
    public void onFiveAdReplay(FiveAdInterface ad) {

    }

    @Override
    public void onFiveAdRecover(FiveAdInterface ad) {

    }

    /**
     * A static class, so each task holds an explicit reference to its view and the operation to
     * run on the handler's thread.
     */
    private static class HomeFiveAdTask implements Runnable {

        private final HomeFiveAdView parent;

        private final OperationMode op;

        public HomeFiveAdTask(HomeFiveAdView parent, OperationMode op) {

            this.parent = parent;
            this.op = op;
        }

        @Override
        public void run() {

            switch (this.op) {
                case HIDE_PROGRESS_BAR:
                    this.parent.hideProgressBarOnUi();
                    break;
                case HIDE_FIVE_AD_VIEW:
                    this.parent.resetAdViewOnUi();
                    break;

            }
        }

        public enum OperationMode {
            HIDE_PROGRESS_BAR, HIDE_FIVE_AD_VIEW,
        }
    }

    /**
     * Removes the frame holding the spinner and the ad; the null check covers an initialize that
     * returned before creating the spinner.
     */
    void resetAdViewOnUi() {
        this.removeAllViews();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

}
