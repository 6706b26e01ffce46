/*
 * Hosts one banner ad in a FrameLayout and picks the child view from an AdStatusV1 value: a web
 * view, an AdDisplay page, an SDK view from AdViewUtil, a Five ad or an AppLovin MAX banner.
 * initialize needs a PrcmActivityV2 context; the XML constructor calls it itself when the
 * styleable attribute is set. Failures chain into other sources: an AdDisplay page error falls
 * back to the SDK ad, and Five errors retry up to a remote-config count before fiveAdFailOver
 * runs. A main-looper handler re-requests slide Five ads after a view-through, and
 * removeReloadFiveAdHandler cancels it.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.elvovia.ad.FiveAdCustomLayout;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdListener;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmFlickActivityV2;
import jp.lanmezo.android.prcm.http.PrcmApi;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

/**
 * 広告を表示するためのカスタムビュー
 *
 */
public class AdViewLayout extends FrameLayout {

    /**
     * Set by fallbackToSdkAd and read by the delayed runnable in initializeAdDisplay, so the web
     * view isn't added over the SDK ad.
     */
    protected boolean isFallbackedToSdkAd = false;

    public interface AdDisplayUrlCreator {
        String createAdDisplayUrl();
    }

    /**
     * Created lazily on the first slide view-through; null before that and again after
     * removeReloadFiveAdHandler.
     */
    private Handler handler;
    /**
     * In milliseconds: 15 000 ms between a slide view-through and the next Five request.
     */
    private int FIVE_AD_REFRESH_INTERVAL = 15 * 1000;

    /**
     * Counts Five errors and is reset to 0 only when the retry limit is passed and failover
     * starts.
     */
    private int fiveErrorRetryCount;

    /**
     * Set by initialize and read by every view builder and listener below, so it must be assigned
     * before any of them run.
     */
    protected PrcmApi.AdType mAdType;

    /**
     * In dp; setMinHeight changes it, and only the WEB and ADDISPLAY paths use it.
     */
    private int minHeight = 50;

    public AdViewLayout(Context context) {
        super(context);
    }

    public AdViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdViewLayout);

        // Attribute index 0 holds the ad type as an int. If the lookup yields null, or the context
        // isn't a PrcmActivityV2, the layout stays empty until initialize is called.
        if (a.hasValue(0)) {
            PrcmApi.AdType adType = PrcmApi.AdType.valueOf(a.getInt(0, -1));
            if (adType != null && getContext() instanceof PrcmActivityV2) {
                initialize(adType);
            }
        }

        a.recycle();
    }

    /**
     * Viewの初期化。
     * 引数のAdTypeと、Adstirの広告ステータスで使用するViewを用意します。
     *
     * @param adType AdTypeを引数にとって使用するViewを初期化します。
     */
    public void initialize(PrcmApi.AdType adType) {
        // The builders below cast the context to PrcmActivityV2, so the check runs before any view
        // is created.
        if (!(getContext() instanceof PrcmActivityV2)) {
            throw new IllegalStateException("initialize can called after attached to activity.");
        }
        //AdViewLayoutは、AdStatusV1のAdstirで初期化
        initialize(adType, PrcmApi.AdStatusV1.ADSTIR);
    }

    /**
     * Always reloads a Five ad, whatever status was used before, and clears the old Five container
     * first so ads don't stack.
     */
    public void refreshAd() {
        removeAllViews();
        initializeSdkFiveAd();
    }

    public void removeReloadFiveAdHandler() {
        if (handler != null) {
            // A null token removes every pending refresh runnable, not only the latest one.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Viewの初期化。
     * 引数のAdTypeとAdStatusから、使用するViewを用意します。
     *
     * @param adType   AdTypeを引数にとって使用するViewを初期化します。
     * @param adStatus AdStatusを引数にとって使用するViewを初期化します。
     */
    public void initialize(PrcmApi.AdType adType, PrcmApi.AdStatusV1 adStatus) {
        if (!(getContext() instanceof PrcmActivityV2)) {
            throw new IllegalStateException("initialize can called after attached to activity.");
        }
        mAdType = adType;
        // Any status without its own case, such as SDK, gets the SDK view.
        switch (adStatus) {
            case WEB:
                initializeWebAd();
                break;
            case ADDISPLAY:
                initializeAdDisplay();
                break;
            case ADSTIR:
                initializeSdkAd();
                break;
            case FIVE:
                initializeSdkFiveAd();
                break;
            case APPLOVIN:
                initializeSdkAppLovinAd();
                break;
            default:
                initializeSdkAd();
                break;
        }
    }

    /**
     * 広告タイプからSDK広告のViewを生成して配置するメソッド。
     */
    private void initializeSdkAd() {
        // The new view is obtained before the old children are removed.
        View adView = AdViewUtil.getSdkAdView((PrcmActivityV2) getContext(), mAdType);
        // 予め表示されていたViewを削除します。
        removeAllViews();
        FrameLayout.LayoutParams params;
        final int width, height;
        // HOME_ABOVE gets 320x70 dp and every other type 320x50 dp; at a density of 2 that is
        // 640x140 px or 640x100 px.
        if (mAdType == PrcmApi.AdType.HOME_ABOVE) {
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
            params = new LayoutParams(width, height);
        } else {
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            params = new LayoutParams(width, height);
        }
        params.gravity = Gravity.CENTER;
        addView(adView, params);
    }

    private void initializeWebAd() {
        // Scaled density converts the dp height below to pixels.
        float density = PrcmDisplay
                .getScaledDensity(getContext().getApplicationContext());

        WebAdView adView = AdViewUtil.getWebAdView((PrcmActivityV2) getContext(), mAdType);
        // 予め表示されていたViewを削除します。
        removeAllViews();

        addView(adView);

        // 設定した値+設定されているミニマムハイトのほうが大きい場合は、そちらを適応します。
        int height = Math.max(50, minHeight);
        // This requires the layout to already have layout params from XML or its parent. With
        // minHeight 40 and a density of 2, the height is max(50, 40) * 2 = 100 px.
        ViewGroup.LayoutParams heightLayoutParameter = getLayoutParams();
        heightLayoutParameter.height = (int) (height * density);
        setLayoutParams(heightLayoutParameter);
    }

    private void initializeAdDisplay() {
        float density = PrcmDisplay
                .getScaledDensity(getContext().getApplicationContext());

        final AdDisplayView adView = AdViewUtil.getAdDisplayView((PrcmActivityV2) getContext(), mAdType);
        // A load error stops and destroys the page, then swaps in the SDK ad. Every navigation is
        // handed to an external ACTION_VIEW activity and consumed by returning true.
        adView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.stopLoading();
                view.destroy();
                fallbackToSdkAd();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.stopLoading();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                getContext().startActivity(intent);
                return true;

            }

        });

        // 予め表示されていたViewを削除します。
        removeAllViews();

        // The minimum height is set in px and the height is WRAP_CONTENT, so the page can grow
        // beyond the minimum.
        setMinimumHeight((int) (minHeight * density));
        ViewGroup.LayoutParams heightLayoutParameter = getLayoutParams();
        heightLayoutParameter.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(heightLayoutParameter);


        // The URL comes from the host activity when it implements AdDisplayUrlCreator. A null
        // result, or any other context, uses the default ad-display path on the web host.
        String url = null;
        if (getContext() instanceof AdDisplayUrlCreator) {
            url = ((AdDisplayUrlCreator) getContext()).createAdDisplayUrl();
        }

        if (url == null) {
            url = "http://" + PrcmApplication.getWebHost()
                    + "/ad-display/android-app-flick";
        }

        // ロード後、少し遅らせてからViewを追加して表示します。
        adView.loadAd(url);
        // Blanks what the view shows until the delayed reload below.
        adView.clearView();

        // Handler() binds to the calling thread's looper. After 200 ms the page is reloaded and
        // added, unless the error path has already fallen back.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // SDK広告へフォールバック済みの場合はリロード処理をキャンセルします。
                if (isFallbackedToSdkAd) {
                    return;
                }
                adView.reload();

                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Index 0 puts the web view beneath any other children of this layout.
                addView(adView, 0, params);
            }
        }, 200);

    }


    private void initializeSdkAppLovinAd() {
        String adUnitId = getResources().getString(R.string.app_lovin_max_banner_unit_id);
        MaxAdView adView = new MaxAdView(adUnitId, getContext());
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // SLIDE maps to "flick"; other types log "scroll" in the impression event and
                // "search" in the error events below.
                String typeName = "scroll";
                if (mAdType == PrcmApi.AdType.SLIDE) {
                    typeName = "flick";
                }
                TreasureDataUtils.getInstance(getContext())
                        .uploadAdImpEvent("max", typeName.concat("_banner"),
                                adUnitId, null, "success");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                String typeName = "search";
                if (mAdType == PrcmApi.AdType.SLIDE) {
                    typeName = "flick";
                }
                TreasureDataUtils.getInstance(getContext())
                        .uploadEventsToActivity("max_footer_ad_error_" + typeName, error.getMessage());
                // Another ad is requested right after each load failure.
                adView.loadAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                String typeName = "search";
                if (mAdType == PrcmApi.AdType.SLIDE) {
                    typeName = "flick";
                }
                TreasureDataUtils.getInstance(getContext())
                        .uploadEventsToActivity("max_footer_ad_error_" + typeName, error.getMessage());
            }
        });

        // The banner height comes from a dimension resource in px, with the width matching the
        // parent.
        int height = getResources().getDimensionPixelSize(R.dimen.banner_height);

        adView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));

        addView(adView);
        // Loading starts only after the view is attached to this layout.
        adView.loadAd();
    }

    /**
     * Five広告のリトライ上限に達した際に、代わりの広告へ切り替えるためのメソッド。
     * 広告タイプと表示中の画面に応じて切り替え先を判別
     */
    private void fiveAdFailOver() {
        // A SLIDE ad inside a PrcmFlickActivityV2 hands control back to the activity. Anything
        // else is re-initialized as a SEARCH Adstir ad, which also changes mAdType to SEARCH.
        if (mAdType == PrcmApi.AdType.SLIDE && getContext() instanceof PrcmFlickActivityV2) {
            ((PrcmFlickActivityV2) getContext()).initializeAdByApi();
        } else {
            initialize(PrcmApi.AdType.SEARCH, PrcmApi.AdStatusV1.ADSTIR);
        }
    }

    /**
     * 5-corp広告を表示するためのメソッド。
     */
    private void initializeSdkFiveAd() {
        // The width is 320 dp for SLIDE and 360 dp otherwise, converted to px before it is passed
        // to the SDK.
        int adWidth = mAdType == PrcmApi.AdType.SLIDE ? 320 : 360;
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());

        int adFlickId = R.string.five_ad_flick_slot_id;
        int adSearchId = R.string.five_ad_search_slot_id;
        int slotId = mAdType == PrcmApi.AdType.SLIDE ? adFlickId : adSearchId;

        // The slot id resource depends on the type in the same way: the flick slot for SLIDE and
        // the search slot otherwise.
        FiveAdCustomLayout adView = new FiveAdCustomLayout(getContext(), getContext().getString(slotId), width);
        adView.setListener(new FiveAdListener() {
            @Override
            public void onFiveAdLoad(FiveAdInterface ad) {
                // Nothing is added until the load succeeds; the ad is then wrapped in a new
                // FrameLayout centred in this layout.
                final ViewGroup fiveAdInternalLayout = new FrameLayout(getContext());
                fiveAdInternalLayout.addView(adView);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                addView(fiveAdInternalLayout, params);

                if (mAdType == PrcmApi.AdType.SLIDE) {
                    TreasureDataUtils.getInstance(getContext())
                            .uploadAdImpEvent("five", "flick_banner", getContext().getString(slotId), null, "success");
                } else {
                    TreasureDataUtils.getInstance(getContext())
                            .uploadAdImpEvent("five", "scroll_banner", getContext().getString(slotId), null, "success");
                }
            }

            @Override
            public void onFiveAdViewThrough(FiveAdInterface ad) {
                // Only SLIDE ads schedule a refresh. Each view-through posts another runnable onto
                // the same handler.
                if (mAdType == PrcmApi.AdType.SLIDE) {
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshAd();
                        }
                    }, FIVE_AD_REFRESH_INTERVAL);
                }
            }

            @Override
            public void onFiveAdStart(FiveAdInterface ad) {
            }

            @Override
            public void onFiveAdReplay(FiveAdInterface ad) {
            }

            @Override
            public void onFiveAdImpressionImage(FiveAdInterface ad) {
            }

            @Override
            public void onFiveAdError(FiveAdInterface ad, FiveAdListener.ErrorCode errorCode) {
                // The error is logged with its code name before any retry decision is made.
                String typeName = mAdType == PrcmApi.AdType.SLIDE ? "flick" : "search";
                TreasureDataUtils.getInstance(getContext())
                        .uploadEventsToActivity("five_footer_ad_error_" + typeName, errorCode.name());
                fiveErrorRetryCount++;
                // Example: with a remote limit of 2, the first and second errors retry, and the
                // third resets the count and fails over.
                if (fiveErrorRetryCount <= FirebaseUtils.getRemoteConfigFooterAdFiveErrorRetryCount()) {
                    refreshAd();
                } else {
                    fiveErrorRetryCount = 0;
                    // 予め表示されていたViewを削除します。
                    removeAllViews();
                    fiveAdFailOver();
                }
            }

            @Override
            public void onFiveAdClose(FiveAdInterface ad) {
            }

            @Override
            public void onFiveAdClick(FiveAdInterface ad) {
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
            public void onFiveAdRecover(FiveAdInterface ad) {
            }
        });
        // Loading is asynchronous; all display work happens in onFiveAdLoad or onFiveAdError.
        adView.loadAdAsync();
    }

    /**
     * 広告の取得に失敗した際に、フォールバック広告をSDK広告で取得して表示するためのメソッド。
     * 基本的に、ADDISPLAYが取得できなかった場合のみ適応されます。
     */
    private void fallbackToSdkAd() {
        // The flag is set before the SDK view is built so the pending AdDisplay runnable sees it
        // and skips adding the web view.
        isFallbackedToSdkAd = true;

        initializeSdkAd();
    }

    /**
     * AdViewLayoutの最低高さを設定するためのメソッド。
     *
     * @param h AdViewLayoutの最低高さdpを設定します。
     */
    public void setMinHeight(int h) {
        // The value is in dp and affects only WEB and ADDISPLAY initializations made after this
        // call.
        minHeight = h;
    }

    /**
     * The result is cast to whatever type the caller expects, so a wrong type fails at the call
     * site.
     */
    public final <T extends View> T _findViewById(int id) {
        return findViewById(id);
    }

}
