/*
 * Collects the app, ext and device strings into three single-entry HashMapEX maps under
 * pfx_req_app, pfx_req_ext and pfx_req_device, then gives them to the listener. App and ext are
 * built synchronously. The listener fires only once the device string arrives, which may be after
 * this method returns.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network.BidRequest;

import android.content.Context;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.HashMapEX;

public class PFXBidRequestParams {

    public interface PFXBidRequestParamsListener {
        void onSuccess(HashMapEX params_app, HashMapEX params_device, HashMapEX params_ext);
    }

    public static void setCookieForAdCallParams(final Context context, final PFXBidRequestParamsListener listener) {

        final HashMapEX paramsApp = new HashMapEX();
        String appparam = PFXBidRequestApp.getParameter(context);
        paramsApp.put("pfx_req_app", appparam);

        final HashMapEX paramsExt = new HashMapEX();
        String extparam = PFXBidRequestExt.getParameter();
        paramsExt.put("pfx_req_ext", extparam);

        final HashMapEX paramsDevice = new HashMapEX();
        PFXBidRequestDevice.getParameter(context, new PFXBidRequestDevice.PFXBidRequestDeviceListener() {
            @Override
            public void onLoadedAdvertisingInfo(String param) {
                // The maps are final locals so this callback can still fill and pass them after
                // the outer method has returned.
                paramsDevice.put("pfx_req_device", param);
                listener.onSuccess(paramsApp, paramsDevice, paramsExt);
            }
        });

    }

}
