// Stand-in for Firebase Remote Config's component under its renamed name q8.h_2: c() gives the same remote
// config as RemoteConfigComponent.getRemoteConfig(), with its short member names.
package q8;

import android.content.Context;

public class h_2 extends RemoteConfigComponent {
    public h_2(Context context) {
        super(context);
    }

    public a_2 c() {
        return remoteConfig();
    }
}
