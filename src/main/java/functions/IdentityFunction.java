/*
 * Function that returns its input unchanged, with a fixed name from toString.
 */
package functions;

import io.reactivex.functions.Function;

public final class IdentityFunction implements Function {

    @Override
    public Object apply(Object obj) {
        return obj;
    }

    public String toString() {
        return "IdentityFunction";
    }
}
