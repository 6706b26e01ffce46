package app.util;

import java.util.Collections;
import java.util.Map;

public final class ImmutableMapWrapper {

    /**
     * A null map makes this constructor throw NullPointerException from
     * Collections.unmodifiableMap.
     */
    public ImmutableMapWrapper(Map map) {
        Collections.unmodifiableMap(map);
    }

}
