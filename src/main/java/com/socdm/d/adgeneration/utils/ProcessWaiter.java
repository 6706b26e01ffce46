/*
 * Checks AdIDUtils.isReady up to ten times, sleeping 10 ms between checks. The finally block calls
 * finishProcess in every case: when readiness is seen, when the checks run out, or when the sleep
 * is interrupted.
 */
package com.socdm.d.adgeneration.utils;

public final class ProcessWaiter implements Runnable {
    public final AdIDUtils.ProcessListener listener;

    public ProcessWaiter(final AdIDUtils.ProcessListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        int loopCount = 0;
        try {
            try {
                while (loopCount++ < 10) {
                    if (AdIDUtils.isReady()) {
                        return;
                    }

                    Thread.sleep(10L);
                }
            } catch (InterruptedException e) {
                AdIDUtils.traceFromException(e);
            }
        } finally {
            this.listener.finishProcess();
        }
    }
}
