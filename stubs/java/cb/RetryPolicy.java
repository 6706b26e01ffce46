// Stand-in for the download library's retry policy (ThinDownloadManager-like, not served): the wait in milliseconds
// before a failed download is tried again.
package cb;

public class RetryPolicy {
    final long backoffMillis;

    public RetryPolicy(long backoffMillis) {
        this.backoffMillis = backoffMillis;
    }
}
