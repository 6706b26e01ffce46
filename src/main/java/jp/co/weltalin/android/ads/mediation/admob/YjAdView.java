/*
 * Adapts a YJAdView banner to the AdMob custom-event banner interface. requestBannerAd builds a
 * new YJAdView for the given activity and account id, connects its request listener to the AdMob
 * listener and then starts loading. A successful load hands the view itself to onReceivedAd, while
 * the no-ad and failure callbacks both report onFailedToReceiveAd without any error details.
 * destroy releases the view from the last request and may run before any request.
 */
package jp.co.weltalin.android.ads.mediation.admob;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import jp.co.weltalin.android.ads.YJAdRequestListener;
import jp.co.weltalin.android.ads.YJAdView;
import jp.co.weltalin.android.ads.data.YJAdSdkErrorInfo;
import jp.co.weltalin.android.ads.util.q;

public class YjAdView implements CustomEventBanner {
    /**
     * Null until requestBannerAd runs, which is why destroy checks it first.
     */
    private YJAdView mYjAdView = null;

    @Override
    public void requestBannerAd(CustomEventBannerListener listener,
            Activity activity, String label, String accountId,
            AdSize admobAdSize, MediationAdRequest admobRequest,
            Object customData) {
        q.a("==============================================");
        q.a("YjAdView AdMob Mediation REQUEST START");
        q.a("==============================================");
        q.a("YjAdView AdMob Mediation LabelName: " + label);
        q.a("YjAdView AdMob Mediation AdUnitId: " +  accountId);
        // Copied into a final local so the anonymous listener below can capture it.
        final CustomEventBannerListener listener1 = listener;

        mYjAdView = new YJAdView(activity, accountId);

        mYjAdView.setDebug(false);
        q.a("YjAdView AdMob Mediation BuildType: release");

        mYjAdView.setAccessToken(null);
        mYjAdView.setYJAdRequestListener(new YJAdRequestListener() {
            @Override
            public void onLoaded() {
                q.a("YjAdView AdMob Mediation Listener State: Onload");
                // The field is read when the callback fires, so AdMob receives whatever view the
                // field holds at that moment.
                listener1.onReceivedAd(mYjAdView);
            }

            @Override
            public void onNotExistAvailableAd() {
                q.b("YjAdView AdMob Mediation Listener State: OnNoExistAvailableAd");
                listener1.onFailedToReceiveAd();
            }

            @Override
            public void onFailed(YJAdSdkErrorInfo yjAdSdkErrorInfo) {
                q.b("YjAdView AdMob Mediation Listener State: OnFailed");
                listener1.onFailedToReceiveAd();
            }
        });
        // Loading starts only after the listener is set, so the callbacks above are in place
        // before any result arrives.
        mYjAdView.loadAd();
    }

    @Override
    public void destroy() {
        if(mYjAdView != null){
            mYjAdView.destroy();
        }
        q.a("YjAdView AdMob Mediation Destroy");

    }
}
