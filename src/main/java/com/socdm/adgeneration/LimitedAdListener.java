/*
 * Wraps an ADGListener around a LimitCounter. Success callbacks reset the counter and failure
 * callbacks advance it. Every callback reaches the wrapped listener only when that listener is
 * non-null.
 */
package com.socdm.adgeneration;

import com.socdm.d.adgeneration.utils.LimitCounter;

// Forwards callbacks and reports EXCEED_LIMIT once the failure limit is reached
public final class LimitedAdListener extends ADGListener {

    public final ADGListener listener;

    public final LimitCounter limitCounter;

    public LimitedAdListener(ADGListener l) {
        listener = l;
        // A null listener gives a counter built with limit 0, and the null checks then swallow
        // every callback.
        limitCounter = new LimitCounter(l == null ? 0 : l.getFailedLimit());
    }

    @Override
    public final void onReadyMediation(Object rect) {
        limitCounter.reset();
        if (listener != null) {
            listener.onReadyMediation(rect);
        }
    }

    @Override
    public final void onReceiveAd() {
        limitCounter.reset();
        if (listener != null) {
            listener.onReceiveAd();
        }
    }

    @Override
    public final void onReceiveAd(Object[] objects) {
        limitCounter.reset();
        if (listener != null) {
            listener.onReceiveAd(objects);
        }
    }

    @Override
    public final void onReceiveAd(Object rect) {
        limitCounter.reset();
        if (listener != null) {
            listener.onReceiveAd(rect);
        }
    }

    @Override
    public final void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
        // Counting happens before isLimit is checked, so the current failure is included when
        // deciding whether to substitute EXCEED_LIMIT.
        limitCounter.count();
        if (listener != null) {
            listener.onFailedToReceiveAd(limitCounter.isLimit() ? ADGConsts.ADGErrorCode.EXCEED_LIMIT : errorCode);
        }
    }

    @Override
    public final void onClickAd() {
        if (listener != null) {
            // A click is forwarded as onClickAd followed by onOpenUrl.
            listener.onClickAd();
            listener.onOpenUrl();
        }
    }
}
