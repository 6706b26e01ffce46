package com.socdm.d.adgeneration.mediation;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

import timing.TimeoutEntry;
import timing.TimeoutScheduler;

/**
 * Runs on the timer thread. Kind 0 posts to the Handler made on the constructing thread, and kind
 * 1 runs the runnable on the activity's UI thread.
 */
public final class DelayedTask extends TimerTask {

    public DelayedTask(TimeoutScheduler _payload, TimeoutEntry t) {
        kind = 2;
        target = t;
        payload = _payload;
    }

    public DelayedTask(ADGNativeInterfaceListener listener) {
        kind = 0;
        // new Handler() binds to the constructing thread's Looper, so that thread must have one.
        target = new Handler();
        payload = new WeakReference<ADGNativeInterfaceListener>(listener);
    }

    public DelayedTask(final Activity activity, final Runnable runnable) {
        kind = 1;
        target = activity;
        payload = runnable;
    }

    public final Object target;
    public final Object payload;
    public final int kind;

    @Override
    public final void run() {
        int i = this.kind;
        Object t = target;
        Object p = payload;
        switch (i) {
            case 0:
                ((Handler) t).post(new MediationRunnable(this, 0));
                break;
            case 1:
                // A null activity means nothing is run.
                if (t == null) {
                    return;
                }
                ((Activity) t).runOnUiThread((Runnable) p);
                break;
            default:
                TimeoutScheduler scheduler = (TimeoutScheduler) p;
                TimeoutEntry entry = (TimeoutEntry) t;
                // Kind 2 calls the scheduler directly on the timer thread, keyed by the entry
                // key's string.
                scheduler.onTimeout(entry, entry.key.toString());
                break;
        }
    }
}
