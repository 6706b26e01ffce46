// Stand-in for Firebase Remote Config's component (renamed q8.RemoteConfigComponent): owns the one remote config
// of the app; registered by AppComponent.initialize.
package q8;

import android.content.Context;

public class RemoteConfigComponent {
    private final a_2 remoteConfig;

    public RemoteConfigComponent(Context context) {
        remoteConfig = new a_2(context.getApplicationContext());
    }

    public DialogButtonListener getRemoteConfig() {
        return remoteConfig;
    }

    a_2 remoteConfig() {
        return remoteConfig;
    }
}
