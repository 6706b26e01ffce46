/*
 * A timer task with two jobs. In modes 0 and 1 it posts an AdUiRunnable (mode 1 or 2) for a weakly
 * held ADG through ADG.t. In mode 2 it runs a wrapped Runnable.
 */
package ad.ui;

import com.socdm.adgeneration.ADG;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public final class AdTimerTask
        extends TimerTask {
    public final int mode;
    public final Object target;

    public AdTimerTask(ADG adg, int mode) {
        super();
        this.mode = mode;
        // The weak reference keeps the scheduled task from holding the ADG in memory.
        this.target = new WeakReference<>(adg);
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ADG adg = (ADG) ((WeakReference) this.target).get();
                if (adg == null) {
                    // Once the ADG has been collected, cancelling stops any further runs of this
                    // task.
                    this.cancel();
                } else {
                    ADG.t(adg).post(new AdUiRunnable(adg, 1));
                }
                return;
            }
            case 1: {
                ADG adg = (ADG) ((WeakReference) this.target).get();
                if (adg == null) {
                    this.cancel();
                } else {
                    ADG.t(adg).post(new AdUiRunnable(adg, 2));
                }
                return;
            }
            default:
                ((Runnable) this.target).run();
                return;
        }
    }

    public AdTimerTask(Runnable task) {
        super();
        this.mode = 2;
        this.target = task;
    }
}
