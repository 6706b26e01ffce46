// Stand-in for Firebase Instance ID's token store, renamed class ad.template.e_2 (FirebaseInstanceId.j): keeps
// the issued push tokens in the app's SharedPreferences, keyed by sender id and scope.
package ad.template;

import android.content.Context;
import android.content.SharedPreferences;

import app.dispatch.r_2;

public class e_2 {
    private final SharedPreferences preferences;

    public e_2(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    public synchronized r_2 get(String senderId, String scope) {
        String key = senderId + "|" + scope;
        String token = preferences.getString(key + "|token", null);
        if (token == null) {
            return null;
        }
        return new r_2(token, preferences.getLong(key + "|time", 0L));
    }

    public synchronized void put(String senderId, String scope, r_2 entry) {
        String key = senderId + "|" + scope;
        preferences.edit().putString(key + "|token", entry.a).putLong(key + "|time", entry.b).apply();
    }
}
