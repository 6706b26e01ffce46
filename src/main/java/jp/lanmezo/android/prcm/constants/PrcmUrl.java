/*
 * Builds absolute web, secure and novel URLs by joining the prefix and host that PrcmApplication
 * supplies with a path. It also turns content, file and document Uris into filesystem paths.
 * Document Uris are routed by provider authority: external storage ids are split into a volume and
 * a relative path, while download and media ids are resolved by querying the provider's _data
 * column through getDataColumn. getUriForFile returns a FileProvider Uri from Android N on and a
 * plain file Uri before that.
 */
package jp.lanmezo.android.prcm.constants;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.regex.Pattern;

import jp.lanmezo.android.prcm.PrcmApplication;

public final class PrcmUrl {

  /**
   * Scheme passed to PrcmApplication.getUrlPrefix when each URL below is composed.
   */
  private static final String PROTOCOL = "https://";

  private PrcmUrl() {
    // no instances
  }

  public static String getNovelUrl() {
    return PrcmApplication.getUrlPrefix(PROTOCOL) + PrcmApplication.getNovelHost();
  }

  public static String getPathFromUri(final Context context, final Uri uri) {

    // Document Uris are checked first because they also use the content scheme and would otherwise
    // take the generic content branch.
    if (DocumentsContract.isDocumentUri(context, uri)) {
      if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
        final String docId = DocumentsContract.getDocumentId(uri);
        // Ids here look like type:relativePath, so "primary:DCIM/a.jpg" becomes the external
        // storage directory plus "/DCIM/a.jpg"; an id with no colon has no split[1] and throws
        // ArrayIndexOutOfBoundsException.
        final String[] split = docId.split(":");
        final String type = split[0];

        if ("primary".equalsIgnoreCase(type)) {
          return Environment.getExternalStorageDirectory() + "/" + split[1];
        } else {
          // Any other volume name is placed under /storage, so "1234-ABCD:Music/x.mp3" gives
          // "/storage/1234-ABCD/Music/x.mp3".
          return "/storage/" + type + "/" + split[1];
        }

      } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
        final String id = DocumentsContract.getDocumentId(uri);
        // The document id is parsed as a long and appended to the public downloads Uri; a
        // non-numeric id throws NumberFormatException.
        final Uri contentUri =
            ContentUris.withAppendedId(
                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
        return getDataColumn(context, contentUri, null, null);
      } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
        final String docId = DocumentsContract.getDocumentId(uri);
        final String[] split = docId.split(":");
        // Media ids look like "image:42"; only the part after the colon is used, matched against
        // _id in the external Files table whatever the type prefix is.
        final String selection = "_id=?";
        final String[] selectionArgs =
            new String[] {
                split[1]
            };
        return getDataColumn(context, MediaStore.Files.getContentUri("external"), selection, selectionArgs);
      }
    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
      // Any other content Uri is queried for its _data column directly; a provider without that
      // column makes getColumnIndexOrThrow throw.
      return getDataColumn(context, uri, null, null);
    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
      return uri.getPath();
    }

    // Reached for non-document Uris with other schemes and for document Uris from any other
    // authority.
    return null;
  }

  /**
   * Queries uri for the single _data column and returns its value from the first row, or null when
   * there is no cursor or no row; finally closes the cursor on every path, including a throw from
   * getColumnIndexOrThrow.
   */
  private static String getDataColumn(final Context context, final Uri uri,
      final String selection,
      final String[] selectionArgs) {

    Cursor cursor = null;
    final String column = "_data";
    final String[] projection = {
        column
    };

    try {
      cursor = context.getContentResolver().query(uri, projection, selection,
          selectionArgs, null);
      if (cursor != null && cursor.moveToFirst()) {
        final int columnIndex = cursor.getColumnIndexOrThrow(column);
        return cursor.getString(columnIndex);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Both parts go through getUrl, so "news" yields prefix+host+"/application/redirect?url="
   * followed by prefix+host+"/news".
   */
  public static String getRedirectUrl(String url) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(getUrl("/application/redirect?url="));
    stringBuilder.append(getUrl(url));
    return stringBuilder.toString();
  }

  public static String getSecureUrl(String path) {
    // A leading slash is added when missing, so "mypage" and "/mypage" give the same URL.
    if (!path.startsWith("/")) {
      path = "/" + path;
    }
    return PrcmApplication.getUrlPrefix(PROTOCOL) + PrcmApplication.getSecureHost() + path;
  }


  public static Uri getUriForFile(Context context, File file) {
    // From Android N a file Uri shared with another app raises FileUriExposedException, so a
    // FileProvider Uri is used whose authority, package name plus ".provider", must match a
    // declared provider.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    } else {
      return Uri.fromFile(file);
    }
  }

  public static String getUrl(String path) {
    if (!path.startsWith("/")) {
      path = "/" + path;
    }
    return PrcmApplication.getUrlPrefix(PROTOCOL) + PrcmApplication.getWebHost() + path;
  }

  public static boolean isNovelDomain(String url) {
    // Matches http or https, the host novel, novel-dev or novel-dev plus digits on the fixed
    // domain, an optional numeric port, then '/', '?', '#' or the end; the trailing group rejects
    // hosts that only begin with the same text.
    Pattern pattern = Pattern.compile("^https?://novel(-dev([0-9]+)?)?\\.prcm\\.jp(:[0-9]+)?([/?#]|$)");
    return pattern.matcher(url).find();
  }

  /**
   * Unlike getUrl, path gets no leading slash added; ("/works", "banner", "top") yields
   * prefix+novel host+"/works?utm_source=prcm-android&utm_medium=banner&utm_campaign=top".
   */
  public static String getNovelUrl(String path, String medium, String campaign) {
    String string =
        String.format("?utm_source=prcm-android&utm_medium=%s&utm_campaign=%s", medium, campaign);
    return PrcmApplication.getUrlPrefix(PROTOCOL) + PrcmApplication.getNovelHost() + path + string;
  }
}
