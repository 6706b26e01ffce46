// Stand-in for AppLovin MAX (com.applovin.mediation.MaxAd): an ad service that is not rebuilt.
// No ad is ever loaded here, so nothing implements it.
package com.applovin.mediation;

public interface MaxAd {
}
