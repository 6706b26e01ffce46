/*
 * Orders entries alphabetically by name, with one shared stateless instance.
 */
package app.remoteconfig;

import java.util.Comparator;

import app.model.NamedEntry;
import app.model.SimpleNamedEntry;

public final class NameComparator implements Comparator {

    public static final NameComparator INSTANCE = new NameComparator();

    @Override
    public final int compare(Object object1, Object object2) {
        NamedEntry cell1 = (NamedEntry) object1;
        NamedEntry cell2 = (NamedEntry) object2;
        // Uses case-sensitive String.compareTo; an argument that is not a SimpleNamedEntry throws
        // ClassCastException.
        return ((SimpleNamedEntry) cell1).name.compareTo(((SimpleNamedEntry) cell2).name);
    }
}
