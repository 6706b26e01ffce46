// Part of the AppLovin MAX stand-in (com.applovin.mediation.ads): the "no fill" error that the
// stand-in ads report, since nothing is loaded from a network here.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxError;

final class NoFillError implements MaxError {

    /** The time a real request would take before it reports "no fill"; also keeps an app that
     *  reloads on every failure from spinning. */
    static final long RESPONSE_DELAY_MS = 1000;

    @Override
    public String getMessage() {
        return "No Fill";
    }
}
