// Stand-in for Firebase Instance ID's metadata helper, renamed class app.dispatch.l_2: b(app) is the app's
// default sender id.
package app.dispatch;

import c7.h_2;

public class l_2 {
    private l_2() {
    }

    public static String b(h_2 app) {
        return app.getSenderId();
    }
}
