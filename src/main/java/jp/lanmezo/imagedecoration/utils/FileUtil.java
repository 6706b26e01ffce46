/*
 * File helpers for decorated images. Saved JPEGs go into a "decorated" folder under app-specific
 * external storage, or under internal storage when that is unavailable, and can all be deleted
 * later. The class also reads the EXIF rotation and turns a Uri into a filesystem path. Saving and
 * the path lookup use the application instance as context instead of taking one as a parameter.
 */
package jp.lanmezo.imagedecoration.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.lanmezo.imagedecoration.ImageDecorationApplication;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /** 加工した画像を書き出すフォルダ名 */
    private static final String DECORATED_FOLDER = "decorated";

    private static File getDecoratedFolder(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback.
        // Save and delete both call this method, so they use the same folder as long as storage
        // availability does not change.
        File root = context.getExternalFilesDir(null);
        return new File(root != null ? root : context.getFilesDir(), DECORATED_FOLDER);
    }

    /**
     * EXIF の向きを回転角（0, 90, 180, 270）で返します。読めないときは 0
     */
    public static int getExifRotation(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // Gives 0 for a missing or normal orientation tag.
            return exif.getRotationDegrees();
        } catch (IOException e) {
            Log.w(TAG, "cannot read exif: " + file, e);
            return 0;
        }
    }

    /**
     * file の URI はそのパス、content の URI は MediaStore のファイルパスを返します。
     */
    public static String getRealPathFromURI(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Any scheme other than content, including no scheme at all, returns the Uri's path part
        // unchanged.
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor; a null cursor is allowed as a resource and is
        // simply not closed.
        try (Cursor cursor = ImageDecorationApplication.getInstance().getContentResolver()
                .query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
                // DATA column.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }

    /**
     * 以前に書き出した加工画像をすべて削除します。
     */
    public static void removeAllDecoratedImages(Context context) {
        if (context == null) {
            return;
        }
        File[] files = getDecoratedFolder(context).listFiles();
        if (files != null) {
            for (File file : files) {
                // The result of delete is ignored; subfolders that are not empty are not deleted.
                file.delete();
            }
        }
    }

    /**
     * JPEG で書き出し、そのパスを返します。失敗したときは null
     */
    public static String saveBitmapOnDisk(Bitmap bitmap) {
        File folder = getDecoratedFolder(ImageDecorationApplication.getInstance());
        // The mkdirs result is ignored; if the folder is missing, FileOutputStream throws and the
        // method returns null.
        folder.mkdirs();
        // The name carries the current time in milliseconds, so names differ only between saves
        // made in different milliseconds.
        File file = new File(folder, "decorated_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 on a 0 to 100 scale; when compress returns false, the partly written file
            // is deleted.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                Log.e(TAG, "cannot compress " + file);
                file.delete();
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + file, e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
