/*
 * Provides the singleton entry point for native ads. Each fetch or prepare call first starts
 * loading the advertising ID, then posts work to the UI thread. That work goes to the PFXAdSpot
 * returned by sharedSpot for the context and tag id. The list-item helpers delegate to the same
 * spot synchronously. The advertising ID and limit-tracking flag live in public fields filled by
 * an asynchronous callback. Until that callback succeeds, every request starts another load.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.PFXAdvertisingIdClient;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.PFXBuildConfigure;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils.PFXThreadUtil;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.Logger;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAd;

public class PFXNativeManager extends PFXNativeManager_NativeViewTag {

    public interface PFXPrepareAdListener {
        void onSuccess();
        void onFailure(String errorMsg);
    }

    /**
     * Also used by PFXNativeAdView, where a null info in onResponse means the fetch succeeded but
     * returned no ad.
     */
    public interface PFXFetchAdListener {
        void onResponse(PFXAd info);
        void onErrorResponse(String errorMsg);
    }

    public interface PFXFetchAdsListener {
        void onResponse(LinkedList<PFXAd> infoList);
        void onErrorResponse(String errorMsg);
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization guarantees that exactly one instance is created, even under concurrent first
     * calls.
     */
    private static class InstanceHolder {
        private static final PFXNativeManager sInstance = new PFXNativeManager();
    }

    public static PFXNativeManager getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Null or empty until the advertising-ID callback succeeds; loadAdvertisingInfo uses that
     * emptiness to decide whether to load again.
     */
    public String pfxAdID;
    public boolean limitAdTracking;

    /**
     * Picks the logger level once, from the build environment: DEV and STG get level 4, and every
     * other environment gets 0.
     */
    private PFXNativeManager() {
        if ( PFXBuildConfigure.PFX_NATIVE_AD_ENV == PFXBuildConfigure.PFXBuildEnv.DEV ||
                PFXBuildConfigure.PFX_NATIVE_AD_ENV == PFXBuildConfigure.PFXBuildEnv.STG ) {
            Logger.setLevel(4);
        } else {
            Logger.setLevel(0);
        }
    }

    /**
     * ダウンロードキャッシュ有の広告素材を準備する
     * ユーザ側でsetContentViewを利用して対象広告を表示する場合に事前に利用すること
     * @param context Context
     * @param tagId String
     * @param pfxPrepareAdListener 広告素材読み込みListener
     */
    public void prepareAd(final Context context, final String tagId, PFXPrepareAdListener pfxPrepareAdListener) {
        // Defaults to using the resource download cache.
        prepareAd(context, tagId, pfxPrepareAdListener, true);
    }

    /**
     * 広告素材を準備する
     * ユーザ側でsetContentViewを利用して対象広告を表示する場合に事前に利用すること
     * @param context Context
     * @param tagId String
     * @param pfxPrepareAdListener 広告素材読み込みListener
     * @param isResourcesCache 広告素材のキャッシュ利用有無
     */
    public void prepareAd(final Context context, final String tagId, final PFXPrepareAdListener pfxPrepareAdListener, final boolean isResourcesCache) {

        // The ID load is started but not awaited, so the ad request below can run before pfxAdID
        // is set.
        loadAdvertisingInfo(context);

        PFXThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(PFXNativeManager.class, "prepareAd", "tagId " + tagId);
                // An empty tagId does nothing, and the listener is never called in that case.
                if (!TextUtils.isEmpty(tagId)) {
                    if (isResourcesCache) {
                        PFXAdSpot.sharedSpot(context, tagId).loadAd(pfxPrepareAdListener);
                    } else {
                        PFXAdSpot.sharedSpot(context, tagId).loadAdResourcesNoCache(pfxPrepareAdListener);
                    }
                }
            }
        });
    }
    /**
     * ダウンロードキャッシュを利用しない広告素材の個別取得
     * @param context Context
     * @param tagId String
     * @param pfxFetchAdListener 広告取得処理用Listener
     */
    public void fetchAd(final Context context, final String tagId, final PFXFetchAdListener pfxFetchAdListener) {

        // Unlike prepareAd, this has no empty-tag check, and logging happens on the calling thread
        // before the post.
        loadAdvertisingInfo(context);

        Logger.debug(PFXNativeManager.class, "fetchAd", "tagId " + tagId);
        PFXThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The wrapper forwards both callbacks unchanged to the caller's listener.
                PFXAdSpot.sharedSpot(context, tagId).fetchAdResourcesNoCache(new PFXFetchAdListener() {
                    @Override
                    public void onResponse(PFXAd info) {
                        pfxFetchAdListener.onResponse(info);
                    }
                    @Override
                    public void onErrorResponse(String errorMsg) {
                        pfxFetchAdListener.onErrorResponse(errorMsg);
                    }
                });
            }
        });
    }

    /**
     * ダウンロードキャッシュを利用しない広告素材の取得
     * @param context Context
     * @param tagId String
     * @param pfxFetchAdsListener 広告取得処理用Listener
     */
    public void fetchAds(final Context context, final String tagId, final PFXFetchAdsListener pfxFetchAdsListener) {

        loadAdvertisingInfo(context);

        PFXThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(PFXNativeManager.class, "fetchAds", "tagId " + tagId);
                // The caller's listener is passed straight through, with no wrapper.
                PFXAdSpot.sharedSpot(context, tagId).fetchAdsResourcesNoCache(pfxFetchAdsListener);
            }
        });
    }

    /**
     * リストアイテムに広告を紐付ける場合に利用するデータソースを生成します
     * @param dataSource リストアイテムに表示するデータソース
     * @param tagId profitx tagId
     */
    public static ArrayList<Object> newDataSource(Context context, ArrayList dataSource, String tagId) {

        // パターン判別のため
        return PFXAdSpot.sharedSpot(context, tagId).newDataSource(dataSource);
    }

    /**
     * リストアイテムに広告を紐付ける場合にリスト用のアイテムViewをprofitxへ登録する
     * @param context コンテキスト
     * @param tagId profitx tagId
     * @param viewResourceId アイテムView
     * @param layoutInflater layoutInflater
     */
    public static void registerViewResource(Context context, String tagId, int viewResourceId, LayoutInflater layoutInflater) {

        // パターン判別のため
        PFXAdSpot.sharedSpot(context, tagId).registerViewResource(viewResourceId, layoutInflater);
    }

    /**
     * PFXから生成されたパターン利用時の型判別処理
     */
    public boolean isTypePFXNativeListItem(Context context, String tagId, Class c) {

        // パターン判別のため
        boolean ret = PFXAdSpot.sharedSpot(context, tagId).isTypePFXNativeListItem(c);

        // The answer comes entirely from the spot for this tag id.
        return ret;
    }

    /**
     * Skips the load once pfxAdID is non-empty. Calls made before the first success each start
     * their own load.
     */
    public void loadAdvertisingInfo(final Context context) {

        if (TextUtils.isEmpty(pfxAdID)) {
            PFXThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PFXAdvertisingIdClient.getInstance().loadAdvertisingInfo(context, new PFXAdvertisingIdClient.PFXAdIdListener() {
                        @Override
                        public void onSuccess(PFXAdvertisingIdClient.Info info) {
                            // Both fields are written together on success, so the flag always
                            // matches the stored ID.
                            pfxAdID = info.getAdID();
                            limitAdTracking = info.isLimitAdTracking();
                        }

                        // A failure leaves both fields as they were, so the next ad request tries
                        // again.
                        @Override
                        public void onFailure(String error) {
                        }
                    });
                }
            });
        }
    }
}
