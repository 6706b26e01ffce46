/*
 * Fetches a remote list of sticker or font packages and downloads single packages, reporting back
 * through listener callbacks. getPackages runs a blocking OkHttp request on a new thread, parses
 * the JSON into PackageListResponse, lets DecocationUtils check download status, then posts
 * onSuccess or onFail to the activity's UI thread. downloadPackage queues a DownloadRequest behind
 * a wrapping listener that passes progress and failure straight through. For sticker packs, that
 * listener holds back completion until unzipAndHandleStickerItem has unzipped the archive and
 * built sticker items on another thread.
 */
package jp.lanmezo.imagedecoration.api;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import cb.DownloadListener;
import cb.DownloadManager;
import cb.DownloadRequest;
import cb.RetryPolicy;

import java.io.IOException;
import java.util.Map;

import jp.lanmezo.imagedecoration.model.SortType;
import jp.lanmezo.imagedecoration.model.sticker.PackType;
import jp.lanmezo.imagedecoration.model.sticker.SimplePackage;
import jp.lanmezo.imagedecoration.utils.DecocationUtils;

public class DecoApi {
    private static final String TAG = "DecoApi";

    /**
     * Returns at once, because the request runs on its own thread and results reach the listener
     * on the activity's UI thread. The url must not already carry a query string, since one is
     * appended starting with '?'.
     */
    public static void getPackages(final @NonNull Activity activity, final @NonNull String url,
                                   final @Nullable Map<String, String> headers,
                                   final @NonNull SortType sortType,
                                   final @NonNull ApiListener apiListener) {
        Thread requestHttpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response httpResponse;
                // A new client is built for every call, so connection pools and settings are not
                // shared between calls.
                OkHttpClient client = new OkHttpClient();
                Request.Builder requestBuilder = new Request.Builder();
                Log.d(TAG, "Start Request url: " + url);

                // Set headers
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        final String key = entry.getKey();
                        final String value = entry.getValue();
                        requestBuilder.addHeader(key, value);
                    }
                }

                // Set SortType
                if (sortType == SortType.ASC || sortType == SortType.DES) {
                    requestBuilder.url(url + "?sort=" + sortType.getValue() + "&type=a");
                }
                else {
                    requestBuilder.url(url + "?type=a");
                }

                String errorMessage;
                try {
                    // execute() blocks until the response arrives, which is why the whole request
                    // runs off the UI thread.
                    httpResponse = client.newCall(requestBuilder.build()).execute();
                    if (httpResponse.isSuccessful()) {
                        // string() reads the whole body and closes it, so this branch needs no
                        // explicit close.
                        String responseString = httpResponse.body().string();
                        Log.e(TAG, responseString);
                        PackageListResponse packageListResponse = new Gson().fromJson(responseString, PackageListResponse.class);
                        // A body with neither stamps nor fonts yields a null list. It goes through
                        // the JsonParseException branch below, so onFail receives that exception's
                        // toString().
                        if (packageListResponse == null || packageListResponse.getPackageList() == null) {
                            throw new JsonParseException("Empty package list response");
                        }

                        // Called on the worker thread before onSuccess is posted, so whatever it
                        // does to the list finishes first. isStamp tells it which kind of package
                        // the list holds.
                        DecocationUtils.checkDownloadStatusPack(activity, packageListResponse.getPackageList(), packageListResponse.isStamp());

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                apiListener.onSuccess(packageListResponse.getPackageList());
                            }
                        });
                        return;
                    }
                    else {
                        Log.e(TAG, "errorCode: " + httpResponse.code());
                        httpResponse.close();
                        // A non-2xx status and an IOException both end in this same generic
                        // message. The status code only reaches the log.
                        errorMessage = "Unknown Exception!";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMessage = "Unknown Exception!";
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    errorMessage = e.toString();
                }

                // errorMessage is assigned in several branches and so is not effectively final.
                // This copy lets the anonymous Runnable capture it.
                final String finalErrorMessage = errorMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apiListener.onFail(finalErrorMessage);
                    }
                });
            }
        });
        requestHttpThread.start();
    }

    /**
     * Queues the download and returns immediately. When listener is null, events are dropped, but
     * sticker packs are still unzipped and turned into items.
     */
    public static void downloadPackage(final @NonNull Activity activity, final @NonNull SimplePackage simplePackage
            , final @NonNull String url, final @Nullable Map<String, String> headers
            , final @NonNull Uri destination, final @Nullable DownloadListener listener) {
        Uri uri = Uri.parse(url);
        DownloadRequest downloadRequest = new DownloadRequest(uri);
        downloadRequest.policy = new RetryPolicy(0);
        downloadRequest.destination = destination;
        downloadRequest.retries = 3;

        // Sits between the download manager and the caller's listener, so sticker packs can be
        // post-processed before completion is reported.
        downloadRequest.listener = new DownloadListener() {

            @Override
            public void onDownloadComplete(DownloadRequest request) {
                // Sticker packs hand completion to the unzip thread and return. The caller's
                // onDownloadComplete then fires only after unzipping and item generation, while
                // other pack types complete straight away.
                if (simplePackage.type == PackType.STICKER) {
                    unzipAndHandleStickerItem(request, activity, simplePackage, listener);
                    return;
                }
                if (listener != null) {
                    listener.onDownloadComplete(request);
                }
            }

            @Override
            public void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onDownloadFailed(request, errorCode, errorMessage);
                }
            }

            @Override
            public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
                if (listener != null) {
                    listener.onProgress(request, totalBytes, downloadedBytes, progress);
                }
            }
        };
        new DownloadManager().enqueue(downloadRequest);
    }

    /**
     * Unzips and generates items on a new thread, then posts onDownloadComplete to the UI thread.
     * The type check repeats the caller's, so a non-sticker pack passed here only has its
     * completion posted.
     */
    private static void unzipAndHandleStickerItem(final DownloadRequest request
            , final @NonNull Activity activity, final @NonNull SimplePackage simplePackage
            , final @Nullable DownloadListener listener) {
        Thread unzipFileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (simplePackage.type == PackType.STICKER) {
                    DecocationUtils.unzipPack(activity, simplePackage);
                    DecocationUtils.generateStickerItem(activity, simplePackage);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloadComplete(request);
                        }
                    }
                });
            }
        });
        unzipFileThread.start();
    }
}
