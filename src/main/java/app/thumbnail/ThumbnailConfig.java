/*
 * Bundles a list of items, a thumbnail source, a bitmap decoder and a content resolver into one
 * holder whose public final fields are set once by the constructor; the list reference is stored
 * as passed.
 */
package app.thumbnail;

import android.content.ContentResolver;

import java.util.List;

import m.BitmapDecoder;

import m1.ImageSizeOption;

public final class ThumbnailConfig {

    static {
        new ImageSizeOption(1);
    }

    public final ThumbnailSource source;
    public final BitmapDecoder decoder;
    public final ContentResolver resolver;
    public final List items;

    public ThumbnailConfig(List items, ThumbnailSource source, BitmapDecoder decoder, ContentResolver contentResolver) {
        this.source = source;
        this.decoder = decoder;
        this.resolver = contentResolver;
        this.items = items;
    }
}
