// Stand-in for Firebase Instance ID's metadata helper, renamed class app.dispatch.l_2: b(app) is the app's
// default sender id.
package app.dispatch;

import com.google.firebase.FirebaseApp;

public class l_2 {
    private l_2() {
    }

    public static String b(FirebaseApp app) {
        return app.getSenderId();
    }
}
