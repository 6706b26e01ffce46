/*
 * Keeps a pool of ad views, shared through the single companion instance. preLoad must run before
 * findUsableAd can return anything. It destroys the detached views, empties the pool, and then
 * fills it with five GRID views that are already loading. findUsableAd then hands out a random
 * detached view for a placement, and loadAd reloads a view from the pool.
 */
package jp.lanmezo.android.prcm.util.ad

import android.widget.FrameLayout
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import jp.lanmezo.android.prcm.PrcmApplication

class AppLovinMAXAdHolder {
    companion object {
        @JvmField
        val shared = AppLovinMAXAdHolder()
    }

    private var adHolderList : MutableList<AdHolder> = mutableListOf()

    fun findUsableAd(place: AdDisplayPlace) : MaxAdView? {
        // A view with a parent is showing on some screen, so it is skipped and never handed out
        // twice; null means every pooled view for this place is attached.
        val usableAdHolderList = adHolderList.filter { it.place === place && !it.isInUse() }
        if (usableAdHolderList.isEmpty()) {
            return null
        }
        return usableAdHolderList.random().adView
    }

    fun loadAd(adView : MaxAdView) {
        adHolderList.forEach {
             // Only a view held in the pool reloads; a view passed in from elsewhere is ignored.
             if (it.adView === adView) {
                 it.adView.loadAd()
             }
        }
    }

    fun preLoad() {
        // Clearing first keeps repeated calls from growing the pool past five views. A view still
        // attached is showing on a screen, so it is not destroyed here.
        adHolderList.filter { !it.isInUse() }.forEach { it.adView.destroy() }
        adHolderList.clear()

        val adPlaces : List<AdDisplayPlace> = listOf(
            AdDisplayPlace.GRID,
            AdDisplayPlace.GRID,
            AdDisplayPlace.GRID,
            AdDisplayPlace.GRID,
            AdDisplayPlace.GRID,
        )

        adPlaces.forEach {
            val adView = MaxAdView(it.unitID, it.format, PrcmApplication.getInstance().getApplicationContext())
            // 300 by 250 dp is the MREC size; dpToPx converts it to pixels for the screen density.
            val width = AppLovinSdkUtils.dpToPx(PrcmApplication.getInstance().getApplicationContext(), 300);
            val height = AppLovinSdkUtils.dpToPx(PrcmApplication.getInstance().getApplicationContext(), 250);

            adView.setLayoutParams(FrameLayout.LayoutParams(width, height))
            adView.loadAd()
            adHolderList.add(AdHolder(adView, it))
        }
    }
}
