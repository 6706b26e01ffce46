/*
 * WebView client for an ADG ad view. When MRAID is enabled it serves the MRAID injection response
 * for matching URLs, and it routes link clicks through the MRAID handler before the base class.
 * Page start and finish are paired through pageLoadPending, so one load is handled at most once. A
 * handled finish checks the creative URL, rebuilds viewability tracking, fires the response beacon
 * once, and posts follow-up work to the ADG handler. Load errors outside mediation and native mode
 * are reported to the listener as COMMUNICATION_ERROR.
 */
package com.socdm.adgeneration;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.socdm.d.adgeneration.mraid.MRAIDHandler;
import com.socdm.d.adgeneration.mraid.MRAIDHandlerResult;
import com.socdm.d.adgeneration.observer.ADGMessage;
import com.socdm.d.adgeneration.utils.BeaconUtils;
import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.utils.Viewability;

import app.glide.runtime.DispatchRunnable;
import ui.BaseAdWebViewClient;
import ad.ui.DispatchTask;
import ad.ui.ViewabilityCallback;

public final class AdWebViewClient extends BaseAdWebViewClient {

    /**
     * Set by onPageStarted and cleared only by an onPageFinished that passes every guard, so a
     * repeated finish callback for the same load does nothing.
     */
    public boolean pageLoadPending = false;

    public final ADG adg;

    public AdWebViewClient(ADG adg) {
        super(adg);
        this.adg = adg;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Both shouldInterceptRequest overloads apply the same rule, so injection works whichever
        // one the WebView calls.
        if (ADG.isMraidEnabled(adg) && MRAIDHandler.matchesInjectionUrl(request.getUrl().toString())) {
            return MRAIDHandler.createMRAIDInjectionResponse(ADG.getAdContext(adg));
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (ADG.isMraidEnabled(adg) && MRAIDHandler.matchesInjectionUrl(url)) {
            return MRAIDHandler.createMRAIDInjectionResponse(ADG.getAdContext(adg));
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageLoadPending = true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The early returns below leave pageLoadPending untouched. They cover an active mediation,
        // no response, an empty beacon, and a native ad shown in native mode.
        if (ADG.getMediationInterface(adg) != null) {
            return;
        }

        if (ADG.getAdResponse(adg) == null) {
            return;
        }

        if ((ADG.getAdResponse(adg) != null) && (ADG.getAdResponse(adg).getBeacon().length() <= 0)) {
            return;
        }

        if (ADG.getAdResponse(adg) != null && ADG.getAdResponse(adg).isNativeAd() && ADG.isNativeAdMode(adg)) {
            return;
        }

        // Only the first finish after a page start is handled
        if (!pageLoadPending) {
            return;
        }
        pageLoadPending = false;
        // Schedule rotation when a rotation interval is set and none is running yet
        if (ADG.getAdResponse(adg).getRotationTime() > 0 && ADG.getRotationTimer(adg) == null && ADG.getRotationTask(adg) == null) {
            ADG.getHandler(adg).post(new DispatchTask(this, 0));
        }

        // This is a substring test: any URL containing the prefix passes. Anything else is
        // reported as COMMUNICATION_ERROR.
        if (!url.contains("http://d.socdm.com/adsv/v1")) {
            LogUtils.e("Ad creative error.");
            ADG.getListener(adg).onFailedToReceiveAd(ADGConsts.ADGErrorCode.COMMUNICATION_ERROR);
            return;
        }

        if (ADG.isMraidEnabled(adg) && ADG.getMraidHandler(adg) != null) {
            ADG.getMraidHandler(adg).initializeState();
            if (ADG.getViewability(adg) != null) {
                // The old Viewability is stopped and cleared before a new one is built for this
                // view, so only one instance tracks it.
                ADG.getViewability(adg).stop();
                ADG.setViewability(adg, null);
            }
            ADG.setViewability(adg, new Viewability(ADG.getAdContext(adg), view));
            ADG.getViewability(adg).setListener(new ViewabilityCallback(this));
            ADG.getViewability(adg).start();
        }
        BeaconUtils.callBeacon(ADG.getAdResponse(adg).getBeacon());
        // Emptying the beacon after firing means it is sent once per response.
        ADG.getAdResponse(adg).setBeacon("");
        ADG.getHandler(adg).post(new DispatchRunnable(this, view, 11));
        this.adg.sendMessage(new ADGMessage("AdViewType", "ADG"));
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Uses the same mediation and native-mode guards as onPageFinished.
        if (ADG.getMediationInterface(adg) != null) return;
        if ((ADG.getAdResponse(adg) != null) && ADG.getAdResponse(adg).isNativeAd() && ADG.isNativeAdMode(adg)) {
            return;
        }

        LogUtils.d("WebView received error. errorCode=" + String.valueOf(errorCode) + ", description=" + description + ", failingUrl=" + failingUrl);
        ADG.getListener(adg).onFailedToReceiveAd(ADGConsts.ADGErrorCode.COMMUNICATION_ERROR);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.d("called shouldOverrideUrlLoading:" + url);
        // The MRAID handler decides first. Returning true cancels the WebView load, and an open
        // URL from the handler replaces the original in the base-class call.
        if ((ADG.isMraidEnabled(adg)) && (ADG.getMraidHandler(adg) != null)) {
            MRAIDHandlerResult result = ADG.getMraidHandler(adg).handleUrlLoading(url);
            if (!result.getShouldLoadRequest()) {
                LogUtils.d("stop URL loading");
                return true;
            }
            if (result.getOpenURL() != null) {
                return super.shouldOverrideUrlLoading(view, result.getOpenURL().toString());
            }
        }
        WebView.HitTestResult result = view.getHitTestResult();
        // A hit-test type above 0 (UNKNOWN_TYPE is 0) means something was under the touch, so only
        // those navigations go to the base class. Returning false lets the WebView load the URL
        // itself.
        if (result != null && result.getType() > 0) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        return false;
    }
}
