/*
 * Claims media-store Uris on Android 10 (API 29) and later, and builds load data whose
 * MediaStoreFetcher receives a file loader, a Uri loader, the requested size, the options and the
 * data class.
 */
package app.fetch;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import load.Options;

import media.MediaStoreUtil;

import model.LoadData;
import model.ModelLoader;

import signature.ObjectKey;

public final class MediaStoreUriLoader implements ModelLoader {

    public final ModelLoader fileLoader;
    public final Context context;
    public final ModelLoader uriLoader;
    public final Class dataClass;

    public MediaStoreUriLoader(
            Context context,
            ModelLoader fileLoader,
            ModelLoader uriLoader, Class objectClass) {
        // Only the application context is kept.
        this.context = context.getApplicationContext();
        this.fileLoader = fileLoader;
        this.uriLoader = uriLoader;
        this.dataClass = objectClass;
    }

    /**
     * On releases before Q this is false for every Uri.
     */
    @Override
    public final boolean canHandle(Object model) {
        Uri uri = (Uri) model;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && MediaStoreUtil.isMediaStoreUri(uri);
    }

    /**
     * The key is built from the Uri alone; width, height and options reach only the fetcher.
     */
    @Override
    public final LoadData buildLoadData(Object model, int width, int height, Options options) {
        Uri uri = (Uri) model;
        return new LoadData(
                new ObjectKey(uri),
                new MediaStoreFetcher(context, fileLoader, uriLoader, uri, width, height, options, dataClass));
    }
}
