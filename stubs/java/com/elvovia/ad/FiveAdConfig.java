// Stand-in for the Five ad SDK (com.elvovia.ad.FiveAdConfig): the settings FiveAd.initialize takes.
package com.elvovia.ad;

import java.util.EnumSet;

public class FiveAdConfig {

    public final String appId;

    public EnumSet<FiveAdFormat> formats = EnumSet.noneOf(FiveAdFormat.class);

    public boolean isTest = false;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
