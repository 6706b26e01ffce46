// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), with the renamed members the
// app calls: j the token store, b the app, c(app) the options check, g(sender, scope) the stored token,
// f(token) whether it must be refreshed, k() the sync. No FCM server exists: k() issues a fresh random token
// in this process, stores it and hands it to the app's messaging and instance-id services (started with
// FirebaseMessagingService.ACTION_NEW_TOKEN and FirebaseInstanceIdService.ACTION_TOKEN_REFRESH).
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

import ad.template.e_2;
import app.dispatch.l_2;
import app.dispatch.r_2;

public class FirebaseInstanceId {
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final Map<FirebaseApp, FirebaseInstanceId> instances = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static e_2 j;

    public final FirebaseApp b;

    private FirebaseInstanceId(FirebaseApp app) {
        this.b = app;
    }

    public static FirebaseInstanceId getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
        FirebaseInstanceId instance = instances.get(app);
        if (instance == null) {
            j = new e_2(app.getApplicationContext());
            instance = new FirebaseInstanceId(app);
            instances.put(app, instance);
        }
        return instance;
    }

    public static void c(FirebaseApp app) {
        if (app == null || l_2.b(app) == null) {
            throw new IllegalArgumentException("FirebaseApp must have a sender id to issue push tokens");
        }
    }

    public r_2 g(String senderId, String scope) {
        return j.get(senderId, scope);
    }

    public boolean f(r_2 token) {
        return token == null || System.currentTimeMillis() - token.b > r_2.e;
    }

    public void k() {
        String token = newToken();
        j.put(l_2.b(b), "*", new r_2(token, System.currentTimeMillis()));
        Context context = b.getApplicationContext();
        deliver(context, MESSAGING_EVENT, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
        deliver(context, FirebaseInstanceIdService.ACTION_TOKEN_REFRESH,
                new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH));
    }

    /** The stored token (a new one is issued first when there is none or it is old). */
    public String getToken() {
        r_2 token = g(l_2.b(b), "*");
        if (f(token)) {
            k();
            token = g(l_2.b(b), "*");
        }
        return token != null ? token.a : null;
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
