package jp.lanmezo.android.prcm.json;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.Serializable;

/**
 * Base of the app's thumbnails: an image named by a URL (or a path or resource name) with its
 * size, -1 while unknown. Subclasses say where the bitmap comes from and how it is cached.
 */
public abstract class PrcmThumbnail implements Serializable {

    private static final long serialVersionUID = -3447325611934925237L;

    private final String url;
    private int width;
    private int height;

    protected PrcmThumbnail(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Starts loading the bitmap in the background, so a later getCachedBitmap finds it.
     */
    public abstract void cacheRequest(BitmapFactory.Options options);

    public void cacheRequest() {
        cacheRequest(null);
    }

    /**
     * Loads the bitmap, blocking the caller; options may be null.
     */
    public abstract Bitmap getBitmap(BitmapFactory.Options options) throws OutOfMemoryError, PrcmThumbnailReadException;

    public Bitmap getBitmap() throws OutOfMemoryError, PrcmThumbnailReadException {
        return getBitmap(null);
    }

    /**
     * The bitmap if it is already in memory, else null.
     */
    public abstract Bitmap getCachedBitmap() throws OutOfMemoryError;

    public abstract boolean isCached();

    /**
     * Two thumbnails are equal when they are of the same kind and name the same image at the same
     * size.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PrcmThumbnail other = (PrcmThumbnail) o;
        return (url == null ? other.url == null : url.equals(other.url))
                && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Size is left out: it can be learnt after the thumbnail is put in a map.
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + url + " " + width + "x" + height + "]";
    }

    /**
     * The image could not be read (download or file failure); the cause, if any, tells why.
     */
    public static class PrcmThumbnailReadException extends Exception {

        private static final long serialVersionUID = 6183209475619826734L;

        public PrcmThumbnailReadException() {
            super();
        }

        public PrcmThumbnailReadException(IOException cause) {
            super(cause);
        }
    }
}
