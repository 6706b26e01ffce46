/*
 * Builds the rectangle ad slots used in the app's scrolling screens, one RelativeLayout subclass
 * per ad source, all sharing the same base of initialize and destroy hooks. A caller constructs a
 * view, attaches it, calls initialize to build the child views and start an ad load, and calls
 * destroy to tear it down. The AdMob, FIVE and Lorlevik views extend the AdGeneration view, so on
 * their own failure they clear their children and run the AdGeneration initialize as a fallback.
 * Load progress shows as a centered ProgressBar that callbacks hide, and outcomes are sent through
 * TreasureDataUtils.uploadAdImpEvent. NendAdParam carries the Nend spot id and key through a
 * Parcel.
 */
package jp.lanmezo.android.prcm.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.elvovia.ad.FiveAdCustomLayout;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdListener;
import com.elvovia.ad.FiveAdState;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.socdm.adgeneration.ADG;
import com.socdm.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;

import java.util.Collections;
import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikAdError;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikNativeAd;
import jp.lorlevik.fluctsdk.LorlevikNativeAdContent;
import jp.lorlevik.fluctsdk.LorlevikViewBinder;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.FANHelper;
import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.task.MyAsyncTask;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.util.ad.AdDisplayPlace;
import jp.lanmezo.android.prcm.util.ad.AppLovinMAXAdHolder;

import nativead.NativeAdLoader;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class AdViewControl {
    public static final String AD_NAME_AD_GENERATION = "AdGeneration";
    public static final String AD_NAME_EMPTY = "empty";

    /**
     * The private constructor stops instantiation, so the class only holds the nested view types
     * and the name constants.
     */
    private AdViewControl() {

    }

    /**
     * Subclasses override initialize to build children and start loading, and destroy to release
     * SDK objects. Several subclasses read getLayoutParams inside initialize, so params set before
     * initialize is called are respected where the code checks for them.
     */
    public abstract static class BlendRectangleAdView extends RelativeLayout {
        /**
         * The constructor context, which may be a PrcmContextWrapper rather than an Activity;
         * every child view and SDK object is created from it.
         */
        protected Context mContext;

        public BlendRectangleAdView(Context context) {
            super(context);

            mContext = context;
        }

        public Context getMContext() {
            return mContext;
        }

        /**
         * No-op default, so a subclass that needs no setup can skip overriding it.
         */
        public void initialize() {
        }

        /**
         * No-op default; subclasses that hold SDK objects override it to stop and release them.
         */
        public void destroy() {
        }

    }



    /**
     * Shows no ad at all; initialize only normalizes the layout params so the slot can sit inside
     * a RelativeLayout parent.
     */
    public static class BlendEmptyAdView extends BlendRectangleAdView {

        public BlendEmptyAdView(Context context) {
            super(context);
        }

        @Override
        public void initialize() {
            // This is null when nothing has assigned params yet, for example before the view is
            // added to a parent.
            ViewGroup.LayoutParams params = getLayoutParams();
            // Three cases: RelativeLayout params are set again unchanged; null becomes
            // wrap_content in both directions; any other type is rebuilt through the
            // RelativeLayout.LayoutParams copy constructor, which keeps only width and height.
            if (params instanceof RelativeLayout.LayoutParams) {
                setLayoutParams((RelativeLayout.LayoutParams) params);
            } else if (params == null) {
                setLayoutParams(new RelativeLayout.LayoutParams( //
                        LayoutParams.WRAP_CONTENT, //
                        LayoutParams.WRAP_CONTENT));
            } else {
                setLayoutParams(new RelativeLayout.LayoutParams(params));
            }
        }

    }

    /*====================================================
     *
     * AdGeneration
     *
     *==================================================*/

    public static class BlendAdGenerationAdView extends BlendRectangleAdView {

        /**
         * Always non-empty, because the constructor rejects null or "". The subclasses that fall
         * back to AdGeneration depend on this.
         */
        private final String locationId;

        /**
         * Set in initialize and cleared in destroy, so it is null before the first initialize and
         * after destroy.
         */
        private ADG adb;

        public BlendAdGenerationAdView(Context context, String locationId) {
            super(context);

            // TextUtils.isEmpty is true for both null and "". Every subclass constructor passes
            // through here, so each of them also needs a usable location id.
            if (TextUtils.isEmpty(locationId)) {
                throw new IllegalArgumentException("AdGeneration locationId must be set.");
            }

            this.locationId = locationId;
        }

        @Override
        public void destroy() {
            // Stops the ad, destroys its view and drops the reference before the children are
            // detached. With no ADG yet, only removeAllViews runs.
            ADG adb = this.adb;
            if (adb != null) {
                adb.stop();
                this.adb.destroyAdView();
                this.adb = null;
            }
            removeAllViews();
        }

        @Override
        public void initialize() {
            ADG adb;
            // When the context is the wrapper, ADG gets the wrapped Activity instead; any other
            // context is passed as is.
            if (mContext instanceof PrcmContextWrapper) {
                Activity activity = ((PrcmContextWrapper) mContext).getActivity();
                adb = new ADG(activity);
            } else {
                adb = new ADG(mContext);
            }
            // The no-argument Handler binds to the calling thread's Looper and throws if that
            // thread has none, so initialize must run on a Looper thread, normally the main
            // thread. The listener posts its UI changes through it.
            final Handler handler = new Handler();

            ProgressBar progressBar = new ProgressBar(mContext);

            adb.setLocationId(locationId);
            adb.setAdFrameSize(ADG.AdFrameSize.RECT);
            // The listener also receives this container and the ADG so it can mount native ads
            // into the container and call start again after errors.
            adb.setAdListener(new ViewADGInterstitialListener(handler, progressBar, mContext, this, adb));

            // Stored before start so that destroy can stop this instance even if no callback has
            // arrived yet.
            this.adb = adb;

            // 300 dp converted to pixels with the display metrics, then truncated by the cast; at
            // density 2.0 this gives 600 px.
            int containerHeight = (int) TypedValue.applyDimension( //
                    TypedValue.COMPLEX_UNIT_DIP, //
                    300.0F, //
                    getResources().getDisplayMetrics());

            // Existing RelativeLayout params are kept. Null or any other type is replaced by full
            // width and the 300 dp height.
            ViewGroup.LayoutParams originParams = getLayoutParams();
            if (originParams instanceof RelativeLayout.LayoutParams) {
                setLayoutParams((RelativeLayout.LayoutParams) originParams);
            } else {
                setLayoutParams(new RelativeLayout.LayoutParams( //
                        LayoutParams.MATCH_PARENT, //
                        containerHeight));
            }
            // The FrameLayout stacks its children; the progress bar is added after the ad, so it
            // draws on top of it, centered, until a callback hides it.
            FrameLayout frameLayout = new FrameLayout(mContext);
            frameLayout.addView(adb);
            // The spinner is 60 units scaled by PrcmDisplay.getRelativeDensity and truncated; a
            // relative density of 1.5 gives a 90 px square.
            frameLayout.addView(progressBar, new FrameLayout.LayoutParams( //
                    (int) (PrcmDisplay.getRelativeDensity(mContext) * 60), //
                    (int) (PrcmDisplay.getRelativeDensity(mContext) * 60), //
                    Gravity.CENTER //
            ));

            addView(frameLayout);
            setGravity(Gravity.CENTER);
            // Loading starts last, after the listener, the field and the view tree are in place,
            // so any callback finds the progress bar already attached.
            adb.start();
        }

        /**
         * Callbacks for the ADG started in initialize: they report outcomes, start the ADG again
         * after some errors, hide the spinner, and mount native ad objects.
         */
        public static class ViewADGInterstitialListener extends ADGInterstitialListener {

            private final ProgressBar progressBar;
            private final Handler handler;
            private final Context mContext;
            private final BlendAdGenerationAdView adContainer;
            private final ADG adg;

            public ViewADGInterstitialListener(
                    Handler handler,
                    ProgressBar progressBar,
                    Context mContext,
                    BlendAdGenerationAdView adContainer,
                    ADG adg) {
                this.handler = handler;
                this.progressBar = progressBar;
                this.mContext = mContext;
                this.adContainer = adContainer;
                this.adg = adg;
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode adgErrorCode) {
                // The failure event is sent before the error code is checked, so every failure
                // callback counts once, including those that follow a restart.
                TreasureDataUtils.getInstance().uploadAdImpEvent(
                        "adgene",
                        "scroll_rectangle",
                        "22112",
                        null,
                        "failure");
                // NEED_CONNECTION, EXCEED_LIMIT and NO_AD end here. Every other code calls start
                // again, and this code puts no limit on how many times that repeats.
                switch (adgErrorCode) {
                    case NEED_CONNECTION:
                        break;
                    case EXCEED_LIMIT:
                        break;
                    case NO_AD:
                        break;
                    default:
                        if (adg != null) {
                            adg.start();
                        }
                        break;
                }
            }

            @Override
            public void onReceiveAd() {
                // The ad is shown at once, while hiding the spinner is posted to the Handler so it
                // runs on the thread that ran initialize.
                adg.show();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                TreasureDataUtils.getInstance().uploadAdImpEvent(
                        "adgene",
                        "scroll_rectangle",
                        "22112",
                        null,
                        "success"
                );
            }

            @Override
            public void onCloseInterstitial() {
                // Do nothing, when interstitial is closed.
            }

            /**
             * After the super call, only objects of the com.facebook.ads NativeAd type are
             * handled. Any other object type adds nothing here.
             */
            @Override
            public void onReceiveAd(Object adObject) {
                super.onReceiveAd(adObject);
                if (adg != null) {
                    if (adObject instanceof NativeAd) {
                        NativeAd nativeAd = (NativeAd) adObject;
                        // FANHelper builds the layout for the native ad. The whole container is
                        // registered for interaction, and the media view is looked up in that
                        // layout by id.
                        View layout = FANHelper.getFANFrameLayout(nativeAd, mContext);
                        nativeAd.registerViewForInteraction(adContainer, // 広告を張り付けるView
                                (MediaView) layout.findViewById(R.id.fb_nativead_view_media_view));

                        adg.setAutomaticallyRemoveOnReload(layout);
                        adContainer.addView(layout, new LinearLayout.LayoutParams( //
                                LinearLayout.LayoutParams.WRAP_CONTENT, //
                                LinearLayout.LayoutParams.WRAP_CONTENT) //
                        );
                        adContainer.setGravity(Gravity.CENTER);
                    }
                }
            }
        }
    }

    /*====================================================
     *
     * AdMob
     *
     *==================================================*/
    @SuppressLint("ViewConstructor")
    public static class BlendAdMobAdView extends BlendAdGenerationAdView {

        /**
         * unitId is non-empty, as the constructor checks. handler is created in initialize and
         * used by the failure callback.
         */
        final String unitId;
        Handler handler;

        /**
         * The locationId goes to the parent so the AdGeneration fallback has a valid id, which
         * means both ids must be non-empty.
         */
        public BlendAdMobAdView(Context context, String unitId, String locationId) {
            super(context, locationId);

            if (TextUtils.isEmpty(unitId)) {
                throw new IllegalArgumentException("AdMob ad unitId must be set.");
            }
            this.unitId = unitId;
        }

        @Override
        public void initialize() {
            handler = new Handler();
            // Unlike the parent, any existing params are ignored: the view is always wrap width,
            // match height, centered in its parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.MATCH_PARENT //
            );
            params.addRule(CENTER_IN_PARENT);
            setLayoutParams(params);

            final AdView adView = new AdView(mContext);
            // MEDIUM_RECTANGLE is the standard 300x250 dp banner, the same slot size the 300 dp
            // containers elsewhere are built around.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(unitId);
            addView(adView);

            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    TreasureDataUtils.getInstance(getContext()).uploadAdImpEvent(
                            "admob",
                            "scroll_rectangle",
                            unitId, //
                            null,
                            "failure");
                    // The rebuild is posted to the Handler. It removes the AdView and calls
                    // BlendAdGenerationAdView.initialize through super, not this override, so a
                    // failed AdMob load turns into one AdGeneration load and never loops back into
                    // AdMob.
                    handler.post(() -> {
                        BlendAdMobAdView.this.removeAllViews();
                        // 一般AdGenerationとして
                        BlendAdMobAdView.super.initialize();
                    });
                }

                @Override
                public void onAdLoaded() {
                    TreasureDataUtils.getInstance(getContext()).uploadAdImpEvent(
                            "admob",
                            "scroll_rectangle",
                            unitId, //
                            null,
                            "success");
                }

            };

            adView.setAdListener(adListener);
            try {
                // A single-entry test device list that is put into the RequestConfiguration below.
                List<String> testDeviceIds = Collections.singletonList("B3EEABB8EE11C2BE770B684D95219ECB");

                // MobileAds.initialize runs on every initialize with an empty completion callback,
                // and the request is sent right after it without waiting for that callback.
                MobileAds.initialize(mContext, initializationStatus -> {

                });
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

            } catch (OutOfMemoryError e) {
                CrashlyticsUtils.recordException(e);
                Log.printStackTrace(e);
                ImageCache.memoryCacheClear();
                System.gc();
            }
        }
    }

    /*====================================================
     *
     * FIVE
     *
     *==================================================*/
    @SuppressLint("ViewConstructor")
    public static class BlendFiveAdView extends BlendAdGenerationAdView implements FiveAdListener {

        /**
         * The FIVE slot id, non-empty as the constructor checks. handler and progressBar are
         * created in initialize and used by the callbacks.
         */
        private final String slotId;
        private Handler handler;
        private ProgressBar progressBar;

        public BlendFiveAdView(Context context, String slotId, String locationId) {
            super(context, locationId);
            if (TextUtils.isEmpty(slotId)) {
                throw new IllegalArgumentException("FIVE ad locationId must be set.");
            }
            this.slotId = slotId;
        }

        /**
         * Posting moves the visibility change onto the Handler thread, whatever thread delivers
         * the FIVE callback.
         */
        private void hideProgressBar() {
            handler.post(this::hideProgressBarNow);
        }

        private void hideProgressBarNow() {
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Runs the parent BlendAdGenerationAdView.initialize, not this override, so the slot
         * reloads once as AdGeneration instead of trying FIVE again.
         */
        private void fallbackAfterError() {
            // view再構築
            removeAllViews();  // 古いviewは削除
            // 一般AdGenerationとして
            super.initialize();
        }

        @Override
        public void initialize() {
            handler = new Handler();
            float density = PrcmDisplay.getRelativeDensity(mContext);
            int containerHeight = (int) TypedValue.applyDimension( //
                    TypedValue.COMPLEX_UNIT_DIP, //
                    300.0F, //
                    getResources().getDisplayMetrics());

            // The listener is attached before the state check, so callbacks are wired even on the
            // early-return path.
            FiveAdCustomLayout adView = new FiveAdCustomLayout(getContext(), slotId);
            adView.setListener(this);
            // An ERROR state right after construction skips FIVE entirely. The return comes before
            // any layout params are set here, so the AdGeneration rules apply: full width, 300 dp
            // high.
            FiveAdState state = adView.getState();
            if (state == FiveAdState.ERROR) {
                // 一般AdGenerationとして
                super.initialize();
                return;
            }
            // Existing RelativeLayout params are kept. Otherwise the slot is wrap width, where the
            // AdGeneration parent uses full width, and 300 dp high.
            ViewGroup.LayoutParams originParams = getLayoutParams();
            if (originParams instanceof RelativeLayout.LayoutParams) {
                setLayoutParams((RelativeLayout.LayoutParams) originParams);
            } else {
                setLayoutParams(new RelativeLayout.LayoutParams( //
                        LayoutParams.WRAP_CONTENT, //
                        containerHeight));
            }

            FrameLayout outView = new FrameLayout(mContext);
            progressBar = new ProgressBar(mContext);
            outView.addView(progressBar,
                    new FrameLayout.LayoutParams(
                            (int) (60 * density),
                            (int) (60 * density),
                            Gravity.CENTER));
            // The spinner is added before the ad, so in this FrameLayout the ad draws over it. The
            // frame gets the five_ad_layout id so it can be found by id.
            outView.setId(R.id.five_ad_layout);
            outView.addView(adView);

            RelativeLayout.LayoutParams adViewParam = new RelativeLayout.LayoutParams( //
                    RelativeLayout.LayoutParams.WRAP_CONTENT, //
                    RelativeLayout.LayoutParams.WRAP_CONTENT //
            );
            adViewParam.addRule(CENTER_IN_PARENT);
            addView(outView, adViewParam);
            // 遅延ロードの開始
            try {
                // Results arrive later through onFiveAdLoad or onFiveAdError, and the spinner is
                // hidden by the impression or start callbacks.
                adView.loadAdAsync();
            } catch (OutOfMemoryError e) {
                CrashlyticsUtils.recordException(e);
                Log.printStackTrace(e);
                ImageCache.memoryCacheClear();
                System.gc();
            }

        }

        @Override
        public void onFiveAdError(FiveAdInterface fai, FiveAdListener.ErrorCode errorCode) {
            TreasureDataUtils.getInstance(getContext()).uploadAdImpEvent(
                    "five",
                    "scroll_rectangle",
                    "22112",
                    null,
                    "failure");
            // Failure is logged first. The view rebuild is posted so it runs on the Handler
            // thread.
            handler.post(this::fallbackAfterError);
        }

        @Override
        public void onFiveAdClick(FiveAdInterface fai) {
        }

        @Override
        public void onFiveAdClose(FiveAdInterface fai) {
        }

        /**
         * The image impression and playback start both hide the spinner, so whichever arrives
         * first removes it and the second has no visible effect.
         */
        @Override
        public void onFiveAdImpressionImage(FiveAdInterface fai) {
            hideProgressBar();
        }

        @Override
        public void onFiveAdLoad(FiveAdInterface fai) {
            // A successful load is only logged; the spinner stays until an impression or playback
            // start.
            TreasureDataUtils.getInstance(getContext()).uploadAdImpEvent(
                    "five",
                    "scroll_rectangle",
                    "22112",
                    null,
                    "success");
        }

        @Override
        public void onFiveAdPause(FiveAdInterface fai) {
        }

        @Override
        public void onFiveAdRecover(FiveAdInterface fai) {
        }

        @Override
        public void onFiveAdReplay(FiveAdInterface fai) {
        }

        @Override
        public void onFiveAdResume(FiveAdInterface fai) {
        }

        // 再生開始のタイミングで
        @Override
        public void onFiveAdStart(FiveAdInterface fai) {
            hideProgressBar();
        }

        @Override
        public void onFiveAdStall(FiveAdInterface fai) {
        }

        @Override
        public void onFiveAdViewThrough(FiveAdInterface fai) {
        }

    }

    /*====================================================
     *
     * lorlevik View
     *
     *==================================================*/
    @SuppressLint("ViewConstructor")
    public static class BlendLorlevikAdView extends BlendAdGenerationAdView {

        private static final String TAG = "BlendLorlevikAdView";

        /**
         * handler is created in initialize for the failure rebuild. nativeAd is created there and
         * set to null by failure or destroy.
         */
        private Handler handler;
        LorlevikNativeAd nativeAd;

        /**
         * Only the AdGeneration fallback id is passed in; the Lorlevik group and unit ids are
         * string literals in initialize.
         */
        public BlendLorlevikAdView(Context context, String locationId) {
            super(context, locationId);
        }

        @Override
        public void initialize() {
            handler = new Handler();

            int containerHeight = (int) TypedValue.applyDimension( //
                    TypedValue.COMPLEX_UNIT_DIP, //
                    300.0F, //
                    getResources().getDisplayMetrics());
            // Same rule as the FIVE view: existing RelativeLayout params are kept, otherwise wrap
            // width and 300 dp high.
            ViewGroup.LayoutParams originParams = getLayoutParams();

            if (originParams instanceof RelativeLayout.LayoutParams) {
                setLayoutParams((RelativeLayout.LayoutParams) originParams);
            } else {
                setLayoutParams(new RelativeLayout.LayoutParams( //
                        LayoutParams.WRAP_CONTENT, //
                        containerHeight));
            }

            FrameLayout outView = new FrameLayout(mContext);
            addView(outView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ProgressBar progressBar = new ProgressBar(mContext);
            float density = PrcmDisplay.getRelativeDensity(mContext);
            outView.addView(progressBar,
                    new FrameLayout.LayoutParams(
                            (int) (60 * density),
                            (int) (60 * density),
                            Gravity.CENTER));

            /*
             * ここがBindされるon画面
             */
            RelativeLayout adLayout = new RelativeLayout(mContext);
            // adLayout is the container that renderAdView fills. It is added after the spinner, so
            // the rendered ad draws over it.
            RelativeLayout.LayoutParams layoutWrapContent = new RelativeLayout.LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.WRAP_CONTENT);
            outView.addView(adLayout, layoutWrapContent);
            /*
             * lorlevikSDK
             */
            LorlevikViewBinder viewBinder = new LorlevikViewBinder.Builder(R.layout.ad_grid_lorlevik_native_ad)
                    .setMainMediaLayoutId(R.id.mainMedia)
                    .setTitleId(R.id.title)
                    .setDescriptionId(R.id.description)
                    .setIconId(R.id.icon)
                    .setCallToActionLabelId(R.id.callToAction)
                    .build();

            // The binder maps the child ids of ad_grid_lorlevik_native_ad to the ad's media,
            // title, description, icon and call-to-action slots.
            nativeAd = new LorlevikNativeAd(mContext, "YOUR_LORLEVIK_GROUP_ID", "YOUR_LORLEVIK_UNIT_ID", viewBinder);
            nativeAd.setListener(new LorlevikNativeAd.Listener() {
                @Override
                public void onLoaded(LorlevikNativeAdContent content) {
                    // The spinner is hidden and the ad is rendered into adLayout. A null rendered
                    // view is recorded to Crashlytics and handled as a failure.
                    progressBar.setVisibility(View.GONE);
                    View adView = nativeAd.renderAdView(adLayout);
                    if (adView == null) {
                        CrashlyticsUtils.recordException(new NullPointerException("AdViewControl.BlendLorlevikAdView nativeAd.renderAdView(adLayout) return null"));
                        failure();
                        return;
                    }
                    adLayout.addView(adView);
                    // When the ad has no CTA label, the callToAction button gets a fixed label.
                    // findViewById searches this view's whole tree, which includes the rendered
                    // layout.
                    boolean flag = content.hasElement(LorlevikNativeAdContent.Element.CTA_LABEL);
                    if (!flag) {
                        Button button = (Button) findViewById( //
                                R.id.callToAction);
                        button.setText("今すぐチェック");
                    }
                }

                @Override
                public void onClicked(@NonNull LorlevikNativeAd lorlevikNativeAd) {

                }

                @Override
                public void onLoggingImpression(@NonNull LorlevikNativeAd lorlevikNativeAd) {
                    // Success is logged at the impression, not at onLoaded, so an ad that loads
                    // but never shows logs nothing.
                    TreasureDataUtils.getInstance(mContext).uploadAdImpEvent(
                            "lorlevik",
                            "scroll_rectangle",
                            "YOUR_LORLEVIK_GROUP_ID, YOUR_LORLEVIK_UNIT_ID",
                            null,
                            "success");
                }

                @Override
                public void onFailedToLoad(@NonNull LorlevikAdError error) {
                    failure();
                }

                @Override
                public void onFailedToRender(@NonNull LorlevikAdError error) {
                    failure();
                }

                // Shared by load failure, render failure and a null render. It releases the native
                // ad, hides the spinner, logs the failure, then posts a rebuild that clears the
                // views and runs the AdGeneration initialize.
                private void failure() {
                    if (nativeAd != null) {
                        nativeAd.destroy();
                        nativeAd = null;
                    }

                    progressBar.setVisibility(View.GONE);
                    TreasureDataUtils.getInstance(mContext).uploadAdImpEvent(
                            "lorlevik",
                            "scroll_rectangle",
                            "YOUR_LORLEVIK_GROUP_ID, YOUR_LORLEVIK_UNIT_ID",
                            null,
                            "failure");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // view再構築
                            removeAllViews();
                            BlendLorlevikAdView.super.initialize();
                        }
                    });
                }

            });
            final LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
            // The stored viewer id becomes the targeting user id, converted to text with
            // String.valueOf.
            targeting.setUserId(String.valueOf(Preferences.getViewUserId(mContext)));
            nativeAd.loadAd(targeting);

        }

        /**
         * super.destroy stops the ADG that only exists after a fallback, then the native ad is
         * released. The second removeAllViews has nothing left to remove.
         */
        @Override
        public void destroy() {
            super.destroy();
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            removeAllViews();
        }
    }

    /*====================================================
     *
     * AppLovin
     *
     *==================================================*/

    @SuppressLint("ViewConstructor")
    public static class BlendAppLovinAdView extends BlendRectangleAdView {

        /**
         * Either an ad taken from the shared holder or one created here; it stays null until
         * initialize runs.
         */
        private MaxAdView maxAdView;

        public BlendAppLovinAdView(Context context) {
            super(context);
        }

        @Override
        public void initialize() {
            RelativeLayout.LayoutParams params = new LayoutParams( //
                    LayoutParams.WRAP_CONTENT, //
                    LayoutParams.MATCH_PARENT);
            params.addRule(CENTER_IN_PARENT);
            setLayoutParams(params);

            AppLovinMAXAdHolder shared = AppLovinMAXAdHolder.shared;
            // A usable GRID ad from the shared AppLovinMAXAdHolder is reused. Only when none is
            // returned is a new view created, sized to 300x250 dp and loaded.
            maxAdView = shared.findUsableAd(AdDisplayPlace.GRID);
            if (maxAdView == null) {
                maxAdView = new MaxAdView(AdDisplayPlace.GRID.getUnitID(), AdDisplayPlace.GRID.getFormat(), mContext);

                int width = AppLovinSdkUtils.dpToPx(mContext, 300);
                int height = AppLovinSdkUtils.dpToPx(mContext, 250);
                maxAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

                maxAdView.loadAd();
            }

            addView(maxAdView);
        }

        @Override
        public void destroy() {
            // The view is handed to the shared holder's loadAd before it is detached from this
            // slot.
            AppLovinMAXAdHolder.shared.loadAd(maxAdView);
            removeAllViews();
        }
    }

    /*====================================================
     *
     * profitX
     *
     *==================================================*/

    @SuppressLint("ViewConstructor")
    public static class BlendProfitXAdView extends BlendRectangleAdView {

        /**
         * Neither value is validated: tagId is compared as text below, and layoutId is the layout
         * the loader is given.
         */
        private final String tagId;
        private final int layoutId;

        public BlendProfitXAdView(
                Context context,
                String tagId,
                int layoutId) {
            super(context);
            this.tagId = tagId;
            this.layoutId = layoutId;
        }

        @Override
        public void initialize() {
            // The loader receives the tag, an inflater and the layout id. Its ad view is cast to
            // ViewGroup and must contain line_bottom, which is set INVISIBLE so it still takes up
            // space.
            NativeAdLoader nativeAd =
                    new NativeAdLoader(getContext(),
                            tagId,
                            LayoutInflater.from(getContext()),
                            layoutId);
            FrameLayout frameLayout = new FrameLayout(mContext);
            ViewGroup layoutView = (ViewGroup) nativeAd.getAdView();
            layoutView.findViewById(R.id.line_bottom).setVisibility(View.INVISIBLE);
            frameLayout.addView(layoutView);
            addView(frameLayout);
            setGravity(Gravity.CENTER);

            // Only two tags are known: "15970" maps to "Talk List" and "16912" to "Home". For
            // example, tagId "16912" sends a searchhistory_nativead event with tagName "Home", and
            // any other tag sends no event.
            String tagName = null;
            if ("15970".equals(tagId)) {
                tagName = "Talk List";
            } else if ("16912".equals(tagId)) {
                tagName = "Home";
            }

            // The event is sent while the view is being built, with no success or failure status,
            // so it does not depend on whether an ad later shows.
            if ("15970".equals(tagId)) {
                TreasureDataUtils.getInstance().uploadAdImpEvent(
                        "profitx",
                        "talksearchresult_nativead",
                        null,
                        tagName,
                        null
                );
            } else if ("16912".equals(tagId)) {
                TreasureDataUtils.getInstance().uploadAdImpEvent(
                        "profitx",
                        "searchhistory_nativead",
                        null,
                        tagName,
                        null
                );
            }

        }
    }

    /*====================================================
     *
     * nend
     *
     *==================================================*/
    @SuppressLint("ViewConstructor")
    public static class BlendNendAdView extends BlendRectangleAdView {

        /**
         * Holds the Nend spot id and key. Its private fields are readable here because both
         * classes are nested in the same outer class.
         */
        private final NendAdParam param;

        public BlendNendAdView(Context context, NendAdParam param) {
            super(context);
            this.param = param;
        }

        @Override
        public void initialize() {
            // The NendAdView is built from the application context, not mContext.
            NendAdView adView = new NendAdView(getContext().getApplicationContext(), param.spotId, param.apiKey);

            ProgressBar progressBar = new ProgressBar(mContext);
            Handler handler = new Handler();

            setGravity(Gravity.CENTER);
            // The load is started through MyAsyncTaskLoadAd, whose __doInBackground calls loadAd,
            // and the listener is attached right after.
            MyAsyncTaskLoadAd task = new MyAsyncTaskLoadAd(adView);
            task.execute();

            adView.setListener(new NendAdViewNendAdListener(handler, progressBar));

            int containerHeight = (int) TypedValue.applyDimension( //
                    TypedValue.COMPLEX_UNIT_DIP, //
                    300.0F, //
                    getResources().getDisplayMetrics());
            // Any existing params are replaced: the slot is always full width and 300 dp high.
            setLayoutParams(new RelativeLayout.LayoutParams( //
                    LayoutParams.MATCH_PARENT, //
                    containerHeight));

            // The ad goes in first and the spinner second, so the spinner draws on top until
            // onReceiveAd hides it.
            FrameLayout popcornRunFrameLayout = new FrameLayout(mContext);
            popcornRunFrameLayout.addView(adView);
            popcornRunFrameLayout.addView(progressBar, new FrameLayout.LayoutParams( //
                    (int) (PrcmDisplay.getRelativeDensity(mContext) * 60), //
                    (int) (PrcmDisplay.getRelativeDensity(mContext) * 60), //
                    Gravity.CENTER //
            ));

            addView(popcornRunFrameLayout);
            setGravity(Gravity.CENTER);

        }

        /**
         * Only a received ad changes the view, hiding the spinner through the posted Runnable. The
         * other callbacks leave the view as it is.
         */
        public static class NendAdViewNendAdListener implements NendAdListener {

            private final Handler handler;
            private final ProgressBar progressBar;

            public NendAdViewNendAdListener(Handler handler, ProgressBar progressBar) {
                this.handler = handler;
                this.progressBar = progressBar;
            }

            @Override
            public void onReceiveAd(NendAdView nendadview) {
                // 画面反映
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(NendAdView nendadview) {
            }

            @Override
            public void onClick(NendAdView nendadview) {
                // Nend広告をタップした際に呼ばれます。
            }

            @Override
            public void onDismissScreen(NendAdView nendadview) {
                // Nend広告からアプリへ復帰した際に呼ばれます。
            }
        }

        /**
         * バックグラウンドスレッドで広告を読み込む
         */
        public static class MyAsyncTaskLoadAd extends MyAsyncTask<Void> {

            /**
             * The view whose loadAd is called in __doInBackground. __onPostExecute does nothing,
             * so all results come through the NendAdListener.
             */
            private final NendAdView adView;

            public MyAsyncTaskLoadAd(NendAdView adView) {
                this.adView = adView;
            }

            @Override
            public void __onPostExecute(Void result) {
            }

            @Override
            public Void __doInBackground() {
                adView.loadAd();
                return null;
            }
        }
    }

    /**
     * Moves the Nend spot id and key through a Parcel: writeToParcel writes the int and then the
     * string, and the Parcel constructor reads them back in that same order.
     */
    public static final class NendAdParam implements Parcelable {
        /**
         * Parcelable requires this static CREATOR to rebuild instances; newArray only allocates an
         * array of the requested size.
         */
        public static final Creator<NendAdParam> CREATOR = new Creator<NendAdParam>() {
            public NendAdParam createFromParcel(Parcel parcel) {
                return new NendAdParam(parcel);
            }

            public NendAdParam[] newArray(int i) {
                return new NendAdParam[i];
            }
        };
        private final int spotId;
        private final String apiKey;

        public NendAdParam(int spotId, String apiKey) {
            this.spotId = spotId;
            this.apiKey = apiKey;
        }

        /**
         * Zero because the object holds no file descriptors.
         */
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(spotId);
            parcel.writeString(apiKey);
        }

        /**
         * Reads must match the write order, int then String; swapping either side would read the
         * wrong values.
         */
        public NendAdParam(Parcel parcel) {
            spotId = parcel.readInt();
            apiKey = parcel.readString();
        }
    }


    /*====================================================
     *
     *  定数
     *
     *==================================================*/
    public static final String ARG_KEY_PROFITX_TAG_ID = "ProfitXTagId";
    /**
     * Argument keys for the two values that BlendProfitXAdView takes: the tag id and the ad layout
     * id.
     */
    public static final String ARG_KEY_PROFITX_AD_LAYOUT_ID = "ProfitXAdLayoutId";

    public static final String AD_NAME_ADMOB = "AdMob";
    public static final String AD_NAME_FIVE_AD = "FiveAd";

    public static final String AD_NAME_LORLEVIK = "Lorlevik";
    public static final String AD_NAME_APP_LOVIN = "AppLovin";
    public static final String AD_NAME_NEND = "Nend";
    public static final String AD_NAME_PROFITX = "ProfitX";

}
