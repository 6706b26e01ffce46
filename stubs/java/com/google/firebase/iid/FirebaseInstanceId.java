// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), with the members the app
// calls: store the token store, app the app, checkRequiredOptions(app) the options check, getStoredToken(sender,
// scope) the stored token, tokenNeedsRefresh(token) whether it must be refreshed, refreshToken() the sync. No FCM
// server exists: refreshToken() issues a fresh random token in this process, stores it and hands it to the app's
// messaging and instance-id services (started with FirebaseMessagingService.ACTION_NEW_TOKEN and
// FirebaseInstanceIdService.ACTION_TOKEN_REFRESH).
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseInstanceId {
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final Map<FirebaseApp, FirebaseInstanceId> instances = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static TokenStore store;

    public final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
        FirebaseInstanceId instance = instances.get(app);
        if (instance == null) {
            store = new TokenStore(app.getApplicationContext());
            instance = new FirebaseInstanceId(app);
            instances.put(app, instance);
        }
        return instance;
    }

    public static void checkRequiredOptions(FirebaseApp app) {
        if (app == null || Metadata.getDefaultSenderId(app) == null) {
            throw new IllegalArgumentException("FirebaseApp must have a sender id to issue push tokens");
        }
    }

    public StoredToken getStoredToken(String senderId, String scope) {
        return store.get(senderId, scope);
    }

    public boolean tokenNeedsRefresh(StoredToken token) {
        return token == null || System.currentTimeMillis() - token.issuedAtMillis > StoredToken.REFRESH_PERIOD_MILLIS;
    }

    public void refreshToken() {
        String token = newToken();
        store.put(Metadata.getDefaultSenderId(app), "*", new StoredToken(token, System.currentTimeMillis()));
        Context context = app.getApplicationContext();
        deliver(context, MESSAGING_EVENT, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
        deliver(context, FirebaseInstanceIdService.ACTION_TOKEN_REFRESH,
                new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH));
    }

    /** The stored token (a new one is issued first when there is none or it is old). */
    public String getToken() {
        StoredToken token = getStoredToken(Metadata.getDefaultSenderId(app), "*");
        if (tokenNeedsRefresh(token)) {
            refreshToken();
            token = getStoredToken(Metadata.getDefaultSenderId(app), "*");
        }
        return token != null ? token.token : null;
    }

    private static String newToken() {
        byte[] id = new byte[8];
        byte[] body = new byte[105];
        random.nextBytes(id);
        random.nextBytes(body);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(body, flags);
    }

    /** Starts each of the app's services that handles the event, with the given intent made explicit. */
    private static void deliver(Context context, String event, Intent intent) {
        Intent query = new Intent(event).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
            context.startService(new Intent(intent).setComponent(
                    new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)));
        }
    }
}
