// Stand-in for the Five ad SDK (com.elvovia.ad.FiveAdFormat): the formats the app enables.
package com.elvovia.ad;

public enum FiveAdFormat {
    IN_FEED,
    W320_H180,
    CUSTOM_LAYOUT
}
