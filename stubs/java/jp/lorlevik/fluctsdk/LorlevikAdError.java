// Stand-in for the fluct SDK (renamed package jp.lorlevik.fluctsdk; LorlevikAdError): why a native
// ad load or render failed.
package jp.lorlevik.fluctsdk;

public enum LorlevikAdError {
    /** The request succeeded but there is no ad for the unit. */
    NO_ADS
}
