// Stand-in for the Treasure Data SDK's logging switch (com.treasuredata.android.TDLogging): initializeIfNot() is the
// set-up before verbose logging is turned on (here it only turns it on), enabled says whether it is on.
package com.treasuredata.android;

public class TDLogging {
    public static boolean enabled;

    private TDLogging() {
    }

    public static synchronized void initializeIfNot() {
        enabled = true;
    }
}
