// Stand-in for Firebase Instance ID's token store (com.google.firebase.iid.TokenStore, a plain descriptive name;
// FirebaseInstanceId.store): keeps the issued push tokens in the app's SharedPreferences, keyed by sender id and scope.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {
    private final SharedPreferences preferences;

    public TokenStore(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    public synchronized StoredToken get(String senderId, String scope) {
        String key = senderId + "|" + scope;
        String token = preferences.getString(key + "|token", null);
        if (token == null) {
            return null;
        }
        return new StoredToken(token, preferences.getLong(key + "|time", 0L));
    }

    public synchronized void put(String senderId, String scope, StoredToken entry) {
        String key = senderId + "|" + scope;
        preferences.edit().putString(key + "|token", entry.token).putLong(key + "|time", entry.issuedAtMillis).apply();
    }
}
