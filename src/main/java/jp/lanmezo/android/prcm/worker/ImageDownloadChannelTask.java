/*
 * Fetches an image by URL into a file, returning the cache file when ImageCache already has one
 * and downloading it otherwise. The URL is the task key, so queued requests for the same URL count
 * as equal in Channel. A download is kept only if the file is non-empty and its bounds decode to a
 * positive width and height; any failure closes the streams, deletes the partial file and
 * rethrows.
 */
package jp.lanmezo.android.prcm.worker;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.util.Log;

public class ImageDownloadChannelTask extends ChannelTask<File> {

	private final String url;

	@Override
	public String getKey() {
		return url;
	}

	public ImageDownloadChannelTask(String url) {
		this.url = url;
	}

	private File downloadFromURL(String fileUrl) throws IOException {
		if(Thread.currentThread().getName().equals("main")){
			Log.d("ImageDownloadChannelTask.downloadFromURL run in main thread!!");
		}
		File cacheFile = ImageCache.net.getCacheFile(fileUrl);
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			fos = new FileOutputStream(cacheFile);
			conn = (HttpURLConnection) new URL(fileUrl).openConnection();

			conn.setUseCaches(true);
			conn.setRequestMethod("GET");
			// Read timeout 500 s, connect timeout 50 s.
			conn.setReadTimeout(500000);
			conn.setConnectTimeout(50000);
			conn.connect();
			in = conn.getInputStream();

			byte[] buffer = new byte[8192];
			int bufferSize = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((bufferSize = in.read(buffer)) > 0) {
				fos.write(buffer, 0, bufferSize);
			}
			// Closed before the size and decode checks so the whole file is on disk; setting it to
			// null keeps the failure path from closing it twice.
			fos.close();
			fos = null;
			if (cacheFile.length() == 0) {
				throw new IOException("Downloaded file was empty.");
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(cacheFile.getPath(), options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				throw new IOException("Failed to decode image.");
			}
		}
		catch (Throwable e) {
			// 失敗時は後始末して不完全なキャッシュファイルを削除
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (in != null) {
					in.close();
				}
				if (fos != null) {
					fos.close();
				}
				cacheFile.delete();
			}
			catch (Exception e2) {
				Log.printStackTrace(e2);
			}
			throw e;
		}
		try {
			conn.disconnect();
			in.close();
		}
		catch (Exception e) {
			Log.printStackTrace(e);
		}
		return cacheFile;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public File doTask() throws IOException {
		File cachedFile = ImageCache.net.getFileCache(getUrl());
		if (cachedFile == null) {
			return downloadFromURL(url);
		}
		else {
			return cachedFile;
		}
	}

	@Override
	public void onError(Exception e) {
		Log.i(e.toString());
	}
}
