// Stand-in for the Five "OEM" ad SDK (com.elvovia.oemad.OemFiveAdInterface): what every slot offers.
package com.elvovia.oemad;

public interface OemFiveAdInterface {

    void setListener(OemFiveAdListener listener);

    OemFiveAdState getState();

    void loadAd();
}
