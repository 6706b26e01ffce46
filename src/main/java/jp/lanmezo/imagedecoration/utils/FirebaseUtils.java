package jp.lanmezo.imagedecoration.utils;

import android.util.Log;

import com.google.firebase.FirebaseApp;

import jp.lanmezo.imagedecoration.R;

import q8.a_2;
import q8.h_2;

public class FirebaseUtils {

    private static final String TAG = "FirebaseUtils";

    private a_2 firebaseRemoteConfig;
    /**
     * Created eagerly when the class loads, so the setup runs once per process before any getter
     * can be used.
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
        // Reads the "ngword" key and depends on instance having been set up.
        return instance.firebaseRemoteConfig.c(RC_NGWORD);
    }

    private void setUpFirebaseRemoteConfig() {
        this.firebaseRemoteConfig = ((h_2) FirebaseApp.getInstance().get(h_2.class))
                .c();

        this.firebaseRemoteConfig.i.zzb(false);
        this.firebaseRemoteConfig.d(R.xml.remote_config_defaults);
        int cacheExpiration = 3600;
        // When the settings flag a is set, the cache expiration drops from 3600 to 0.
        if (firebaseRemoteConfig.i.getInfo().getConfigSettings().a) {
            cacheExpiration = 0;
        }

        firebaseRemoteConfig.b(cacheExpiration).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Called only after a successful completion. Failures are just logged.
                instance.firebaseRemoteConfig.a();
            }
        })
                .addOnFailureListener(e -> Log.e(TAG, "fetch remote config failed." + e.getMessage()));
    }
}
