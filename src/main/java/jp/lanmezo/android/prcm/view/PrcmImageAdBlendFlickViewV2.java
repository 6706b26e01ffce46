/*
 * Extends the image flick view so that ad pages are interleaved with image pages, one ad page
 * after every blendRatio images. While blendAdStatus is set, setAdapter wraps the caller's adapter
 * in BlendAdAdapter, which maps blended positions to image indexes, builds a small pool of ad
 * views up front and hands them to ad pages in rotation. Pooled ad views that are not on a page
 * are parked off-screen instead of being removed, so they stay in the frame layout for reuse.
 * enableBlendAds reads the ad network and ratio through FirebaseUtils, stores them, rewraps the
 * current adapter and returns to the page the user was on. Each ad view is either an AdGeneration
 * view or a Lorlevik native view that switches to the AdGeneration setup in place when its load
 * fails.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.socdm.adgeneration.ADG;
import com.socdm.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdError;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikNativeAd;
import jp.lorlevik.fluctsdk.LorlevikNativeAdContent;
import jp.lorlevik.fluctsdk.LorlevikViewBinder;
import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.FANHelper;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.util.ad.BlendAdStatus;

public class PrcmImageAdBlendFlickViewV2 extends PrcmImageFlickViewV2 {

    /**
     * Compared against the configured ad name: the Lorlevik name selects BlendLorlevikAdView, and
     * any other name selects the AdGeneration view.
     */
    private static final String AD_IMAGE_FLICK_ADGENERATION = "AdGeneration";
    private static final String AD_IMAGE_FLICK_LORLEVIK = "Lorlevik";
    /**
     * Set by every constructor from the context and passed to each ad view the adapter creates.
     */
    private PrcmActivityV2 activity;
    private static int AD_VIEW_COUNT;

    static {
        // AD_VIEW_COUNT sizes each adapter's ad view pool, and ad pages share that pool in
        // rotation. With 1 view in LOW mode every ad page shows the same view; with 5, the sixth
        // ad page reuses the first view.
        switch (PrcmApplication.PERFORMANCE_MODE) {
            case LOW:
                AD_VIEW_COUNT = 1;
                break;

            default:
                AD_VIEW_COUNT = 5;
                break;
        }
    }

    /**
     * Wraps an image adapter and inserts one ad page after every getBlendRatio() image pages, so
     * blended position p is an ad page when p + 1 is a multiple of ratio + 1. The ratio and ad
     * name are read from the enclosing view's blendAdStatus field, not from the constructor
     * argument. Observers and notifications are forwarded to the inner adapter, so its changes
     * reach the flick view directly.
     */
    public class BlendAdAdapter extends BaseAdapter {
        private BaseAdapter innerAdapter;
        /**
         * Filled for every index in the constructor; getView picks entries by ad index modulo
         * AD_VIEW_COUNT.
         */
        private final BlendRectangleAdView[] blendAdViews = new BlendRectangleAdView[AD_VIEW_COUNT];

        public BlendAdAdapter(BaseAdapter innerAdapter, BlendAdStatus blendAdStatus) {
            this.innerAdapter = innerAdapter;

            // Runs at construction, so the ad views join the frame layout and start loading as
            // soon as the adapter exists, before any page asks for them.
            createBlendAdViews();
        }

        /**
         * AdView生成
         */
        private void createBlendAdViews() {
            // Each ad page is laid out at the full screen size.
            int sw = PrcmDisplay.getWidth(getContext());
            int sh = PrcmDisplay.getHeight(getContext());

            String adName = blendAdStatus.getAdName();

            // One options map is shared by every view in the pool.
            Map<String, Object> adOptions = getBlendAdStatusOptions(adName);
            for (int i = 0; i < AD_VIEW_COUNT; i++) {
                if (AD_IMAGE_FLICK_LORLEVIK.equals(adName)) {
                    blendAdViews[i] = new BlendLorlevikAdView(activity, adOptions);
                } else {
                    blendAdViews[i] = new BlendAdGenerationAdView(activity, adOptions);
                }
                PrcmImageFlickViewV2.LayoutParams lp = new PrcmImageFlickViewV2.LayoutParams(sw, sh);
                // A position of -1 marks the view as not on any page; layoutView then parks it
                // off-screen until a page takes it.
                lp.position = -1;

                blendAdViews[i].setLayoutParams(lp);
                // initialize starts the ad request before the view is added to the frame layout.
                blendAdViews[i].initialize();
                getHorizontalFrameLayout().addView(blendAdViews[i]);
                layoutView(blendAdViews[i]);
            }
        }

        /**
         * Destroys the ad objects of each view and takes it out of the frame layout; setAdapter
         * calls this before building a new wrapper so the old pool does not remain.
         */
        public void destroyAdViews() {
            for (BlendRectangleAdView view : blendAdViews) {
                if (null != view) {
                    view.destroy();
                    getHorizontalFrameLayout().removeView(view);
                }
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return innerAdapter.areAllItemsEnabled();
        }

        /**
         * Maps an image index to its blended position. Indexes below the ratio are unchanged;
         * beyond that the index is scaled by (ratio + 1) / ratio and floored. With ratio 20, image
         * 25 gives floor(25 / 20 * 21) = floor(26.25) = 26, because ad page 20 comes before it.
         * getCount sends the inner count through here, so 40 images give 42 positions, the last
         * being ad page 41.
         */
        public int calcBlendedPageNo(int pageNo) {
            if (blendAdStatus == null) {
                return pageNo;
            }
            if (pageNo < blendAdStatus.getBlendRatio()) {
                return pageNo;
            }
            int blended = (int) Math.floor((double) pageNo / (double) blendAdStatus.getBlendRatio() * (double) (blendAdStatus.getBlendRatio() + 1));
            return blended;
        }

        /**
         * Inverse mapping, floor((p + 1) * ratio / (ratio + 1)). With ratio 20, position 26 gives
         * floor(27 * 20 / 21) = 25 and position 21 gives floor(440 / 21) = 20. An ad page maps to
         * the image after it: position 20 gives 20.
         */
        public int calcImagePageNo(int pageNo) {
            if (blendAdStatus == null) {
                return pageNo;
            }
            int image = (int) Math.floor((double) (pageNo + 1) * (double) blendAdStatus.getBlendRatio() / (double) (blendAdStatus.getBlendRatio() + 1));
            return image;
        }

        @Override
        public int getCount() {
            return calcBlendedPageNo(innerAdapter.getCount());
        }

        @Override
        public Object getItem(int position) {
            // Ad pages have no inner item, so callers get the Integer 0 here and must test
            // isAdPage before treating the result as an image item.
            if (isAdPage(position)) {
                return 0;
            }
            return innerAdapter.getItem(calcImagePageNo(position));
        }

        @Override
        public long getItemId(int position) {
            if (isAdPage(position)) {
                return 0;
            }
            return innerAdapter.getItemId(calcImagePageNo(position));
        }

        @Override
        public int getItemViewType(int position) {
            return innerAdapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret;
            if (isAdPage(position)) {
                // Index of this ad among the ad pages: with ratio 20, position 20 gives 22 / 21 -
                // 1 = 0 and position 41 gives 43 / 21 - 1 = 1. Taking it modulo AD_VIEW_COUNT
                // means the same view instance can be returned for several positions.
                int adPageNumber = (position + 1 + 1) / (blendAdStatus.getBlendRatio() + 1) - 1;
                BlendRectangleAdView view = this.blendAdViews[adPageNumber % AD_VIEW_COUNT];
                if (view == null) {
                    return null;
                }
                // An impression event tagged with the configured network is uploaded on each call
                // that returns an ad view.
                if (AD_IMAGE_FLICK_LORLEVIK.equals(blendAdStatus.getAdName())) {
                    TreasureDataUtils.getInstance().uploadAdImpEvent("lorlevik", "flick_rectangle", "YOUR_LORLEVIK_GROUP_ID, YOUR_LORLEVIK_UNIT_ID", null, null);
                } else {
                    TreasureDataUtils.getInstance().uploadAdImpEvent("adgene", "flick_rectangle", "YOUR_ADG_LOCATION_ID", null, null);
                }

                ret = view;
            } else {
                // Image pages go to the inner adapter with the translated index, and convertView
                // is passed through unchanged.
                ret = innerAdapter.getView(calcImagePageNo(position), convertView, parent);
            }

            return ret;
        }

        @Override
        public int getViewTypeCount() {
            return innerAdapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return innerAdapter.hasStableIds();
        }

        /**
         * True when position + 1 is a multiple of ratio + 1, and false whenever blendAdStatus is
         * null. Position -1, used for parked ad views, also gives true, because 0 is a multiple of
         * any ratio + 1.
         */
        public boolean isAdPage(int position) {
            if (blendAdStatus != null && (position + 1) % (blendAdStatus.getBlendRatio() + 1) == 0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean isEmpty() {
            return innerAdapter.isEmpty();
        }

        @Override
        public boolean isEnabled(int position) {
            return innerAdapter.isEnabled(position);
        }

        @Override
        public void notifyDataSetChanged() {
            // Only forwarded; the observers registered through registerDataSetObserver are held by
            // the inner adapter.
            innerAdapter.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            innerAdapter.notifyDataSetInvalidated();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            innerAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            innerAdapter.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Base for pooled ad page views: subclasses set up and start their ad in initialize and
     * release it in destroy, and the options map supplies settings such as LocationID. Every
     * instance gets the same view id.
     */
    public static abstract class BlendRectangleAdView extends RelativeLayout {
        protected PrcmActivityV2 activity;
        private Map<String, Object> params;

        public BlendRectangleAdView(PrcmActivityV2 activity, Map<String, Object> params) {
            super(activity);
            this.activity = activity;
            this.params = params;
            setId(R.id.flick_picture_blend_rectangle_ad_view);
        }

        public PrcmActivityV2 getActivity() {
            return activity;
        }

        /**
         * The getters cast the stored value, so a key holding another type throws
         * ClassCastException; a missing key gives null, or the default in the two-argument forms.
         */
        public Integer getIntParam(String key) {
            Object value = params.get(key);
            return value == null ? null : (Integer) value;
        }

        public Long getLongParam(String key) {
            Object value = params.get(key);
            return value == null ? null : (Long) value;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public String getStringParam(String key) {
            Object value = params.get(key);
            return value == null ? null : (String) value;
        }

        public int getIntParam(String key, int defaultValue) {
            Integer value = getIntParam(key);
            return value == null ? defaultValue : value;
        }

        public long getLongParam(String key, long defaultValue) {
            Long value = getLongParam(key);
            return value == null ? defaultValue : value;
        }

        public void setAd(int index) {

        }

        public void initialize() {

        }

        public void destroy() {

        }

        /**
         * Only the activity constructor sets activity and params, which the param getters and
         * subclasses read.
         */
        public BlendRectangleAdView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public BlendRectangleAdView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BlendRectangleAdView(Context context) {
            super(context);
        }

    }

    public static class BlendAdGenerationAdView extends BlendRectangleAdView {
        /**
         * Field initializers run after the superclass constructor, so when built through the
         * activity constructor getActivity() already returns that activity here.
         */
        ADG view = new ADG(getActivity());

        public BlendAdGenerationAdView(PrcmActivityV2 activity, Map<String, Object> params) {
            super(activity, params);
        }

        @Override
        public void destroy() {
            this.view.destroyAdView();
        }

        @Override
        public void initialize() {
            // LocationID comes from the map built by getBlendAdStatusOptions.
            this.view.setLocationId(getStringParam("LocationID"));
            this.view.setAdFrameSize(ADG.AdFrameSize.RECT);
            this.view.setAdBackGroundColor(Color.BLACK);
            this.view.setAdListener(new ViewADGInterstitialListener(activity.getContext(), this, this.view));

            // The ad is sized to 300 x 250 dp, converted to pixels with the display density, and
            // centered inside this full-screen layout.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            addView(this.view, lp);

            setGravity(Gravity.CENTER);
            // start requests the ad; the result arrives in ViewADGInterstitialListener.
            this.view.start();
        }

        public BlendAdGenerationAdView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public BlendAdGenerationAdView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BlendAdGenerationAdView(Context context) {
            super(context);
        }

        /**
         * Handles results for one ADG view and its container: it uploads success or failure
         * events, shows standard ads and, for a Facebook native ad, inflates that ad into the
         * container.
         */
        public static class ViewADGInterstitialListener extends ADGInterstitialListener {

            private final Context mContext;
            private final ADG adg;
            private final BlendAdGenerationAdView adContainer;


            public ViewADGInterstitialListener(Context context, BlendAdGenerationAdView container, ADG adgView) {
                super();
                mContext = context;
                adContainer = container;
                adg = adgView;
            }

            @Override
            public void onCloseInterstitial() {
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
                // The ADG view is destroyed on each failure; only codes other than
                // NEED_CONNECTION, NO_AD and EXCEED_LIMIT lead to start() being called again
                // below.
                adg.destroyAdView();

                TreasureDataUtils.getInstance().uploadAdImpEvent("adgene", "flick_rectangle", "YOUR_ADG_LOCATION_ID", null, "failure");
                switch (errorCode) {
                    case NEED_CONNECTION:
                        // ネットワーク接続なしの場合
                        break;
                    case NO_AD:
                        // 広告は無しの場合
                        break;
                    case EXCEED_LIMIT:
                        break;
                    default:
                        // 広告は取得出来なかった場合
                        if (adg != null) {
                            adg.start();
                        }
                        break;
                }
            }

            @Override
            public void onReceiveAd() {
                adg.show();

                TreasureDataUtils.getInstance().uploadAdImpEvent("adgene", "flick_rectangle", "YOUR_ADG_LOCATION_ID", null, "success");
                // 広告の表示成功
            }

            @Override
            public void onReceiveAd(Object nativeAd) {
                // After the superclass call only a Facebook NativeAd is handled; any other object
                // is ignored.
                super.onReceiveAd(nativeAd);
                if (adg != null && nativeAd instanceof NativeAd) {
                    NativeAd ad = (NativeAd) nativeAd;
                    View container = FANHelper.getFANFrameLayout(ad, mContext);

                    // Adgeneration ViewにNative標準Adを登録してViewとボタンを追加
                    MediaView mediaView = container.findViewById(R.id.fb_nativead_view_media_view);
                    // The whole container is registered for interaction, with the inflated media
                    // view as the ad's media.
                    ad.registerViewForInteraction(adContainer, mediaView);
                    // ADG is told to remove the inflated layout when the ad reloads, so it does
                    // not stay in the container alongside a new one.
                    adg.setAutomaticallyRemoveOnReload(container);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    adContainer.addView(container, lp);
                    adContainer.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Extends the AdGeneration view so that a failed Lorlevik load can switch to it in place.
     */
    public static class BlendLorlevikAdView extends BlendAdGenerationAdView {
        /**
         * Assigned in initialize, so destroy needs initialize to have run first.
         */
        private LorlevikNativeAd nativeAd;
        private Context context;
        public BlendLorlevikAdView(PrcmActivityV2 activity, Map<String, Object> params) {
            super(activity, params);
            this.context = activity;
        }

        @Override
        public void destroy() {
            // Releases the native ad and then the ADG view inherited from the superclass, which
            // exists even if the AdGeneration fallback never ran.
            this.nativeAd.destroy();
            super.destroy();
        }

        @Override
        public void initialize() {
            // Holds the rendered native ad; a failure clears it through removeAllViews before the
            // fallback.
            RelativeLayout adLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            addView(adLayout, lp);

            // Binds the views of the native ad layout to the title, description, icon, media and
            // call-to-action elements.
            LorlevikViewBinder nativeAdBinder = new LorlevikViewBinder.Builder(R.layout.ad_flick_lorlevik_native_ad)
                    .setMainMediaLayoutId(R.id.mainMedia)
                    .setTitleId(R.id.title)
                    .setDescriptionId(R.id.description)
                    .setIconId(R.id.icon)
                    .setCallToActionLabelId(R.id.callToAction)
                    .build();

            // nativeAd の初期化 (Native Ads)
            nativeAd = new LorlevikNativeAd(context, "YOUR_LORLEVIK_GROUP_ID", "YOUR_LORLEVIK_UNIT_ID", nativeAdBinder);
            nativeAd.setListener(new LorlevikNativeAd.Listener() {
                // Called from onFailedToLoad, onFailedToRender and from onLoaded when rendering
                // returns null.
                private void failure() {
                    // 失敗の場合はadgeneration
                    TreasureDataUtils.getInstance(context).uploadAdImpEvent("lorlevik", "flick_rectangle", "YOUR_LORLEVIK_GROUP_ID, YOUR_LORLEVIK_UNIT_ID", null, "failure");
                    // On a Lorlevik failure the Lorlevik ad is destroyed, its layout removed, and the
                    // AdGeneration setup of the superclass runs in the same view. This is posted
                    // to the UI thread because it changes the view tree.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeAd.destroy();
                            removeAllViews();
                            BlendLorlevikAdView.super.initialize();
                        }
                    });
                }

                @Override
                public void onClicked(@NonNull LorlevikNativeAd ad) {
                }

                @Override
                public void onFailedToLoad(@NonNull LorlevikAdError error) {
                    failure();
                }

                @Override
                public void onFailedToRender(@NonNull LorlevikAdError error) {
                    failure();
                }

                @Override
                public void onLoaded(LorlevikNativeAdContent ads) {
                    View adView = nativeAd.renderAdView(adLayout);
                    if (adView != null) {
                        adLayout.addView(adView);
                        // When the ad content has no call-to-action label, the bound button gets a
                        // fixed default text instead.
                        if (!ads.hasElement(LorlevikNativeAdContent.Element.CTA_LABEL)) {
                            Button ctaButton = BlendLorlevikAdView.this.findViewById(R.id.callToAction);
                            ctaButton.setText("今すぐチェック");
                        }
                    } else {
                        // A null render is recorded to Crashlytics and then handled like a load
                        // failure, which switches to AdGeneration.
                        CrashlyticsUtils.recordException(new NullPointerException("PrcmImageAdBlendFlickViewV2.BlendLorlevikAdView nativeAd.renderAdView(adLayout) return null"));
                        failure();
                    }
                }

                @Override
                public void onLoggingImpression(@NonNull LorlevikNativeAd ad) {
                    // The success event is sent when an impression is logged, not when the ad
                    // loads.
                    TreasureDataUtils.getInstance(context).uploadAdImpEvent("lorlevik", "flick_rectangle", "YOUR_LORLEVIK_GROUP_ID, YOUR_LORLEVIK_UNIT_ID", null, "success");
                }
            });
            LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
            // The Lorlevik request is targeted with the viewing user's id from preferences.
            targeting.setUserId(String.valueOf(Preferences.getViewUserId(context)));
            // Results arrive through the listener above after initialize has returned.
            nativeAd.loadAd(targeting);
            setGravity(Gravity.CENTER);
        }

        public BlendLorlevikAdView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public BlendLorlevikAdView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BlendLorlevikAdView(Context context) {
            super(context);
        }

    }

    /**
     * Each constructor casts the context, so this view must be created with a PrcmActivityV2; any
     * other context throws ClassCastException.
     */
    public PrcmImageAdBlendFlickViewV2(Context context) {
        super(context);
        activity = (PrcmActivityV2) context;
    }

    public PrcmImageAdBlendFlickViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (PrcmActivityV2) context;
    }

    public PrcmImageAdBlendFlickViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (PrcmActivityV2) context;
    }

    /**
     * ページ数を取得
     *
     * @see PrcmImageFlickViewV2#getPageCount()
     */
    public int getBlendedPageCount() {
        // With a BlendAdAdapter the parent's count includes ad pages.
        return super.getPageCount();
    }

    /**
     * @see PrcmImageFlickViewV2#getPageNo()
     */
    public int getBlendedPageNo() {
        return super.getPageNo();
    }

    /**
     * 表示されている画像ページ番号を取得
     */
    public int getImagePageNo() {
        // On an ad page this gives the image after the ad.
        return calcImagePageNo(getBlendedPageNo());
    }

    private int calcBlendedPageNo(int pageNo) {
        // Without a BlendAdAdapter both helpers return the number unchanged, since positions then
        // equal image indexes.
        return getAdapter() instanceof BlendAdAdapter ? ((BlendAdAdapter) getAdapter()).calcBlendedPageNo(pageNo) : pageNo;
    }

    private int calcImagePageNo(int pageNo) {
        return getAdapter() instanceof BlendAdAdapter ? ((BlendAdAdapter) getAdapter()).calcImagePageNo(pageNo) : pageNo;
    }

    /**
     * ページ数を取得
     */
    @Override
    @Deprecated
    public int getPageCount() {
        // Returns the blended count including ad pages, the same value as getBlendedPageCount.
        return super.getPageCount();
    }

    /**
     * 表示されているページ番号を取得
     */
    @Override
    @Deprecated
    public int getPageNo() {
        return super.getPageNo();
    }

    /**
     * 指定したページが広告ページかどうかを判断する
     */
    public boolean isAdPage(int position) {
        if (getAdapter() instanceof BlendAdAdapter) {
            return ((BlendAdAdapter) getAdapter()).isAdPage(position);
        }

        return false;
    }

    @Override
    public void layoutView(View childView) {
        // A pooled ad view with a negative position is on no page: it is shrunk to zero size and
        // pushed two screen heights down instead of being laid out by the parent. Ad views on a
        // real page and all other children use the normal layout.
        if (childView instanceof BlendRectangleAdView) {
            // flickに加わっていない場合は表示しない
            PrcmImageFlickViewV2.LayoutParams lp = (PrcmImageFlickViewV2.LayoutParams) childView.getLayoutParams();
            if (lp.position < 0) {
                int h = PrcmDisplay.getHeight(getContext());
                lp.width = 0;
                lp.height = 0;
                lp.setMargins(0, h * 2, 0, 0);
                childView.setLayoutParams(lp);
                return;
            }
        }

        super.layoutView(childView);
    }

    @Override
    public void removeChildView(View view) {
        // Ad page views stay in the frame layout for reuse; position -1 makes layoutView park them
        // off-screen. Because isAdPage(-1) is true while ads are on, a view that is already parked
        // also stays parked here.
        PrcmImageFlickViewV2.LayoutParams lp = (PrcmImageFlickViewV2.LayoutParams) view.getLayoutParams();
        if (!isAdPage(lp.position)) {
            super.removeChildView(view);
        } else {
            // 広告ページは削除せず画面外へ退避
            lp.position = -1;
            layoutView(view);
        }
    }

    @Override
    public void removeChildViewAt(int index) {
        // Index-based removal goes through removeChildView, so it keeps ad views as well.
        removeChildView(getHorizontalFrameLayout().getChildAt(index));
    }

    public void scrollToImage(int pageNumber) {
        // Converts an image index to its blended position first: with ratio 20, image 25 scrolls
        // to page 26.
        super.scrollToPage(calcBlendedPageNo(pageNumber));
    }

    @Override
    @Deprecated
    public void scrollToPage(int pageNumber) {
        super.scrollToPage(pageNumber);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.lanmezo.android.prcm.view.PrcmImageFlickViewV2#setAdapter(android.widget.BaseAdapter)
     */
    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (adapter == null) {
            super.setAdapter(adapter);
            return;
        }

        // 特殊ケース
        if (adapter instanceof BlendAdAdapter) {
            // A BlendAdAdapter is unwrapped and the call repeated with its inner adapter, so
            // passing the current adapter back in rebuilds the wrapper and its ad pool from the
            // present blendAdStatus; initializeBlendAds relies on this.
            setAdapter(((BlendAdAdapter) adapter).innerAdapter);
            return;
        }

        // The old pool is destroyed and removed first, because the BlendAdAdapter constructor adds
        // a fresh pool to the frame layout straight away.
        if (getAdapter() instanceof BlendAdAdapter) {
            ((BlendAdAdapter) getAdapter()).destroyAdViews();
        }

        if (blendAdStatus == null) {
            super.setAdapter(adapter);
        } else {
            super.setAdapter(new BlendAdAdapter(adapter, blendAdStatus));
        }
    }

    /**
     * スクロール（スライド）なしでページ数を変更
     *
     * @see PrcmImageFlickViewV2#setPageCount(int)
     */
    @Override
    @Deprecated
    public void setPageCount(int pageCount) {
        super.setPageCount(pageCount);
    }

    /**
     * スクロール（スライド）ありでページスクロール
     */
    @Override
    @Deprecated
    public void smoothScrollToPage(int pageNumber) {
        super.smoothScrollToPage(pageNumber);
    }

    /**
     * Null until initializeBlendAds sets it; while null, setAdapter does not wrap and isAdPage
     * returns false.
     */
    private BlendAdStatus blendAdStatus;

    /**
     * Adを有効化
     */
    private void initializeBlendAds(BlendAdStatus blendAdStatus) {
        // The current page is read before blendAdStatus and the adapter change, because the rewrap
        // shifts positions. With no ads, page 25 is image 25; after enabling ratio 20,
        // scrollToImage(25) lands on blended page 26. An ad page is restored by its blended number
        // instead.
        int ipn = getImagePageNo();
        int pn = getPageNo();

        boolean adPage = isAdPage(pn);

        this.blendAdStatus = blendAdStatus;

        if (getAdapter() != null) {
            // Rewraps through the unwrapping branch of setAdapter.
            setAdapter(getAdapter());
            if (adPage) {
                scrollToPage(pn);
            } else {
                scrollToImage(ipn);
            }
        }
    }

    /**
     * Calling this again reuses the stored status and rebuilds the ad pool.
     */
    public void enableBlendAds() {
        initializeBlendAds();
    }

    private void initializeBlendAds() {
        // The ad type and ratio are read from FirebaseUtils only while no status is stored.
        if (blendAdStatus != null) {
            initializeBlendAds(blendAdStatus);
            return;
        }

        String adName = FirebaseUtils.getImageFlickRectangleAdType();
        // An empty ad type falls back to AdGeneration.
        if (TextUtils.isEmpty(adName)) {
            adName = AD_IMAGE_FLICK_ADGENERATION;
        }

        Long blendRatio = FirebaseUtils.getRemoteConfigImageFlickAdBlendRatio();
        // A ratio of 0 falls back to 20; with 0, every position would satisfy isAdPage.
        if (blendRatio.longValue() == 0L) {
            blendRatio = 20L;
        }

        initializeBlendAds(new BlendAdStatus(blendRatio.intValue(), adName, null));
    }

    private Map<String, Object> getBlendAdStatusOptions(String adName) {
        Map<String, Object> ret = new HashMap();
        // A null adName throws NullPointerException in this switch; initializeBlendAds replaces
        // empty names before they get here.
        switch (adName) {
            case AD_IMAGE_FLICK_LORLEVIK: {
                // The Lorlevik view also gets a LocationID, because on failure it switches to the
                // AdGeneration setup, which reads this key.
                ret.put("LocationID", "YOUR_ADG_LOCATION_ID");

                break;
            }
            default: {
                // The AdGeneration view reads this key in initialize.
                ret.put("LocationID", "YOUR_ADG_LOCATION_ID");

                break;
            }
        }

        return ret;
    }

    public void destroyAdViews() {
        // Only a BlendAdAdapter has ad views to destroy. Any other adapter, or null, is left as it
        // is.
        if (getAdapter() instanceof BlendAdAdapter) {
            BlendAdAdapter adapter = (BlendAdAdapter) getAdapter();
            adapter.destroyAdViews();
        }
    }
}
