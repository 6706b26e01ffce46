/*
 * Downloads an image URL passed in an intent and registers the saved file as image content. Each
 * request is handed to a new thread. That thread first probes the URL with a one-byte range
 * request and checks storage, then fetches the body and saves it through FileUtils. It registers
 * the file with the response content type, or with a type guessed from the URL when that header is
 * absent. Failures are logged and reported, not rethrown.
 */
package jp.lanmezo.android.prcm.service;

import android.app.IntentService;
import android.content.Intent;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FileUtils;
import jp.lanmezo.android.prcm.util.Log;

public final class ImageDownloadService extends IntentService {
	private final static String TAG = "ImageDownloadService";
	
	public static final String IMAGE_URL = "image_url";
	public static final String IMAGE_TITLE = "image_title";
	
    public ImageDownloadService() {
        super("ImageDownloadService");
    }

    public ImageDownloadService(String name) {
        super(name);
    }

    @Override
    public void onHandleIntent(Intent intent) {
    	getImageSdk(intent);
    }

	private void getImageSdk(Intent intent) {
		if (intent == null) return;
		// Only intents whose action equals this class's name are handled; any other intent is
		// ignored without a message.
		if (!ImageDownloadService.class.getName().equals(intent.getAction())) return;

		final String imageUrl = intent.getStringExtra(IMAGE_URL);
		final String imageTitle = intent.getStringExtra(IMAGE_TITLE);
		android.util.Log.v(TAG, "imageUrl[" + imageUrl + "]  imageTitle[" + imageTitle + "]");
		
		// The download runs on its own thread, so onHandleIntent returns at once instead of
		// waiting for the download to finish.
		Thread thread = new Thread(null, new Runnable() {
			@Override
			public void run() {
				try {
					if (!checkDownloadSituation(imageUrl)) {
						// Throwing here sends a bad URL or unusable storage into the shared
						// logging path below.
						throw new Exception();
					}
					// 画像データの取得
					OkHttpClient client = new OkHttpClient();
					Request.Builder requestBuilder = new Request.Builder();
					requestBuilder.url(imageUrl);
					Request request = requestBuilder.build();
					Response response = client.newCall(request).execute();
					InputStream is = response.body().byteStream();
					// 画像データの保存
					File file = FileUtils.saveImage(FileUtils.getFileName(imageUrl), is);
					// Mime取得
					String mimeType = response.header("content-type");
					if (mimeType == null) {
						mimeType = FileUtils.getMimeType(imageUrl);
					}
					FileUtils.registImageContent(getApplicationContext(), imageTitle, file.getPath(), mimeType, file.lastModified());
				}catch (Exception e) {
					Log.printStackTrace(e);
					CrashlyticsUtils.recordException(e);
				} catch (OutOfMemoryError e) {
					Log.printStackTrace(e);
					CrashlyticsUtils.recordException(e);
				}
			}
		}, TAG);
		thread.start();
	}
	
	private boolean checkDownloadSituation(String imageUrl) {
		boolean sdCard = FileUtils.checkUseSdCard();
		if (!checkUrl(imageUrl) || !sdCard) {
			return false;
		}
		return true;
	}
	
	/**
	 * URLが正しいかどうかチェック
	 */
	public static boolean checkUrl(String urlAsString) {
		try {
			OkHttpClient client = new OkHttpClient();
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(urlAsString);
			requestBuilder.addHeader("Range", "bytes=0-0");	// 1byteだけ読み取る
			Request request = requestBuilder.build();
			Response response = client.newCall(request).execute();
			int statusCode = response.code();
			response.close();
			// A 200 is accepted along with 206 because a server may ignore the Range header and
			// send the full body. Any other status ends up as false through the catch.
			if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_PARTIAL) {
				throw new Exception();
			}
			return true;
		}catch (Exception e) {
			Log.printStackTrace(e);
			return false;
		}
	}

	/**
	 * 通知の種類
	 */
	public enum NotificationType {
		SUCCESS,
		ERROR,
	}
}
