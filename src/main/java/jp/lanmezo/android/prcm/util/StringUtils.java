package jp.lanmezo.android.prcm.util;

import android.os.Build;
import android.text.Html;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers of the app. jp.lanmezo.imagedecoration.utils.StringUtils extends this class, so
 * both names reach one set of helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Html text (such as "a<b>b</b>") to a styled CharSequence; null gives "".
     */
    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(String html) {
        if (html == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * Runs of spaces (half or full width, tabs) become one half-width space.
     */
    public static String replaceMultiSpaceWithSingleSpace(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("[ \\t\\u3000]{2,}", " ");
    }

    /**
     * Each line break (CRLF, CR or LF) becomes one space.
     */
    public static String replaceNewLinesWithSpace(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("\\r\\n|\\r|\\n", " ");
    }

    /**
     * SHA-1 of the UTF-8 bytes as 40 lower-case hex digits; null gives null.
     */
    public static String sha1(String str) {
        if (str == null) {
            return null;
        }
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
