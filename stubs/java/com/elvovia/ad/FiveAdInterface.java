// Stand-in for the Five ad SDK (com.elvovia.ad.FiveAdInterface): what every Five ad slot offers.
package com.elvovia.ad;

public interface FiveAdInterface {

    void setListener(FiveAdListener listener);

    FiveAdState getState();

    void loadAd();

    void loadAdAsync();
}
