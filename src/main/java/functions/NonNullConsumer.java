/*
 * Adapts a listener for two uses: as an accumulator it hands each emitter to the listener and
 * returns the state unchanged, and as a listener it rejects null values and wraps the others in a
 * Signal.
 */
package functions;

import callbacks.Accumulator;
import callbacks.Listener;

import reactive.Signal;
import reactive.ValueEmitter;

public final class NonNullConsumer implements Listener, Accumulator {

    public final Listener consumer;

    public NonNullConsumer(Listener listener) {
        this.consumer = listener;
    }

    @Override
    public Object accumulate(Object state, Object emitter) {
        this.consumer.accept((ValueEmitter) emitter);
        return state;
    }

    @Override
    public void accept(Object obj) {
                if (obj == null) {
                    throw new NullPointerException("value is null");
                }
                this.consumer.accept(new Signal(obj));
    }
}
