/*
 * Handles calls on dynamic proxies that stand in for Audience Network callback interfaces and
 * turns them into calls on the mediation's listener. The handler type decides how a call is read.
 * TYPE_LOADER covers load, click and error events for a single ad. TYPE_NATIVE_AD builds and
 * removes the rendered ad view. Any other value covers an ads manager's load and error events.
 * Beyond its type and mediation the handler keeps no state, and it reads the current ad and ads
 * manager from the mediation on every call.
 */
package com.socdm.d.adgeneration.mediation;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AudienceNetworkNativeHandler implements InvocationHandler {
    /**
     * Values that pick which proxied interface invoke() is serving; a type other than these two
     * falls to the ads-manager branch.
     */
    public static final int TYPE_LOADER = 0;
    public static final int TYPE_NATIVE_AD = 1;
    public int type;
    public final AudienceNetworkNativeMediation mediation;

    /**
     * コンストラクタ
     * @param mediation
     * インタフェースクラス
     * @param type
     * Handlerタイプ
     */
    public AudienceNetworkNativeHandler(final AudienceNetworkNativeMediation mediation, final int type) {
        this.type = type;
        this.mediation = mediation;
    }

    /**
     * Handlerタイプに応じてInvocationHandlerを実装する
     * @param proxy プロキシ
     * @param method メソッド
     * @param args 引数
     * @return null or 広告ビュー
     */
    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) {
        switch (type) {
            case TYPE_LOADER:
                String methodName = method.getName();
                LogUtils.d(String.format("%s called.", methodName));
                // Once the mediation no longer holds a native ad, every loader event is dropped
                // and null is returned without touching the listener.
                if (AudienceNetworkNativeMediation.getNativeAd(mediation) == null) return null;
                if (methodName.equals("onAdLoaded")) {
                    if (args.length > 0) {
                        Object nativeAd = args[0];
                        // Success is reported only when the loaded ad equals the ad the mediation
                        // holds now, so a callback for another ad is ignored.
                        if (nativeAd != null &&
                                nativeAd.equals(AudienceNetworkNativeMediation.getNativeAd(mediation))) {
                            mediation.listener.onReceiveAd(nativeAd);
                        }
                    }
                } else if (methodName.equals("onAdClicked")) {
                    mediation.listener.onClickAd();
                } else if (methodName.equals("onError")) {
                    // Here the error arrives as the second argument. Its class is matched by name
                    // and its code and message are read by reflection, so AdError is never needed
                    // at compile time. A reflection failure is only printed, and
                    // onFailedToReceiveAd below still runs.
                    if (1 < args.length && args[1].getClass().getName().equals("com.facebook.ads.AdError")) {
                        try {
                            Class<?> adError = args[1].getClass();
                            int errCode = (Integer) adError.getMethod("getErrorCode").invoke(args[1]);
                            String errorMessage = (String) adError.getMethod("getErrorMessage").invoke(args[1]);
                            LogUtils.d(String.format("Code:%s, Message:%s", errCode, errorMessage));
                        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    mediation.listener.onFailedToReceiveAd();
                }
                break;
            case TYPE_NATIVE_AD:
                // Both proxied methods get the native ad as their first argument; with none,
                // nothing is rendered and null is returned.
                if (args != null && args.length > 0) {
                    try {
                        Object nativeAdObject = args[0];
                        String methodName_nativeAd = method.getName();
                        switch (methodName_nativeAd) {
                            case "createView":
                                // The listener is told an ad was received before the view is
                                // built, so it is called even if rendering then fails.
                                mediation.listener.onReceiveAd();

                                Object adView = NativeAdView.class.getConstructor().newInstance();

                                // Render is called on a new NativeAdView with the context, the ad,
                                // a view type derived from the mediation's height and its view
                                // attributes. Its return value replaces adView, so the caller gets
                                // the rendered result rather than the empty instance.
                                adView = adView.getClass().getMethod(
                                                "render",
                                                Context.class,
                                                NativeAd.class,
                                                NativeAdView.Type.class,
                                                NativeAdViewAttributes.class)
                                            .invoke(
                                                adView,
                                                mediation.ct,
                                                nativeAdObject,
                                                AudienceNetworkNativeMediation.getViewType(mediation, mediation.height),
                                                AudienceNetworkNativeMediation.getViewAttributes(mediation));

                                return adView;
                            case "destroyView":
                                // Tearing down only unregisters the ad's view; control then falls
                                // through to the final return of null.
                                nativeAdObject.getClass().getMethod("unregisterView").invoke(nativeAdObject);
                                break;
                        }
                    } catch (NoSuchMethodException |
                            IllegalAccessException |
                            InvocationTargetException |
                            InstantiationException e) {
                        // 失敗時は null を返す
                    }
                } else {
                    LogUtils.w("not enough arguments.");
                }
                break;
            default:
                // Every type other than 0 and 1 lands here; events are ignored once the
                // mediation's ads manager is null.
                if (AudienceNetworkNativeMediation.getAdsManager(mediation) == null) return null;
                String listenerMethodName = method.getName();
                if (listenerMethodName.equals("onAdError")) {
                    // Unlike the loader's onError, this error is the first argument.
                    if (args.length > 0 && args[0].getClass().getName().equals("com.facebook.ads.AdError")) {
                        try {
                            Class<?> adError = args[0].getClass();
                            int errCode = (Integer) adError.getMethod("getErrorCode").invoke(args[0]);
                            String errorMessage = (String) adError.getMethod("getErrorMessage").invoke(args[0]);
                            LogUtils.d(String.format("Code:%s, Message:%s", errCode, errorMessage));
                        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    mediation.listener.onFailedToReceiveAd();
                } else if (listenerMethodName.equals("onAdsLoaded")) {
                    // Loaded ads are not passed to the listener here; the mediation handles them
                    // itself.
                    AudienceNetworkNativeMediation.handleAdsLoaded(mediation);
                }
                break;
        }
        // The loader and manager callbacks return nothing, so null is what the proxy hands back
        // for them and for a failed createView.
        return null;
    }
}
