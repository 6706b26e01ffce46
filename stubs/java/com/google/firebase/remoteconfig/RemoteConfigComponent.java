// Stand-in for Firebase Remote Config's component (com.google.firebase.remoteconfig.RemoteConfigComponent): owns
// the one remote config of the app; registered by AppComponent.initialize.
package com.google.firebase.remoteconfig;

import android.content.Context;

public class RemoteConfigComponent {
    private final FirebaseRemoteConfig remoteConfig;

    public RemoteConfigComponent(Context context) {
        remoteConfig = new FirebaseRemoteConfig(context.getApplicationContext());
    }

    public FirebaseRemoteConfig getDefault() {
        return remoteConfig;
    }
}
