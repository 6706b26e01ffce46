/*
 * Singleton comparator using natural order; a first argument that is not Comparable fails the
 * cast.
 */
package functions;

import java.util.Comparator;

public enum NaturalComparator implements Comparator {
    INSTANCE;

    NaturalComparator() {
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return ((Comparable) obj).compareTo(obj2);
    }
}
