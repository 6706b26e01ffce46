/*
 * Handles calls on dynamic proxies for ad-loader callbacks and passes them to the adapter's
 * listener, with the handler type deciding the meaning. Type 0 reports a failed load as a failure
 * and leaving the application as a click. Type 1 and every other type treat any call as a loaded
 * ad and pass its first argument on.
 */
package com.socdm.d.adgeneration.mediation;

import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class GADAdMobAdvancedHandler implements InvocationHandler {
    static final int TYPE_LOADER = 0;
    static final int TYPE_APP_INSTALL = 1;
    public int type;
    public final GADAdMobAdvancedMediation adapter;

    public GADAdMobAdvancedHandler(final GADAdMobAdvancedMediation adapter, final int type) {
        this.type = type;
        this.adapter = adapter;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) {
        switch (type) {
            case TYPE_LOADER:
                String methodName = method.getName();
                LogUtils.d(String.format("%s called.", methodName));
                switch (methodName) {
                    case "onAdFailedToLoad":
                        // The second argument is logged, as a String, only when exactly two
                        // arguments are passed.
                        if (args != null && args.length == 2) {
                            LogUtils.d((String) args[1]);
                        }
                        adapter.listener.onFailedToReceiveAd();
                        break;
                    case "onAdLeftApplication":
                        adapter.listener.onClickAd();
                        break;
                }
                break;
            // Any method called on this proxy is taken as a loaded ad, whatever its name.
            case TYPE_APP_INSTALL:
                LogUtils.d("onAppInstallAdLoaded called.");
                adapter.listener.onReceiveAd(args[0]);
                break;
            // This differs from type 1 only in the log text.
            default:
                LogUtils.d("onContentAdLoaded called.");
                adapter.listener.onReceiveAd(args[0]);
                break;
        }

        return null;
    }
}
