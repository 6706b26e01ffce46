package jp.lanmezo.android.prcm.view.fragment;

/**
 * Action 0 hides the ad view's progress bar. Every other value goes to the ad error handler.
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
                HomeFiveAdView.runHideProgressBar(adView);
                return;
            default:
                HomeFiveAdView.handleAdErrorOnUi(adView);
                return;
        }
    }
}
