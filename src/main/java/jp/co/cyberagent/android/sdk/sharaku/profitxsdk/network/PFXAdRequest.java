/*
 * Fetches native ads for a tag in three stages: it collects app, device and extension query
 * parameters, stores them as cookies on the main thread, then queues the ad call on one background
 * HandlerThread. The queued job issues the call on the UI thread and blocks on a one-count latch
 * until either the response or a ten-second timeout has reported to the listener, so queued
 * requests run one after another. The build environment chooses the endpoint URL, and outside DEV
 * the URL includes the tag id.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.PFXAdCallCookieManager;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.PFXBuildConfigure;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils.PFXThreadUtil;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.HashMapEX;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.Logger;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAd;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network.BidRequest.PFXBidRequestParams;

import org.json.JSONArray;

public class PFXAdRequest {
    /**
     * Created lazily and recreated if it has died; every queued ad call runs on its looper in post
     * order.
     */
    static HandlerThread adRequestHandlerThread;

    private static String PFX_AD_REQUEST_SCHEME_DEV = "https";
    private static String PFX_AD_REQUEST_DOMAIN_DEV = "s3-ap-northeast-1.amazonaws.com";
    private static String PFX_AD_REQUEST_PATH_DEV = "sharaku-work-public/dev_user/tags/NNNNN/pfx.html";
    private static String PFX_AD_REQUEST_PATH_STG = "tags/%s/pfx.html";
    private static String PFX_AD_REQUEST_PATH_PRD = "tags/%s/pfx.html";

    public interface PFXRequestAdListener {
        void onResponse(
                ArrayList<PFXAd> ads,
                Integer plcmtcnt,
                ArrayList<Integer> adPositions,
                Integer interval
        );
        void onErrorResponse(String message);
    }

    /**
     * Below Ice Cream Sandwich the method does nothing and the listener is never called. The
     * cookies are set before the job is queued, so the ad call goes out only after they are
     * stored.
     */
    public static void requestAd(final Context context, final String tagId, final PFXRequestAdListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            PFXBidRequestParams.setCookieForAdCallParams(context, new PFXBidRequestParams.PFXBidRequestParamsListener() {
                @Override
                public void onSuccess(final HashMapEX appQuery, final HashMapEX deviceQuery, final HashMapEX extQuery) {
                    PFXThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Lollipop and later use setCookie; older versions go through
                            // setCookieOldApi, with the same three query strings in the same
                            // order.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                PFXAdCallCookieManager.setCookie(context, appQuery.getQuery(true));
                                PFXAdCallCookieManager.setCookie(context, deviceQuery.getQuery(true));
                                PFXAdCallCookieManager.setCookie(context, extQuery.getQuery(true));
                            } else {
                                PFXAdCallCookieManager.setCookieOldApi(context, appQuery.getQuery(true));
                                PFXAdCallCookieManager.setCookieOldApi(context, deviceQuery.getQuery(true));
                                PFXAdCallCookieManager.setCookieOldApi(context, extQuery.getQuery(true));
                            }
                            // The job goes to the background thread because
                            // adCallRequestOnUiThread waits on a latch that is counted down by
                            // runnables posted to the UI thread, so running it on the main thread
                            // would never return.
                            postAdRequestJobQueue(new Runnable() {
                                @Override
                                public void run() {
                                    adCallRequestOnUiThread(context, tagId, listener);
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * A new Handler is built on each call, but all of them share the one looper, so jobs still run
     * in the order they were posted.
     */
    static void postAdRequestJobQueue(Runnable r) {
        // Starts a fresh thread on first use or after the previous one has stopped.
        if (adRequestHandlerThread == null || !adRequestHandlerThread.isAlive()) {
            adRequestHandlerThread = new HandlerThread("hogeThread");
            adRequestHandlerThread.start();
        }

        Handler threadHandler = new Handler(adRequestHandlerThread.getLooper());

        threadHandler.post(r);
    }

    /**
     * Despite the name, this runs on the background thread and blocks it; only the timeout report
     * and the request itself are posted to the UI thread.
     */
    static void adCallRequestOnUiThread(final Context context, final String tagId, final PFXRequestAdListener listener) {
        Logger.debug(">>>>>>>>>>>>>>> adCallRequestOnUiThread start");
        // The count acts as a done flag: the first path to find it at 1 reports to the listener
        // and counts down, and a later path that sees 0 returns without reporting.
        final CountDownLatch latch = new CountDownLatch(1);

        // Daemon timer, so it does not keep the process alive; it fires once after 10000 ms (10
        // seconds).
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                PFXThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response has already been handled, so no timeout error is sent.
                        if (latch.getCount() == 0) {
                            return;
                        }
                        Logger.debug(">>>>>>>>>>>>>>> adCallRequestOnUiThread Timer run latch.countDown()");
                        latch.countDown();
                        String eLogMsg = MessageFormat.format(
                                "Sent AdCall Request... Timeout({0})[PFXE1006]",
                                tagId);
                        if (listener != null) {
                            listener.onErrorResponse(eLogMsg);
                        }
                    }
                });
            }
        }, 10000);

        PFXThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(">>>>>>>>>>>>>>> adCallRequestOnUiThread runOnUiThread run");
                PFXAdCallRequestExecutor
                        .getInstance(context)
                        .request(new PFXAdCallRequestExecutor.PFXAdCallQueueManagerListener() {
                            @Override
                            public void onAdCallResponse(JSONArray bidExtArray) {
                                Logger.debug(">>>>>>>>>>>>>>> adCallRequestOnUiThread runOnUiThread onAdCallResponse");
                                // Stops a pending timeout; if the timeout has already fired, the
                                // latch is at 0 and this response is dropped.
                                timer.cancel();
                                if (latch.getCount() == 0) {
                                    return;
                                }
                                // Null when parsing hit a JSONException; that case and an empty
                                // list both end in the No Ads error.
                                ArrayList<PFXAd> ads = PFXAdResponse.toNativeAds(bidExtArray, tagId);
                                if (ads != null && ads.size() > 0) {
                                    PFXAd pfxAdFirst = ads.get(0);

                                    if (listener != null) {
                                        // Placement count, ad positions and interval are taken
                                        // from the first ad only.
                                        listener.onResponse(ads, pfxAdFirst.getPlcmtcnt(), pfxAdFirst.getAdPositions(), pfxAdFirst.getInterval());
                                    }
                                    Logger.debug(">>>>>>>>>>>>>>> adCallRequestOnUiThread runOnUiThread onAdCallResponse latch.countDown()");
                                    latch.countDown();
                                } else {
                                    if (listener != null) {
                                        listener.onErrorResponse("Sent AdCall Request... No Ads[PFXE1004]");
                                    }
                                    latch.countDown();
                                }
                            }
                        }, getAdCallRequestEndPoint(tagId));
            }
        });

        try {
            Logger.debug(">>>>>>>>>>>>>>> adCallRequestOnUiThread latch.await()");
            // Waits until one of the two paths counts down; an interrupt ends the wait early, and
            // no listener call is made from here.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * DEV returns a fixed URL that ignores tagId; STG and every other environment format tagId
     * into the path. Example: tagId abc outside DEV and STG gives the path tags/abc/pfx.html on
     * the production CDN host.
     */
    static String getAdCallRequestEndPoint(String tagId) {
        String endPoint;
        if (PFXBuildConfigure.PFX_NATIVE_AD_ENV == PFXBuildConfigure.PFXBuildEnv.DEV) {
            endPoint = String.format(
                    "%s://%s/%s",
                    PFX_AD_REQUEST_SCHEME_DEV,
                    PFX_AD_REQUEST_DOMAIN_DEV,
                    PFX_AD_REQUEST_PATH_DEV
            );
        } else if (PFXBuildConfigure.PFX_NATIVE_AD_ENV == PFXBuildConfigure.PFXBuildEnv.STG) {
            String path = String.format(
                    PFX_AD_REQUEST_PATH_STG,
                    new Object[]{
                            tagId
                    });
            endPoint = String.format(
                    "%s://%s/%s",
                    "https",
                    "stg-cdn.ads.example",
                    path
            );
        } else {
            // Reached for PRD and for any environment that is neither DEV nor STG.
            String path = String.format(
                    PFX_AD_REQUEST_PATH_PRD,
                    new Object[]{
                            tagId
                    });
            endPoint = String.format(
                    "%s://%s/%s",
                    "https",
                    "cdn.ads.example",
                    path
            );
        }
        return endPoint;
    }
}
