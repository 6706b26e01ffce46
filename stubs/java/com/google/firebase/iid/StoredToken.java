// Stand-in for Firebase Instance ID's stored token (com.google.firebase.iid.StoredToken, a plain descriptive name):
// the token and when it was issued; a token older than REFRESH_PERIOD_MILLIS (7 days) is refreshed.
package com.google.firebase.iid;

public class StoredToken {
    public static final int REFRESH_PERIOD_MILLIS = 7 * 24 * 60 * 60 * 1000;

    public final String token;
    public final long issuedAtMillis;

    public StoredToken(String token, long issuedAtMillis) {
        this.token = token;
        this.issuedAtMillis = issuedAtMillis;
    }
}
