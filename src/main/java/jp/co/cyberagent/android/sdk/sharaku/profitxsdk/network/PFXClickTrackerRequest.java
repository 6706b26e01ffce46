/*
 * Sends a click tracker URL by passing it unchanged to PFXUrlRequest.request.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network;

import android.content.Context;

public class PFXClickTrackerRequest extends PFXUrlRequest {
    public static void request(Context context, String clickTrackerUrl) {
        PFXUrlRequest.request(context, clickTrackerUrl);
    }
}
