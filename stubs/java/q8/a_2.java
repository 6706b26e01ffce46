// Stand-in for Firebase Remote Config, renamed class q8.a_2 (FirebaseRemoteConfig under its short member
// names): c = getString, d = setDefaults, b = fetch, a = activate, i = the metadata client.
package q8;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class a_2 extends DialogButtonListener {
    public final MetadataClient i = metadataClient;

    a_2(Context context) {
        super(context);
    }

    public String c(String key) {
        return getString(key);
    }

    public void d(int resourceId) {
        setDefaults(resourceId);
    }

    public Task<Void> b(long cacheExpirationSeconds) {
        return fetch(cacheExpirationSeconds);
    }

    public boolean a() {
        return activate();
    }
}
