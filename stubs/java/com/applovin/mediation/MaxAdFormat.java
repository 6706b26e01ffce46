// Stand-in for AppLovin MAX ad formats (com.applovin.mediation.MaxAdFormat): an ad service that is
// not rebuilt. Only the format the app names.
package com.applovin.mediation;

public class MaxAdFormat {

    public static final MaxAdFormat MREC = new MaxAdFormat();

    private MaxAdFormat() {
    }
}
