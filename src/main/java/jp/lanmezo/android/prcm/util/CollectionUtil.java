/*
 * Static factories that return new empty ArrayList and HashMap instances, with types inferred at
 * the call site.
 */
package jp.lanmezo.android.prcm.util;

import java.util.ArrayList;
import java.util.HashMap;

public final class CollectionUtil {

    private CollectionUtil() {

    }

    public static <A> ArrayList<A> newArrayList() {
        return new ArrayList<A>();
    }

    public static <A, B> HashMap<A, B> newHashMap() {
        return new HashMap<A, B>();
    }

}
