/*
 * Returns the value given at construction from both call and apply, ignoring the argument to
 * apply.
 */
package functions;

import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

public final class ValueFunction implements Callable, Function {

    public final Object value;

    public ValueFunction(Object obj) {
        this.value = obj;
    }

    @Override
    public Object apply(Object obj) {
        return this.value;
    }

    @Override
    public Object call() {
        return this.value;
    }
}
