/*
 * Maps each ad placement to its MAX ad unit ID and ad format, both resolved lazily on first read.
 */
package jp.lanmezo.android.prcm.util.ad

import com.applovin.mediation.MaxAdFormat

enum class AdDisplayPlace {
    GRID;

    val unitID: String by lazy {
        when (this) {
            GRID -> "YOUR_AD_UNIT_ID"
        }
    }

    val format: MaxAdFormat by lazy {
        when (this) {
            GRID -> MaxAdFormat.MREC
        }
    }
}
