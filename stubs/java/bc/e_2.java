// Stand-in for the Treasure Data SDK's logger holder, renamed class bc.e_2: a is the SDK's java.util.logging logger.
package bc;

import java.util.logging.Logger;

public class e_2 {
    public static final Logger a = Logger.getLogger("com.treasuredata.android");

    private e_2() {
    }
}
