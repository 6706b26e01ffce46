/*
 * Runs work that timer tasks post to a Handler. Kind 0 is a rotation tick from DelayedTask, kind 1
 * is a mediation timeout from TimeoutTask, and kind 2 or any other value runs the pending task of
 * a Five interstitial or Five adapter. Timer tasks hold weak references, so this is where a
 * collected listener or interface is detected and the timer task cancelled.
 */
package com.socdm.d.adgeneration.mediation;

import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.ref.WeakReference;

public final class MediationRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public MediationRunnable(Object target, int type) {
        kind = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Rotation tick
            case 0:
                DelayedTask task = (DelayedTask) target;
                // If the listener has been collected, the DelayedTask is cancelled so the timer
                // stops ticking, instead of notifying a listener.
                ADGNativeInterfaceListener listenerWeakReference = ((WeakReference<ADGNativeInterfaceListener>) task.payload).get();
                if (listenerWeakReference == null) {
                    task.cancel();
                } else {
                    listenerWeakReference.onReachRotateTime();
                }
                break;
            // Mediation timeout
            case 1:
                LogUtils.d("Mediation timeout task is running.");
                TimeoutTask timeout = ((TimeoutTask) target);
                // If either weak reference, or its referent, is missing, the timeout task is
                // cancelled and nothing is reported.
                if (timeout.adgni == null || ((WeakReference<ADGNativeInterface>) timeout.adgni).get() == null || timeout.listener == null || ((WeakReference<ADGNativeInterfaceListener>) timeout.listener).get() == null) {
                    LogUtils.d("Canceled mediation timeout task.");
                    timeout.cancel();
                    break;
                }
                ADGNativeInterface adgni = ((WeakReference<ADGNativeInterface>) timeout.adgni).get();
                ADGNativeInterfaceListener listener = ((WeakReference<ADGNativeInterfaceListener>) timeout.listener).get();
                // The timeout acts only while mediation is still processing. In that case it stops
                // the child if there is one and then reports failure. A finished mediation is left
                // alone.
                if (adgni.isProcessing()) {
                    LogUtils.w("Mediation Error: timeout.");
                    if (ADGNativeInterface.getChild(adgni) != null) {
                        ADGNativeInterface.getChild(adgni).stopProcess();
                    }
                    listener.onFailedToReceiveAd();
                }
                break;
            // Kind 2 targets a FiveInterstitialMediation; every other kind is cast to
            // FiveMediation.
            case 2:
                FiveInterstitialMediation.runPendingTask(((FiveInterstitialMediation) target));
                break;
            default:
                FiveMediation.runPendingTask((FiveMediation) target);
                break;
        }
    }

}
