package jp.lanmezo.android.prcm.host;

import android.graphics.Interpolator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native half of Android's keyframe Interpolator (Skia's SkInterpolator), done in Java (registered in
 * robolectric.properties); legacy graphics leaves it out, so its time never reaches the last frame. With windows shown,
 * scroll bars fade through it and would otherwise redraw forever. Values change linearly between frames (Skia's
 * curve when no blend is given).
 */
@Implements(Interpolator.class)
public class JavaInterpolator {
    private static final Map<Long, Frames> INSTANCES = new ConcurrentHashMap<>();
    private static long nextInstance = 1;

    private static final class Frames {
        int[] times;
        float[][] values;

        Frames(int valueCount, int frameCount) {
            times = new int[frameCount];
            values = new float[frameCount][valueCount];
        }
    }

    @Implementation
    protected static synchronized long nativeConstructor(int valueCount, int frameCount) {
        INSTANCES.put(nextInstance, new Frames(valueCount, frameCount));
        return nextInstance++;
    }

    @Implementation
    protected static void nativeDestructor(long instance) {
        INSTANCES.remove(instance);
    }

    @Implementation
    protected static void nativeReset(long instance, int valueCount, int frameCount) {
        INSTANCES.put(instance, new Frames(valueCount, frameCount));
    }

    @Implementation
    protected static void nativeSetKeyFrame(long instance, int index, int msec, float[] values, float[] blend) {
        Frames frames = INSTANCES.get(instance);
        frames.times[index] = msec;
        System.arraycopy(values, 0, frames.values[index], 0, frames.values[index].length);
    }

    /** Returns 0 (NORMAL) between the first and last frame, 1 (FREEZE_START) before it, 2 (FREEZE_END) after it. */
    @Implementation
    protected static int nativeTimeToValues(long instance, int msec, float[] values) {
        Frames frames = INSTANCES.get(instance);
        int last = frames.times.length - 1;
        if (msec < frames.times[0] || msec >= frames.times[last]) {
            int at = msec < frames.times[0] ? 0 : last;
            if (values != null) {
                System.arraycopy(frames.values[at], 0, values, 0, frames.values[at].length);
            }
            return at == 0 ? 1 : 2;
        }
        int i = 0;
        while (msec >= frames.times[i + 1]) {
            i++;
        }
        float t = (float) (msec - frames.times[i]) / (frames.times[i + 1] - frames.times[i]);
        for (int v = 0; values != null && v < frames.values[i].length; v++) {
            values[v] = frames.values[i][v] + (frames.values[i + 1][v] - frames.values[i][v]) * t;
        }
        return 0;
    }
}
