/*
 * Holds an unmodifiable view of the given map; later changes to that map still show through it.
 */
package app.util;

import java.util.Collections;
import java.util.Map;

public final class ImmutableMapWrapper {

    private final Map map;

    public ImmutableMapWrapper(Map map) {
        this.map = Collections.unmodifiableMap(map);
    }

}
