// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization.InitializationStatus):
// what MobileAds.initialize reports; nothing in the app reads it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
