/*
 * Supplier that returns a new, empty ArrayList on each call, presized to the capacity given at
 * construction.
 */
package functions;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class ListSupplier implements Callable {

    public final int capacity;

    public ListSupplier(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public Object call() {
        return new ArrayList(capacity);
    }
}
