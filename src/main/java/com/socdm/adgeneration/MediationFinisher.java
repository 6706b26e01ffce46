/*
 * Restarts an ADG ad after mediation: it finishes mediation, resets the view, prepares the request
 * and starts it, in that order.
 */
package com.socdm.adgeneration;

import com.socdm.d.adgeneration.utils.AdIDUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

public final class MediationFinisher implements Runnable {
  public final ADG adg;

  public MediationFinisher(ADG adg) {
    this.adg = adg;
  }

  @Override
  public final void run() {
    // It stops only when Play services are unavailable and no middleware is set.
    if (!AdIDUtils.getGooglePSSet()
        && ADG.getMiddleware(this.adg) == ADGConsts.ADGMiddleware.NONE) {
      LogUtils.w("Please get the Google Play services SDK to show ads");
      return;
    }
    this.adg.finishMediation();
    ADG.resetAdView(this.adg);
    ADG.prepareRequest(this.adg);
    ADG.startAdRequest(this.adg);
  }
}
