/*
 * Looks up a video's thumbnails through MediaStore: query takes a video content Uri, uses its last
 * path segment as the video id and returns a cursor over the matching thumbnail rows, projected to
 * the file-path column only.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class VideoThumbnailQuery implements ThumbnailSource {
    public static final String[] PROJECTION = new String[]{
            MediaStore.Video.Thumbnails.DATA
    };

    public final ContentResolver resolver;

    public VideoThumbnailQuery(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public final Cursor query(Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        // For a Uri ending in /video/media/42 the selection argument is "42"; the returned cursor
        // may be null, as ContentResolver.query allows, so callers must check it.
        return this.resolver.query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                PROJECTION, "kind = 1 AND video_id = ?", new String[]{lastPathSegment},
                null
        );
    }
}
