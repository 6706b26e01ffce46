package jp.lanmezo.android.prcm.view.fragment;

/**
 * Action 0 hides the ad view's progress bar. Every other value clears the ad view, as after an ad error.
 */
public final class HomeFiveAdTask implements Runnable {
    public final int action;
    public final HomeFiveAdView adView;

    public HomeFiveAdTask(HomeFiveAdView adView, int action) {
        this.action = action;
        this.adView = adView;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                adView.hideProgressBarOnUi();
                return;
            default:
                adView.resetAdViewOnUi();
                return;
        }
    }
}
