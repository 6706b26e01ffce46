// Stand-in for the Keen client's logging holder inside the Treasure Data SDK (io.keen.client.java.KeenLogging):
// LOGGER is the SDK's java.util.logging logger.
package io.keen.client.java;

import java.util.logging.Logger;

public class KeenLogging {
    public static final Logger LOGGER = Logger.getLogger("com.treasuredata.android");

    private KeenLogging() {
    }
}
