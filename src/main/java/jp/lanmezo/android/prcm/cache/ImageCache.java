/*
 * Caches bitmaps in memory through TimeGuardedCache and as PNG files in one shared directory, with
 * each file named from its URL's hash code. createInstances must run first: it sets the directory
 * and builds the two static instances, net and widget, with limits of a quarter and a tenth of the
 * heap figure. getImage looks in memory, then on disk, and puts decoded files back into memory;
 * saveBitmap writes in both places. Every instance joins a static set so memoryCacheClear can
 * evict them all, and all instances share the one file directory.
 */
package jp.lanmezo.android.prcm.cache;


import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.exception.OutOfMemoryException;
import jp.lanmezo.android.prcm.util.Log;

public final class ImageCache extends TimeGuardedCache<Bitmap> {


	public static final int MEMORY_CACHE_GUARD_TIME = 3000;

	static public ImageCache net;
	static public ImageCache widget;
	static final private Set<ImageCache> all = new HashSet<ImageCache>(2);
	private static File cacheDirectory;


	public static void createInstances(Context context) {
		cacheDirectory = new File(PrcmApplication.getCacheDirectory(context).getPath() + "/images");
		net = new ImageCache(PrcmApplication.getHeapMemory(context) / 4);
		widget = new ImageCache(PrcmApplication.getHeapMemory(context) / 10);
	}

	public static void setCacheDirectory(File cacheDirectory) {
		ImageCache.cacheDirectory = cacheDirectory;
	}

	private ImageCache(int maxLiveBytes) {
		super(maxLiveBytes);
		all.add(this);
		
		Log.d(String.format("ImageCache create: %,d", maxLiveBytes));
	}

	/**
	 * Creates the directory if it is missing and returns the path for the URL whether or not the
	 * file exists yet.
	 */
	public File getCacheFile(String url) {

		String filename = getCacheFileName(url);
		if (cacheDirectory.exists() == false) {
			Log.d("cacheDirectory not found! create");
			cacheDirectory.mkdirs();
		}
		return new File(cacheDirectory, filename);
	}

	private String getCacheFileName(String url) {
		String name = String.valueOf(url.hashCode());
		if ( url.contains(".") && url.substring(url.lastIndexOf(".")).indexOf('/') < 0 ) {
			name = new StringBuilder(name).append(url.substring(url.lastIndexOf("."))).toString();
		}
		return name;
	}

	public static void memoryCacheClear() {
		for (ImageCache cache : all) {
			cache.evictAll();
		}
	}

	public static void onOutOfMemoryErrorHandler() {
		Log.d("ImageCache.net,size: ",Integer.toString(net.size()));
		memoryCacheClear();
	}

	/**
	 * ファイルキャッシュの有無を返す
	 */
	public boolean hasFileCache(String url) {
		return getFileCache(url) != null;
	}

	/**
	 * Returns null when no directory is set or the file cannot be read, so hasFileCache is false
	 * in both cases.
	 */
	public File getFileCache(String url) {
		if ( cacheDirectory == null ) return null;
		String filename = getCacheFileName(url);
		File file = new File(cacheDirectory, filename);

		if ( file.canRead() == false ) return null;
		return file;
	}

	/**
	 * Cacheをする
	 * 
	 * @param key
	 * @param value
	 */
	@Override
	public void put(String key, Bitmap value) {
		// Wraps the bitmap with MEMORY_CACHE_GUARD_TIME and passes its hashCode to
		// TimeGuardedCache's three-argument put.
		put(key, value.hashCode(), new TimeGuardedBitmap(MEMORY_CACHE_GUARD_TIME, value));
	}
	
	public boolean hasMemoryCache(String id) {
		// A recycled bitmap still held in memory counts as absent.
		if (get(id) == null) {
			return false;
		}
		return !get(id).isRecycled();
	}

	public Bitmap getMemoryCachedImage(String id) {
		return get(id);

	}

	public final Bitmap getImage(String url) throws OutOfMemoryException {
		return getImage(url, null, null);
	}

	synchronized public Bitmap getImage(String url, File file, BitmapFactory.Options option) throws OutOfMemoryException {
		Bitmap cacheImage = getMemoryCachedImage(url);
		if (cacheImage != null && cacheImage.isRecycled() == false) {
			return cacheImage;
		}

		// A file passed by the caller takes precedence; otherwise the cache file is used only if
		// it is readable.
		if ( (file == null) && hasFileCache(url) ) {
			String fileCachePath = getCacheFileName(url);
			file = new File(cacheDirectory, fileCachePath);
		}

		try {
			if ( file != null && file.canRead() ) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), option);
				if ( bitmap == null ) {
					Log.df("ImageCahce decode bitmap failed: %s, %s", file.getPath(), option == null ? "null" : option.toString());

					// ファイルキャッシュ残しても仕方ないから消しておく
					file.delete();

					return null;
				}

				// ファイルから読んだ画像をメモリキャッシュにも載せる
				put(url, bitmap);
				return bitmap;
			}

		} catch (OutOfMemoryError e) {
			// Empties the memory cache, logs, runs the application handler and requests garbage
			// collection before rethrowing as OutOfMemoryException; other exceptions are only
			// logged and give null.
			this.evictAll();
			Log.printStackTrace(e);
			PrcmApplication.onOutOfMemoryErrorHandler();
			System.gc();
			throw new OutOfMemoryException(e);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return null;
	}

	public void saveBitmap(String url, Bitmap bitmap) {
		// In LOW performance mode the bitmap goes to disk only.
		if (PrcmApplication.PERFORMANCE_MODE != PrcmApplication.PerformanceModeTypes.LOW) {
			put(url, bitmap);
		}

		if (cacheDirectory == null) {
			return;
		}

		String filename = getCacheFileName(url);
		File file = new File(cacheDirectory, filename);
		FileOutputStream fout = null;

		try {
			fout = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 90 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
		} catch (Exception e) {
			Log.printStackTrace(e);
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError here empties the memory cache and is not rethrown.
			this.evictAll();
			Log.printStackTrace(e);
		} finally {
			try {
				if (fout != null)
					fout.close();
			} catch (IOException e) {
				Log.printStackTrace(e);
				android.util.Log.w("save", "finally");
			}
		}
	}

	/**
	 * Deletes only plain files directly in the directory; subdirectories and their contents stay.
	 */
	public static void deleteAll() {
		
		if ( cacheDirectory == null ) return;
		if ( !cacheDirectory.isDirectory() ) return;
		
		File[] files = cacheDirectory.listFiles();
		if ( files == null ) return;
		
		for (File file : files) {
			if (file.isFile()) {
				if (file.delete() == false) {
					android.util.Log.v("file", "file delete false");
				}
			}
		}

	}

	public static long dirSize(){
		if ( cacheDirectory == null ) return 0;
		if ( cacheDirectory == null ) return 0;
		long dirSize=0;

		// Sums only the lengths of entries directly in the directory, without descending into
		// subdirectories.
		if( cacheDirectory.isDirectory() ) {
			File[] files = cacheDirectory.listFiles();
			for(File f:files) {
				dirSize += f.length();
			}
		} else {
			dirSize=cacheDirectory.length();
		}
		return dirSize;
	}

	public static class TimeGuardedBitmap extends TimeGuardedObject<Bitmap> {
		public TimeGuardedBitmap(int guardTime, Bitmap object) {
			super(guardTime, object);
		}

		@Override
		public int size() {
			if (object == null)
				return 0;

			int bytesInRow = object.getRowBytes();

			return bytesInRow * object.getHeight();
		}

		@Override
		public boolean canRecycle() {
			// Recyclable only when the superclass allows it and the bitmap has already been
			// recycled.
			if (super.canRecycle()) {
				if (object != null && object.isRecycled()) {
					return true;
				}
			} else {
				return false;
			}
			return false;
		}

		@Override
		public void recycle() {
			if (object != null) {
				// The check runs under the bitmap's monitor, so concurrent calls here recycle it
				// once.
				synchronized (object) {
					if ( !object.isRecycled() ) {
						object.recycle();
					}					
				}
			}
			
			super.recycle();
		}
	}
}
