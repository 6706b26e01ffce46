// Stand-in for a renamed (R8-outlined) helper class that the shrinker placed in androidx.sqlite.db
// (no such class in androidx.sqlite). The app calls it for three small jobs: a one-entry parameter
// map, a three-part string and relative-layout params with one rule.
package androidx.sqlite.db;

import android.widget.RelativeLayout;

import java.util.HashMap;

public final class a_2 {

    private a_2() {
    }

    /** A new modifiable map holding the one entry key=value. */
    public static HashMap<String, String> w(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** prefix, value and suffix joined. */
    public static String r(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    /** Layout params of the given size with the one rule (a RelativeLayout verb such as CENTER_IN_PARENT). */
    public static RelativeLayout.LayoutParams i(int width, int height, int verb) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(verb);
        return params;
    }
}
