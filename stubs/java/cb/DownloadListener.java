// Stand-in for the download library's status listener (ThinDownloadManager-like, not served). Called on the main
// thread.
package cb;

public interface DownloadListener {
    void onDownloadComplete(DownloadRequest request);

    void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage);

    void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress);
}
