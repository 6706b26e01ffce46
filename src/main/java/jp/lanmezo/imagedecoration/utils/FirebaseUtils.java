/*
 * Holds one eagerly created Remote Config client and serves the "ngword" string from it. Building
 * the instance sets local defaults from an XML resource and starts an asynchronous fetch. Fetched
 * values are activated only on success, so until then getRemoteConfigNgword returns the default or
 * the last activated value.
 */
package jp.lanmezo.imagedecoration.utils;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

import jp.lanmezo.imagedecoration.R;

public class FirebaseUtils {

    private static final String TAG = "FirebaseUtils";

    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Created during class initialisation, so FirebaseApp must be initialised before this class is
     * first used.
     */
    private static FirebaseUtils instance = new FirebaseUtils();

    private static final String RC_NGWORD = "ngword";

    private FirebaseUtils() {
        setUpFirebaseRemoteConfig();
    }

    public static FirebaseUtils getInstance() {
        return instance;
    }

    // よくなかったりする文字列
    public static String getRemoteConfigNgword() {
        return instance.firebaseRemoteConfig.getString(RC_NGWORD);
    }

    private void setUpFirebaseRemoteConfig() {
        this.firebaseRemoteConfig = FirebaseApp.getInstance().get(RemoteConfigComponent.class)
                .getDefault();

        this.firebaseRemoteConfig.metadataClient.setDevelopmentMode(false);
        this.firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Seconds a fetched config stays cached before the server is asked again.
        int cacheExpiration = 3600;
        // When the settings flag developmentMode is set, the cache expiration drops from 3600 to 0.
        if (firebaseRemoteConfig.metadataClient.getInfo().getConfigSettings().developmentMode) {
            cacheExpiration = 0;
        }

        firebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Activation makes the fetched values visible to getString; a failed fetch is only
                // logged.
                instance.firebaseRemoteConfig.activate();
            }
        })
                .addOnFailureListener(e -> Log.e(TAG, "fetch remote config failed." + e.getMessage()));
    }
}
