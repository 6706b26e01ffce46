/*
 * TimerTask with two kinds chosen by its constructor. Kind 0 keeps weak references to a native
 * interface and its listener, and on firing posts a MediationRunnable timeout check to a Handler.
 * Kind 1 carries a latch, a string and a timeline, and on firing passes itself to TaskExecutor as
 * a DispatchTask.
 */
package com.socdm.d.adgeneration.mediation;

import ads.CueTimeline;
import executor.TaskExecutor;
import ad.ui.DispatchTask;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public final class TimeoutTask extends TimerTask {

    // Kind 0 holds weak references here; kind 1 holds the string and the timeline
    public final Object adgni;
    public final Object listener;
    public final Object target;
    public final int kind;

    public TimeoutTask(CountDownLatch latch, String value,
                CueTimeline timeline) {
        kind = 1;
        target = latch;
        adgni = value;
        listener = timeline;
    }

    public TimeoutTask(final ADGNativeInterface adgni, final ADGNativeInterfaceListener listener) {
        kind = 0;
        // A no-argument Handler binds to the constructing thread's Looper, so construction needs a
        // thread with a Looper, and the timeout check later runs on that thread.
        target = new Handler();
        this.adgni = new WeakReference<>(adgni);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public final void run() {
        int i = kind;
        switch (i) {
            case 0:
                ((Handler) target).post(new MediationRunnable(this, 1));
                break;
            default:
                // Any kind other than 0 takes this path.
                TaskExecutor.execute(new DispatchTask(this, 20));
                break;
        }
    }
}
