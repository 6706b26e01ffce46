package jp.lanmezo.android.prcm.util;

import java.util.concurrent.CountDownLatch;

/**
 * 中断できるカウントダウンラッチ。
 * 中断するとカウントを0まで下げ、待機中のスレッドを解放する
 */
public class AbortableCountDownLatch extends CountDownLatch {

    private boolean isAborted = false;

    /**
     * @param count given count
     */
    public AbortableCountDownLatch(int count) {
        super(count);
    }

    /**
     * count down to zero and mark as aborted
     */
    public void abort() {
        // Returns early on an already-released latch, so isAborted stays false when the count
        // reached zero normally.
        if (getCount() == 0) return;
        isAborted = true;
        // Counts down repeatedly until zero, which releases every thread waiting in await.
        while (getCount() > 0) {
            countDown();
        }
    }

    /**
     * was this latch aborted?
     *
     * @return result.
     */
    public boolean isAborted() {
        return isAborted;
    }
}
