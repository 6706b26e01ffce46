// Stand-in for Firebase Instance ID's stored token, renamed class app.dispatch.r_2: a is the token, b when it was
// issued; a token older than e milliseconds (7 days) is refreshed.
package app.dispatch;

public class r_2 {
    public static final int e = 7 * 24 * 60 * 60 * 1000;

    public final String a;
    public final long b;

    public r_2(String token, long issuedAtMillis) {
        this.a = token;
        this.b = issuedAtMillis;
    }
}
