/*
 * Builds a user value from a JSON string, keeping only a cleaned userId.
 */
package app.remoteconfig;

import java.nio.charset.Charset;

import app.common.GenericValue;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserParser {

    static {
        Charset.forName("UTF-8");
    }

    public static GenericValue parseUser(String s) throws JSONException {
        JSONObject obj = new JSONObject(s);
        GenericValue user = new GenericValue(6);
        String str = null;
        // isNull is also true for a missing key, so an absent or JSON-null userId leaves the value
        // null.
        if (!obj.isNull("userId")) {
            str = obj.optString("userId", null);
        }
        if (str != null) {
            // The id is trimmed before truncation, so surrounding spaces don't count toward the
            // limit; a 1500-character id keeps its first 1024 characters.
            str = str.trim();
            if (str.length() > 1024) {
                str = str.substring(0, 1024);
            }
        }
        user.value = str;
        return user;
    }
}
