/*
 * Builds the X-WSSE UsernameToken header value that Api attaches to each request. It reads the
 * stored access key and makes a random Base64 nonce and a formatted timestamp. It hashes nonce,
 * timestamp and key with SHA-1 and formats the result with the user id and a type name taken from
 * the key's type.
 */
package jp.lanmezo.android.prcm.api.ok;

import android.text.format.DateFormat;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.util.Log;

import app.text.RandomStringGenerator;


/**
 * por-apのapiクライアント共通で利用するユーティリティーヘルパー.
 */
public final class ApiHelper {
    /**
     * X-Wsse認証ヘッダーを作成して返します.
     *
     * @return
     */
    public static String getAuthHeader() {
        ApiAccessKey accessKey = PrcmContextWrapper.getApiAccessKey(PrcmApplication.getInstance().getApplicationContext());

        // Base64.DEFAULT ends its output with a newline, which trim removes so the header value
        // stays on one line.
        String nonce = Base64.encodeToString(RandomStringGenerator.randomString().getBytes(), Base64.DEFAULT);
        if (nonce != null) {
            nonce = nonce.trim();
        }

        CharSequence created = DateFormat.format("yyyy-MM-ddTkk:mm:ssz", Calendar.getInstance());

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }

        byte[] digest = messageDigest.digest((nonce + created + accessKey.accessKey).getBytes());

        StringBuilder digestSb = new StringBuilder();

        for (byte b : digest) {
            // b & 0xFF maps a negative byte to 0–255, so -1 prints as "ff"; the 20-byte SHA-1
            // digest becomes 40 hex characters, and that hex text, not the raw digest, is what
            // gets Base64-encoded.
            digestSb.append(String.format("%02x", b & 0xFF));
        }

        String digestEnc = Base64.encodeToString(digestSb.toString().getBytes(), Base64.DEFAULT);
        if (digestEnc != null) {
            digestEnc = digestEnc.trim();
        }

        String type;
        // ACCOUNT and OPEN_ID both become "Auth"; any other type throws, so no header is built for
        // it.
        switch (accessKey.type) {
            case ACCOUNT:
            case OPEN_ID:
                type = "Auth";
                break;
            case VIEW_USER:
                type = "ViewUser";
                break;
            default:
                throw new RuntimeException("Unknown account type");
        }

        // The %d conversion requires viewUserId to be an integer type.
        return String.format("UsernameToken Username=\"%d\", PasswordDigest=\"%s\", Nonce=\"%s\", Created=\"%s\", Type=\"%s\"",
                accessKey.viewUserId, digestEnc, nonce, created, type);
    }
}
