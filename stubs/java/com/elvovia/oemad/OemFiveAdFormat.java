// Stand-in for the Five "OEM" ad SDK (com.elvovia.oemad.OemFiveAdFormat): the formats the app
// enables.
package com.elvovia.oemad;

public enum OemFiveAdFormat {
    W320_H180
}
