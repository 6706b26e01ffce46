/*
 * Singleton supplier that returns a new, empty HashSet on every call.
 */
package functions;

import java.util.HashSet;
import java.util.concurrent.Callable;

public enum HashSetSupplier implements Callable {
    INSTANCE;

    @Override
    public Object call() {
        return new HashSet();
    }
}
