// Stand-in for Firebase Instance ID's metadata helper (com.google.firebase.iid.Metadata, a plain descriptive
// name): getDefaultSenderId(app) is the app's default sender id.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

public class Metadata {
    private Metadata() {
    }

    public static String getDefaultSenderId(FirebaseApp app) {
        return app.getSenderId();
    }
}
