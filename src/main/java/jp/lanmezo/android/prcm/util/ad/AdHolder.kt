/*
 * Pairs an ad view with its placement; an attached view counts as in use.
 */
package jp.lanmezo.android.prcm.util.ad

import com.applovin.mediation.ads.MaxAdView

data class AdHolder(val adView: MaxAdView, val place: AdDisplayPlace) {
    fun isInUse(): Boolean = adView.parent != null
}
