/*
 * Runs one viewability check for a view on the handler's thread and tells the owner's listener
 * only when the view moves between in view and out of view. The owner's state is set before the
 * listener is called, so repeated checks with the same result stay silent.
 */
package com.socdm.d.adgeneration.utils;

import android.view.View;

public final class ViewabilityCheck implements Runnable {
    public final ViewabilityThread thread;
    public final View view;

    public ViewabilityCheck(final ViewabilityThread thread, final View view) {
        this.thread = thread;
        this.view = view;
    }

    @Override
    public void run() {
        // A check posted before the loop stopped is thrown away when it finally runs.
        if (!thread.running) {
            LogUtils.v("Viewability not running");
            return;
        }

        boolean inView = Viewability.isViewable(thread.owner, view);
        if (inView) {
            // From unknown or outView the state becomes inView and the listener gets true; an
            // existing inView state does nothing.
            switch (Viewability.getViewableState(thread.owner)) {
            case unknown:
                // fall-through
            case outView:
                Viewability.setViewableState(thread.owner, Viewability.ViewableState.inView);
                LogUtils.d("viewable:" + Viewability.getViewableState(thread.owner));
                Viewability.getListener(thread.owner).onChange(inView);
                break;
            default:
                break;
            }
            return;
        }
        // From unknown or inView the state becomes outView and the listener gets false; an
        // existing outView state does nothing.
        switch (Viewability.getViewableState(thread.owner)) {
        case unknown:
            // fall-through
        case inView:
            Viewability.setViewableState(thread.owner, Viewability.ViewableState.outView);
            LogUtils.d("viewable:" + Viewability.getViewableState(thread.owner));
            Viewability.getListener(thread.owner).onChange(inView);
            break;
        default:
            break;
        }
    }
}
