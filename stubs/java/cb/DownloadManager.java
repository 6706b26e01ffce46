// Stand-in for the download library's manager (ThinDownloadManager-like, not served): downloads each request with
// OkHttp on its own thread into the destination file, retries on failure, and reports on the main thread.
package cb;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void enqueue(final DownloadRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                int code = 0;
                for (int attempt = 0; attempt <= request.retries; attempt++) {
                    if (attempt > 0 && request.policy != null && request.policy.backoffMillis > 0) {
                        try {
                            Thread.sleep(request.policy.backoffMillis);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    try {
                        code = download(request);
                        if (code == 0) {
                            post(request, 0, null);
                            return;
                        }
                        error = "HTTP " + code;
                    } catch (IOException e) {
                        error = String.valueOf(e.getMessage());
                    }
                }
                post(request, code, error);
            }
        }).start();
    }

    /** Returns 0 when the file is written, otherwise the HTTP status. */
    private int download(final DownloadRequest request) throws IOException {
        Request httpRequest = new Request.Builder().url(request.uri.toString()).build();
        try (Response response = CLIENT.newCall(httpRequest).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return response.code() != 0 ? response.code() : -1;
            }
            File file = new File(request.destination.getPath());
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            final long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final long written = done;
                    if (request.listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                request.listener.onProgress(request, total, written, total > 0 ? (int) (written * 100 / total) : -1);
                            }
                        });
                    }
                }
            }
            return 0;
        }
    }

    private void post(final DownloadRequest request, final int code, final String error) {
        if (request.listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    request.listener.onDownloadComplete(request);
                } else {
                    request.listener.onDownloadFailed(request, code, error);
                }
            }
        });
    }
}
