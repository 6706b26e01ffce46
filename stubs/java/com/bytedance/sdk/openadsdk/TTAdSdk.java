// Stand-in for Pangle (com.bytedance.sdk.openadsdk.TTAdSdk): an ad service that is not rebuilt.
// init contacts nothing; the app shows no Pangle ads itself.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig, InitCallback callback) {
        if (callback != null) {
            callback.success();
        }
    }

    public interface InitCallback {

        void success();
    }
}
