// Stand-in for the AdGeneration SDK constants (com.socdm.adgeneration.ADGConsts).
package com.socdm.adgeneration;

public class ADGConsts {

    private ADGConsts() {
    }

    public enum ADGErrorCode {
        /** The network is not reachable. */
        NEED_CONNECTION,
        /** The retry limit was reached. */
        EXCEED_LIMIT,
        /** The request succeeded but there is no ad for the location. */
        NO_AD
    }
}
