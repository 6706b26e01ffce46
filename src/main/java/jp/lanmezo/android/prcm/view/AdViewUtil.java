/*
 * Static factory for the banner views that AdViewLayout hosts: SDK views (AdGeneration for SLIDE,
 * Adstir otherwise), a WebAdView, an AdDisplayView, or an empty View. The Adstir and AdGeneration
 * builders attach listeners that report impressions or results through TreasureDataUtils. The
 * AdGeneration view starts loading as soon as it is built, so callers only need to add it to a
 * layout.
 */
package jp.lanmezo.android.prcm.view;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalreza.webview.AdstirMraidView;
import com.socdm.adgeneration.ADG;
import com.socdm.adgeneration.ADGConsts;
import com.socdm.adgeneration.ADGListener;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.http.PrcmApi;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

/**
 * 広告Viewを生成するためのユーティリティ
 *
 */
public final class AdViewUtil {

    /**
     * Private so the class is only used through its static methods.
     */
    private AdViewUtil() {

    }

    public static final View getAdView(PrcmActivityV2 activity, PrcmApi.AdStatusV1 adStatus,
                                       PrcmApi.AdType adType) {

        // Statuses other than SDK, WEB and ADDISPLAY, such as ADSTIR or FIVE, get an empty
        // placeholder view here.
        switch (adStatus) {
            case SDK:
                return getSdkAdView(activity, adType);
            case WEB:
                return getWebAdView(activity, adType);
            case ADDISPLAY:
                return getAdDisplayView(activity, adType);
            default:
                return empty(activity);
        }
    }

    public static View getSdkAdView(PrcmActivityV2 activity, PrcmApi.AdType adType) {
        if (adType == PrcmApi.AdType.SLIDE) {
            return adGenerationAd(activity, adType);
        }
        return adstirAd(activity, adType);
    }

    public static WebAdView getWebAdView(PrcmActivityV2 activity, PrcmApi.AdType adType) {
        return new WebAdView(activity, adType);
    }

    public static AdDisplayView getAdDisplayView(PrcmActivityV2 activity, PrcmApi.AdType adType) {
        return new AdDisplayView(activity);
    }

    /**
     * エラー時などに、広告非表示の処理をするためのメソッド。
     *
     * @return 中身が空のView
     */
    private static View empty(PrcmActivityV2 activity) {
        // A plain View with the application context, which shows nothing and takes no ad space of
        // its own.
        View empty = new View(activity.getApplicationContext());
        return empty;
    }

    /**
     * 広告タイプからネイティブのAdstir広告を生成するメソッド。
     * AdstirMraidViewを初期化して、AdstirMraidViewListenerをセットします。
     */
    private static View adstirAd(PrcmActivityV2 activity, PrcmApi.AdType adType) {

        String codeId;
        final AdstirMraidView.AdSize size;
        int frameNo;
        // Frame numbers by type: SLIDE 2, SEARCH 1, HOME_ABOVE 5, TALK_CONTENT 9, and 1 for any
        // other type. Only HOME_ABOVE uses the 320x100 size.
        if (adType == PrcmApi.AdType.SLIDE) {
            frameNo = 2;
            codeId = "YOUR_ADSTIR_MEDIA_ID";
            size = AdstirMraidView.AdSize.Size320x50;
        } else if (adType == PrcmApi.AdType.SEARCH) {
            frameNo = 1;
            codeId = "YOUR_ADSTIR_MEDIA_ID";
            size = AdstirMraidView.AdSize.Size320x50;
        } else if (adType == PrcmApi.AdType.HOME_ABOVE) {
            frameNo = 5;
            codeId = "YOUR_ADSTIR_HOME_MEDIA_ID";
            size = AdstirMraidView.AdSize.Size320x100;
        } else if (adType == PrcmApi.AdType.TALK_CONTENT) {
            frameNo = 9;
            codeId = "YOUR_ADSTIR_MEDIA_ID";
            size = AdstirMraidView.AdSize.Size320x50;
        } else {
            frameNo = 1;
            codeId = "YOUR_ADSTIR_MEDIA_ID";
            size = AdstirMraidView.AdSize.Size320x50;
        }

        AdstirMraidView adView = new AdstirMraidView(activity, codeId,
                frameNo, size, 0);
        // The frame number goes to the listener because it decides which impression event, if any,
        // is logged.
        adView.setListener(new AdstirMraidViewListener(frameNo));

        return adView;
    }

    /**
     * 広告タイプからネイティブのAdGeneration広告を生成するメソッド。
     * ADGを初期化して、AdGenerationViewADGListenerをセットします。
     */
    private static View adGenerationAd(PrcmActivityV2 activity, PrcmApi.AdType adType) {
        final ADG.AdFrameSize size = ADG.AdFrameSize.SP;
        final String ADG_LOCATION_ID = "YOUR_ADG_LOCATION_ID";

        // The wrapper keeps the ad at the top and centred horizontally inside whatever parent
        // receives it.
        RelativeLayout rl = new RelativeLayout(activity);
        rl.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        //ADGを作成
        ADG mAdView = new ADG(activity);
        //ロケーションIDを入力
        mAdView.setLocationId(ADG_LOCATION_ID);

        //広告のサイズを選択
        mAdView.setAdFrameSize(size);

        //リスナーをセット
        mAdView.setAdListener(new AdGenerationViewADGListener(mAdView));

        //レイアウトの子要素に追加
        rl.addView(mAdView);

        //広告のロードを開始
        mAdView.start();

        // The returned wrapper is already loading, because start is called before it is returned.
        return rl;
    }

    public static class AdstirMraidViewListener extends AdstirMraidView.Listener {

        private int adFrameNo;

        public AdstirMraidViewListener(int frameNo) {
            adFrameNo = frameNo;
        }

        @Override
        public void init(AdstirMraidView av) {
            // Only frames 1 and 9 log an impression; frames 2 and 5 log nothing when the view
            // initializes.
            if (adFrameNo == 1) {
                TreasureDataUtils.getInstance()
                        .uploadAdImpEvent("adstir", "scroll_banner", "YOUR_ADSTIR_MEDIA_ID(1)", null, null);
            } else if (adFrameNo == 9) {
                TreasureDataUtils.getInstance()
                        .uploadAdImpEvent("adstir", "talk_overlay", "YOUR_ADSTIR_MEDIA_ID(9)", null, null);
            }
        }
    }

    public static class AdGenerationViewADGListener extends ADGListener {

        private final ADG adg;

        public AdGenerationViewADGListener(ADG adg) {
            this.adg = adg;
        }

        //ロードに失敗した場合呼ばれる
        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
            // Every failure is logged first. EXCEED_LIMIT, NEED_CONNECTION and NO_AD then stop,
            // while any other code restarts the same ADG.
            TreasureDataUtils.getInstance()
                    .uploadAdImpEvent("adgene", "flick_banner", "YOUR_ADG_LOCATION_ID", null, "failure");
            switch (code) {
                case EXCEED_LIMIT:
                case NEED_CONNECTION:
                case NO_AD:
                    break;
                default:
                    //広告のロードを開始
                    ADG adg = this.adg;
                    // The ADG comes from the constructor, so a null one simply skips the reload.
                    if (adg != null) {
                        adg.start(); //再ロード
                    }
                    break;
            }
        }

        /**
         * Logs a success result for the flick banner each time an ad is received.
         */
        @Override
        public void onReceiveAd() {
            // 広告取得成功を送信
            TreasureDataUtils.getInstance()
                    .uploadAdImpEvent("adgene", "flick_banner", "YOUR_ADG_LOCATION_ID", null, "success");
        }

    }


}
