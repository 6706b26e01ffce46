// Stand-in for the Five "OEM" ad SDK (com.elvovia.oemad.OemFiveAdInterface): the type every slot
// has, handed to the listener callbacks (the app calls nothing on it).
package com.elvovia.oemad;

public interface OemFiveAdInterface {
}
