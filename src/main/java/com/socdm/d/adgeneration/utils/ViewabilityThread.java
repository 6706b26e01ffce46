/*
 * While running is true, the loop sleeps for the owner's interval, then posts a new
 * ViewabilityCheck for the referenced view to the handler. The loop clears running and stops
 * itself when the handler, listener or view reference is null, or the reference yields no view.
 */
package com.socdm.d.adgeneration.utils;

import android.os.Handler;
import android.view.View;

public final class ViewabilityThread implements Runnable {
    public final Viewability owner;
    public Thread thread;
    public Handler handler;
    public ViewabilityCheck check;
    public volatile boolean running;

    public ViewabilityThread(final Viewability owner) {
        this.owner = owner;
        thread = null;
        handler = null;
        check = null;
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            LogUtils.v("Viewability thread run");
            try {
                // An interrupted sleep is only logged; the loop carries on, so only clearing
                // running or a failed check below ends it.
                Thread.sleep(Viewability.getInterval(owner));
            } catch (InterruptedException e) {
                LogUtils.e("Viewability thread sleep error", e);
            }

            if (null == handler || null == Viewability.getListener(owner) || null == Viewability.getViewReference(owner)) {
                running = false;
                LogUtils.v("Viewability handler == null");
                break;
            }

            View view = Viewability.getViewReference(owner).get();
            if (view == null) {
                running = false;
                LogUtils.v("Viewability view == null");
                break;
            }

            // Each pass posts a new check and keeps the latest one in check.
            check = new ViewabilityCheck(this, view);
            handler.post(check);
        }
    }
}
