// Stand-in for the download library's request (ThinDownloadManager-like, not served): what to fetch, where to write
// it, how often to retry and whom to tell.
package cb;

import android.net.Uri;

public class DownloadRequest {
    public final Uri uri;
    public Uri destination;
    public int retries;
    public RetryPolicy policy;
    public DownloadListener listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "DownloadRequest{uri=" + uri + ", destination=" + destination + '}';
    }
}
