/*
 * Manages the app's download folder and the images saved into it. It picks the external storage
 * root by Android version, checks that the root is usable, writes streamed images and publishes
 * them to the media provider. getDownloadDestinationFile is the single root from which
 * checkUseSdCard, getDownloadPath, getFreeStorageSize and mediaMountedIntent are derived, so on
 * Android 11 and later all of them point under the app's external cache directory. saveImage
 * writes under the prcm subfolder of that root. registImageContent takes a file path and, on
 * Android 11 and later, copies the file into a MediaStore Pictures entry and then deletes the
 * source file.
 */
package jp.lanmezo.android.prcm.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import jp.lanmezo.android.prcm.PrcmApplication;

public final class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Free-space threshold in kilobytes, compared with the result of getFreeStorageSize, so about
     * 500 KB.
     */
    private static final int MINIMUM_STORAGE_SIZE = 500;

    private FileUtils() {
    }

    /**
     * SdCardを使用できるかどうかをチェックします.
     *
     * @return true:使用可,false:使用不可
     */
    public static boolean checkUseSdCard() {
        try {
            // A null cache directory or a StatFs failure ends up in the catch below and reports
            // the storage as unusable.
            File storage = getDownloadDestinationFile();

            //可視性を確認します。
            if (!storage.canRead() || !storage.canWrite()) {
                return false;
            }
            //空き容量を確認します。
            return (getFreeStorageSize() >= MINIMUM_STORAGE_SIZE);

        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return false;
    }

    /**
     * ダウンロード先のファイルを取得します.
     *
     * @return ダウンロード先のファイル
     */
    private static File getDownloadDestinationFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11以降の場合
            return PrcmApplication.getInstance().getExternalCacheDir();
        } else {
            // Android10以前の場合
            return Environment.getExternalStorageDirectory();
        }
    }

    /**
     * ダウンローdをパスを取得します.
     * 
     * @return ダウンロードパス
     */
    public static String getDownloadPath() {
        // The prcm subfolder under the storage root; makeDownloadDir and saveImage both build on
        // this path.
        return FileUtils.getDownloadDestinationFile().toString() + "/prcm";
    }

    /**
     * dirのファイルを作成します.
     * 
     * @param dir ディレクトリ
     */
    private static void makeDir(File dir) {
        if (!dir.exists()) {
            // mkdir creates only the last level, so the storage root must already exist; a failed
            // mkdir is not reported here and shows up later when the file is opened.
            if (dir.mkdir()) {
                android.util.Log.d("save", dir.toString() + " create");
            }
        }
    }

    /**
     * ダウンロードフォルダを作成します.
     */
    public static void makeDownloadDir() {
        FileUtils.makeDir(new File(FileUtils.getDownloadPath()));
    }

    /**
     * 空きストレージ容量を取得します.（ＳＤカード容量）.
     * 
     * @return 空き容量 KBytes
     */
    private static long getFreeStorageSize() {
        String path = FileUtils.getDownloadDestinationFile().getAbsolutePath();

        StatFs statFs = new StatFs(path);

        final long blockSize = statFs.getBlockSize(); // ブロックのバイト数
        final long availableBlocks = statFs.getAvailableBlocks(); // 利用可能ブロック数

        // Example: 1000 available blocks of 4096 bytes give 4,096,000 bytes, returned as 4000 KB.
        return (Math.abs(availableBlocks * blockSize / 1024)); // return値はKbytes
    }

    /**
     * ファイル名を取得します.
     * 
     * @return ファイル名
     */
    public static String getFileName(String path) {
        int start = path.lastIndexOf("/");
        // "a/b/c.jpg" gives "c.jpg" and "a/" gives an empty string; a path without a slash falls
        // back to its hash code as a decimal string.
        if (start != -1) {
            return path.substring(start + 1, path.length());
        } else {
            return String.valueOf(path.hashCode());
        }
    }

    /**
     * 送られたInputStreamから画像をSDカード内に保存します.
     * 
     * @param fileName
     * @param is
     * @throws Exception
     */
    public static File saveImage(String fileName, InputStream is) throws Exception {
        // Defaults to keeping existing files and picking a new name.
        return saveImage(fileName, is, false);
    }

    /**
     * 送られたInputStreamから画像をSDカード内に保存します.
     * 
     * @param fileName
     * @param is
     * @param overwrite true:上書きする,false:上書きしない
     * @throws Exception
     */
    public static File saveImage(String fileName, InputStream is, boolean overwrite) throws Exception {
        android.util.Log.v(TAG, "filename " + fileName);

        File file = null;
        FileOutputStream fos = null;

        try {
            FileUtils.makeDownloadDir();

            file = new File(FileUtils.getDownloadPath(), fileName);

            //上書き設定
            if (!overwrite) {
                // Each taken name is replaced by fileName prefixed with a number that grows with
                // i, until a name with no existing file is found.
                for (int i = 1; file.exists(); i++) {
                    file = new File(FileUtils.getDownloadPath(), i + 95 + fileName);
                }
            }

            // FileOutputStream truncates an existing file, which is what overwrite=true relies on.
            fos = new FileOutputStream(file);

            byte[] buf = new byte[1024 * 4]; // 4KB
            int read = 0;
            while (true) {
                read = is.read(buf);
                if (-1 == read) {
                    break;
                }
                fos.write(buf, 0, read);
            }
            is.close();
            // Closing here flushes the written bytes before the file length is checked below.
            fos.close();

            // ファイルサイズ 0 の場合は IOException
            if (file.length() == 0) {
                // An empty result counts as a failure: the catch below deletes the file and
                // rethrows.
                throw new EOFException();
            }
        } catch (Exception e) {
            // Any failure removes the partial file and rethrows the original exception to the
            // caller.
            android.util.Log.w("save", e);
            if (file != null) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e1) {
                        Log.printStackTrace(e1);
                    }
                }
                if (!file.delete()) {
                    android.util.Log.v("file", "delete false");
                }
            }
            throw e;
        } finally {
            // Closing an already closed stream has no effect, so these closes run unconditionally;
            // the caller's input stream is closed here whenever it is non-null, whether or not the
            // save succeeded.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                    android.util.Log.w("save", "finally");
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                    android.util.Log.w("save", "finally");
                }
            }
        }

        return file;
    }

    /**
     * ContentProviderにインサートします.<br>
     * 
     * @param title ストレージに保存する画像の名前
     * @param filePath フルパス
     * @param mimeType mimeタイプ
     * @param dateTaken 保存日時
     */
    public static void registImageContent(Context context, String title, String filePath, String mimeType,
            long dateTaken) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Images.Media.TITLE, title);
        contentValues.put(Images.Media.MIME_TYPE, mimeType);

        // Android 11未満なら、ContentProviderに登録
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Cursor c = null;
            try {
                // 古い画像の始末
                c = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                            BaseColumns._ID
                        },
                        MediaStore.Images.Media.DATA + "=?",
                        new String[] {
                            filePath
                        }, null);
                if (c != null && c.getCount() != 0) {
                    while (c.moveToNext()) {
                        contentResolver.delete(
                                ContentUris.appendId(
                                        Images.Media.EXTERNAL_CONTENT_URI.buildUpon(),
                                        c.getLong(c.getColumnIndex(BaseColumns._ID)))
                                        .build(), null, null);
                    }
                }
            } finally {
                // Cursorが開いてたら、即閉じる
                if (null != c) {
                    c.close();
                }
            }

            // DATE_TAKEN and DATA are set only on this branch; dateTaken is not used on Android 11
            // and later.
            contentValues.put(Images.Media.DATE_TAKEN, dateTaken);
            contentValues.put(Images.Media.DATA, filePath);

            contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        // Android 11以降（11含む）なら、MediaStoreに登録する
        else {
            // The display name is the part after the last slash, and the entry is placed under
            // Pictures/prcm.
            contentValues.put(Images.Media.DISPLAY_NAME, filePath.substring(filePath.lastIndexOf("/") + 1));
            contentValues.put(Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "prcm");
            // 書き込み完了までは保留状態にする
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri uri = contentResolver.insert(Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                    contentValues);

            // A null URI means the insert failed; the source file is left in place.
            if (null == uri) {
                return;
            }

            try (ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(uri, "w", null);
                    FileInputStream fis = new FileInputStream(filePath)) {
                FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());

                // Copies one byte per read and write call until end of stream.
                int read = fis.read();
                while (read != -1) {
                    fos.write(read);
                    read = fis.read();
                }
                fis.close();
                fos.close();
            } catch (IOException e) {
                Log.printStackTrace(e);
                // On a copy failure the half-written entry is removed and the source file is kept.
                contentResolver.delete(uri, null, null);
                return;
            }
            contentValues.clear();
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            contentResolver.update(uri, contentValues, null, null);

            // MediaStore登録完了したら、もう元のファイルはいらない
            File oldFile = new File(filePath);
            // Reached only after a successful copy and un-pending; the result of delete is
            // ignored.
            oldFile.delete();
        }
    }

    /**
     * メディアスキャン Intent.
     * 
     * @param context
     */
    public static void mediaMountedIntent(Context context) {
        // Requests a scan of the storage root itself rather than of a single saved file.
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + getDownloadDestinationFile())));
    }

    /**
     * ファイルからMIME TYPEを取得します.
     * 
     * @param file
     * @return文字列
     */
    public static String getMimeType(String file) {
        String type = "application/octet-stream";
        if (file.lastIndexOf(".") != -1) {
            String ext = file.substring(file.lastIndexOf(".") + 1).toLowerCase();
            // Example: "Photo.JPG" gives "image/jpg", while "x.webp" or a name without a dot keeps
            // application/octet-stream.
            if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("png")) {
                type = "image/" + ext;
            }
        }
        return type;
    }

    /**
     * 送られたファイルからstorageのtempディレクトリに画像ファイルを作成します.
     * 
     * @param context
     * @param imageFile
     * @param fileName
     * @throws IOException
     */
    public static File copyImageFile(Context context, File imageFile, String fileName) throws IOException {
        // createTempFile inserts a generated part between prefix and suffix, and it throws
        // IllegalArgumentException when fileName is shorter than three characters.
        File tempImg = File.createTempFile(fileName, ".jpg", context.getExternalCacheDir());

        // With a null source, the new empty temp file is still returned.
        if (imageFile != null) {
            FileChannel src = null;
            FileChannel dst = null;
            try {
                src = new FileInputStream(imageFile).getChannel();
                dst = new FileOutputStream(tempImg).getChannel();

                // Copies the whole source, from position 0 through its current size, through the
                // file channels.
                src.transferTo(0, src.size(), dst);
            } finally {
                try {
                    if (dst != null) {
                        dst.close();
                    }
                    if (src != null) {
                        src.close();
                    }
                } catch (IOException e) {
                    Log.printStackTrace(e);
                }
            }
        }

        return tempImg;
    }
}
