// Stand-in for the AdGeneration SDK native ad (com.socdm.d.adgeneration.nativead.ADGNativeAd): an
// ad service that is not rebuilt. The stand-in ADG never delivers one; an instance is an empty ad.
package com.socdm.d.adgeneration.nativead;

public class ADGNativeAd {

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getCtaText() {
        return null;
    }
}
