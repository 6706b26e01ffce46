// Stand-in for the Five ad SDK (com.elvovia.ad.FiveAdInterface): the type every Five ad slot has,
// handed to the listener callbacks (the app calls nothing on it).
package com.elvovia.ad;

public interface FiveAdInterface {
}
