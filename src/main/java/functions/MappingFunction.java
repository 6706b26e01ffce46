/*
 * Mapper whose behavior is chosen by kind, with first and second read as different types per case,
 * covering timestamping, pairwise combination and stream mapping.
 */
package functions;

import callbacks.Accumulator;
import callbacks.Mapper;

import java.util.concurrent.TimeUnit;

import operators.MappedStream;

import reactive.EventStream;
import reactive.StreamSource;
import reactive.WorkScheduler;

import timing.TimedValue;

public final class MappingFunction implements Mapper {

    public final int kind;
    public final Object first;
    public final Object second;

    public MappingFunction(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object apply(Object obj) {
        Object first = this.first;
        Object second = this.second;
        switch (this.kind) {
            case 0:
                WorkScheduler scheduler = (WorkScheduler) second;
                TimeUnit timeUnit = (TimeUnit) first;
                // Pairs the value with the scheduler's current time in the given unit.
                return new TimedValue(obj, scheduler.now(timeUnit), timeUnit);
            case 1:
                // Combines the stored second value with the input using the accumulator in first.
                return ((Accumulator) first).accumulate(second, obj);
            case 2:
                Object apply = ((Mapper) second).apply(obj);
                com.facebook.imagepipeline.nativecode.c_2.o(apply, "The mapper returned a null ObservableSource");
                StreamSource source = (StreamSource) apply;
                // Each item of the inner stream is combined with this outer input through a kind 1
                // mapping, so results keep their source item.
                return new MappedStream(source, new MappingFunction((Accumulator) first, obj, 1), 3);
            default:
                Object apply2 = ((Mapper) first).apply((EventStream) obj);
                com.facebook.imagepipeline.nativecode.c_2.o(apply2, "The selector returned a null ObservableSource");
                // Applies the selector to the whole stream and delivers its output on the
                // scheduler.
                return EventStream.wrap((StreamSource) apply2).observeOn((WorkScheduler) second);
        }
    }
}
