package functions;

import callbacks.Mapper;

/**
 * Returns its input unchanged, null included.
 */
public final class IdentityFunction implements Mapper {

    @Override
    public Object apply(Object obj) {
        return obj;
    }

    public String toString() {
        return "IdentityFunction";
    }
}
