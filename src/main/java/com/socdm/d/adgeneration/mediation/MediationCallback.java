/*
 * One callback class serves several mediation adapters, and kind selects how child is cast and
 * treated. Kind 0 handles AJA responses and kind 1 Gunosy responses, while every other kind takes
 * the side-menu path in handleResponse and onError. The ADGPlayerAdListener methods always cast
 * child to VASTMediation and forward player events to its listener.
 */
package com.socdm.d.adgeneration.mediation;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.socdm.adgeneration.ADGResponse;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;
import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.BeaconUtils;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.video.ADGPlayerAdListener;
import com.socdm.d.adgeneration.video.ADGPlayerError;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediationCallback implements AsyncTaskListener, ADGPlayerAdListener {

    public final ADGNativeInterfaceChild child;

    /**
     * Must match the child's actual class. Each branch casts child, so a mismatch throws
     * ClassCastException.
     */
    public int kind;

    public MediationCallback(ADGNativeInterfaceChild child, int type) {
        kind = type;
        this.child = child;
    }

    public MediationCallback(VASTMediation v) {
        // VAST callbacks use kind 3 and are driven through the player listener methods below.
        this(v, 3);
    }

    public final void handleResponse(String result) {
        ADGNativeInterfaceChild w;
        int i = this.kind;
        w = this.child;
        switch (i) {
            // AJA response
            case 0:
                // A null or empty result falls through to the failure call after the switch. A
                // JSONException also falls through after logging, so exactly one failure is
                // reported.
                if (result != null && !result.equals("")) {
                    try {
                        ADGNativeAd ad = AJAMediation.parseNativeAd((AJAMediation) w, result);
                        // A null ad means parsing found no ad, and this is reported as a failure.
                        if (ad == null) {
                            LogUtils.w("ad not found.");
                            ((AJAMediation) w).listener.onFailedToReceiveAd();
                            return;
                        } else {
                            ((AJAMediation) w).listener.onReceiveAd(ad);
                            // Impression trackers fire only when the adapter asks for it. This
                            // branch passes false as the second argument, while the Gunosy branch
                            // passes true.
                            if (((AJAMediation) w).callNativeAdTrackers) {
                                ADGNativeAd.callTrackers(ad.getImptrackers(), false);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        LogUtils.d(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.w("ad not found.");
                }
                ((AJAMediation) w).listener.onFailedToReceiveAd();
                break;
            // Gunosy response
            case 1:
                if (result != null && !result.equals("")) {
                    try {
                        ADGNativeAd ad = GunosyAdsMediation.parseNativeAd((GunosyAdsMediation) w, result);
                        ((GunosyAdsMediation) w).listener.onReceiveAd(ad);
                        if (((GunosyAdsMediation) w).callNativeAdTrackers) {
                            ADGNativeAd.callTrackers(ad.getImptrackers(), true);
                        }
                        return;
                    } catch (JSONException e) {
                        // Unlike the AJA branch, a parse error here reports failure and returns
                        // immediately.
                        LogUtils.d(e.getMessage());
                        e.printStackTrace();
                        ((GunosyAdsMediation) w).listener.onFailedToReceiveAd();
                        return;
                    }
                } else {
                    LogUtils.d("result is null");
                }
                ((GunosyAdsMediation) w).listener.onFailedToReceiveAd();
                break;
            // Side menu response
            default:
                try {
                    // Side-menu path: the response is parsed and stored on the adapter. An invalid
                    // response finishes the process before reporting failure. A
                    // NullPointerException anywhere in this block is also reported as failure.
                    JSONObject respJson = JsonUtils.fromJson(result);
                    SideMenuMediation.setResponse((SideMenuMediation) w, new ADGResponse(respJson));
                    if (SideMenuMediation.getResponse((SideMenuMediation) w).isInvalidResponse()) {
                        ((SideMenuMediation) w).finishProcess();

                        ((SideMenuMediation) w).listener.onFailedToReceiveAd();
                    } else {
                        // The ad markup is wrapped in a page whose CSS removes margins and makes
                        // linked images block-level and full width with auto height, within a
                        // device-width viewport.
                        String html = "<html><head><style>* {margin:0;padding:0;} a img {display:block;width: 100%;height:auto;max-width:100%;max-height:100%;}</style><meta name=\"viewport\" content=\"width=device-width\" /></head><body>" + SideMenuMediation.getResponse((SideMenuMediation) w).getAd() + "</body></html>";
                        // The page loads with an empty base URL and is added to the layout at the
                        // adapter's width and height before success is reported.
                        SideMenuMediation.getWebView((SideMenuMediation) w).loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                        ((SideMenuMediation) w).layout.addView(SideMenuMediation.getWebView((SideMenuMediation) w), new FrameLayout.LayoutParams(((SideMenuMediation) w).width, ((SideMenuMediation) w).height));
                        // The beacon is sent only when the adapter reports it should be, and
                        // always before onReceiveAd.
                        if (SideMenuMediation.shouldCallBeacon((SideMenuMediation) w)) {
                            ((SideMenuMediation) w).callBeacon();
                        }
                        ((SideMenuMediation) w).listener.onReceiveAd();
                    }
                } catch (final NullPointerException e) {
                    ((SideMenuMediation) w).listener.onFailedToReceiveAd();
                }
                break;
        }
    }

    @Override
    public final void onSuccess(Object o) {
        // Every branch calls handleResponse with the result cast to String, and that method does
        // the per-kind work.
        switch (kind) {
            case 0:
                handleResponse((String) o);
                break;
            case 1:
                handleResponse((String) o);
                break;
            default:
                handleResponse((String) o);
                break;
        }
    }

    @Override
    public final void onError(final Exception e) {
        ADGNativeInterfaceChild w;
        int i = this.kind;
        w = this.child;
        switch (i) {
            case 0:
                LogUtils.d(e.getMessage());
                ((AJAMediation) w).listener.onFailedToReceiveAd();
                break;
            case 1:
                LogUtils.d(e.getMessage());
                ((GunosyAdsMediation) w).listener.onFailedToReceiveAd();
                break;
            default:
                // The side-menu branch prints the stack trace, while the others log only the
                // message.
                e.printStackTrace();
                ((SideMenuMediation) w).listener.onFailedToReceiveAd();
                break;
        }
    }

    @Override
    public final void onReadyToPlayAd() {
        ((VASTMediation)child).listener.onReceiveAd();
        // The listener hears onReceiveAd before the adapter's own ready handling runs.
        VASTMediation.handleAdReady((VASTMediation) child);
    }

    @Override
    public final void onFailedToPlayAd(ADGPlayerError error) {
        ((VASTMediation)child).listener.onFailedToReceiveAd();
    }

    @Override
    public final void onStartVideo() {
        // The beacon is sent on the first video start and then cleared through setBeacon, so later
        // starts skip it.
        if (!TextUtils.isEmpty(((VASTMediation)child).beacon)) {
            BeaconUtils.callBeacon(((VASTMediation)child).beacon);
            ((VASTMediation)child).setBeacon("");
        }
    }

    @Override
    public final void onClickAd() {
        // Only the click callback checks the listener for null.
        if (((VASTMediation)child).listener != null) {
            ((VASTMediation)child).listener.onClickAd();
        }
    }
}
