/*
 * Logging helpers over android.util.Log that write only when PrcmApplication.isDebuggable is true.
 * When it is false most methods just return their argument or the list of their arguments, df
 * returns an empty string, and memory still takes readings and updates its baselines. Each logging
 * call takes the caller's source file name from a fresh stack trace, stores it in the shared
 * static className and puts it in the tag, holding the lock on Log.class so the write and the read
 * stay together across threads. Returning the input lets a call wrap an expression inline.
 */
package jp.lanmezo.android.prcm.util;

import android.os.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.lanmezo.android.prcm.PrcmApplication;

@SuppressWarnings("WeakerAccess")
public final class Log {
    private static final String PRCM_LOG = "PRCM_LOG";
    /**
     * Readings from the previous memory call, so each report shows deltas; they start at 0, so the
     * first report's deltas equal the readings.
     */
    private static long lastNativeHeapFreeSize;
    private static long lastNativeHeapAllocatedSize;
    private static long lastRuntimeFreeMemory;
    private static long lastRuntimeUsedMemory;

    /**
     * Overwritten on every logging call and only read under the Log.class lock.
     */
    static String className;
    private Log() {
        // Forbid Instantiation
    }
    /**
     * Same as d(A) but with the given tag in place of "PRCM_LOG" before the file name.
     */
    public static <A> A d(String tag, A a) {
        if (!PrcmApplication.isDebuggable()) {
            return a;
        }
        synchronized (Log.class) {
            getClassName(new Throwable().getStackTrace());
            android.util.Log.d(tag + ":" + className, a != null ? a.toString() : "null");
        }
        return a;
    }

    /**
     * Log.d like String.format
     * @param format format string
     * @param args format parameters
     * @return formatted string
     */
    public static String df(String format, Object... args) {
        if (!PrcmApplication.isDebuggable()) {
            return "";
        }
        // The format runs only in debuggable builds, before taking the lock; the formatted text is
        // both logged and returned.
        String str = String.format(format, args);
        synchronized (Log.class) {
            getClassName(new Throwable().getStackTrace());
            android.util.Log.d(PRCM_LOG + ":" + className, str);
        }
        return str;
    }

    public static <A> A e(A a) {
        if (!PrcmApplication.isDebuggable()) {
            return a;
        }
        synchronized (Log.class) {
            getClassName(new Throwable().getStackTrace());
            android.util.Log.e("PRCM_LOG:" + className, a != null ? a.toString() : "null");
        }
        return a;
    }

    /**
     * A single argument resolves to e(A) rather than this varargs form; several are wrapped by
     * Arrays.asList and logged as its toString, e.g. "[a, 1]".
     */
    public static <A> List<A> e(A... a) {
        List<A> list = Arrays.asList(a);
        if (!PrcmApplication.isDebuggable()) {
            return list;
        }
        synchronized (Log.class) {
            getClassName(new Throwable().getStackTrace());
            android.util.Log.e(PRCM_LOG + ":" + className, list.toString());
        }
        return list;
    }

    /**
     * Builds the lines of a trace: the throwable itself, one indented "at" line per frame, then
     * the cause's lines recursively with their first line prefixed "Caused by: ". If getStackTrace
     * throws a NullPointerException the frames are skipped.
     */
    public static List<String> generateStackTrace(Throwable throwable) {
        List<String> list = new ArrayList<>();
        list.add(throwable.toString());
        StackTraceElement[] stackTraceElements = null;
        try {
            stackTraceElements = throwable.getStackTrace();
        } catch (NullPointerException ignored) {

        }
        if (stackTraceElements != null) {
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                list.add("    at " + stackTraceElement.toString());
            }
        }
        if (throwable.getCause() != null) {
            List<String> causeList = Log.generateStackTrace(throwable.getCause());
            causeList.set(0, "Caused by: " + causeList.get(0));
            list.addAll(causeList);
        }
        return list;
    }

    private static void getClassName(StackTraceElement[] stackTraceElements) {
        // Index 0 is the logging method that created the Throwable, so index 1 is its caller; the
        // file name comes from the frame and can be null without debug info.
        StackTraceElement element = stackTraceElements[1];
        className = element.getFileName();
    }

    public static <A> List<A> i(A... a) {
        List<A> list = Arrays.asList(a);
        if (!PrcmApplication.isDebuggable()) {
            return list;
        }
        synchronized (Log.class) {
            getClassName(new Throwable().getStackTrace());
            android.util.Log.i("PRCM_LOG:" + className, list.toString());
        }
        return list;
    }

    public static void memory() {
        memory("Log.memory");
    }

    public static void memory(String label) {
        StringBuilder builder = new StringBuilder();

        Runtime info = Runtime.getRuntime();

        builder.append(label).append("\n");

        {
            long size = Debug.getNativeHeapFreeSize();
            // "%,d" groups digits, e.g. 1234567 becomes "1,234,567", and "%+,d" adds a sign to the
            // delta, e.g. "+2,048"; labels are padded to 25 characters.
            builder.append(String.format("  %25s: %10s, %10s", "nativeHeapFreeSize",
                    String.format("%,d", size),
                    String.format("%+,d", size-lastNativeHeapFreeSize))).append("\n");
            lastNativeHeapFreeSize = size;
        }

        {
            long size = Debug.getNativeHeapAllocatedSize();
            builder.append(String.format("  %25s: %10s, %10s", "nativeHeapAllocatedSize",
                    String.format("%,d", size),
                    String.format("%+,d", size-lastNativeHeapAllocatedSize))).append("\n");
            lastNativeHeapAllocatedSize = size;
        }

        {
            long total = info.totalMemory();
            long free = info.freeMemory();
            // Used memory is the runtime's total heap minus its free part.
            long used = total-free;
            builder.append(String.format("  %25s: %10s, %10s", "runtimeFreeMemory",
                    String.format("%,d", free),
                    String.format("%+,d", free-lastRuntimeFreeMemory))).append("\n");
            builder.append(String.format("  %25s: %10s, %10s", "runtimeUsedMemory",
                    String.format("%,d", used),
                    String.format("%+,d", used-lastRuntimeUsedMemory))).append("\n");
            lastRuntimeFreeMemory = free;
            lastRuntimeUsedMemory = used;
        }

        // The readings and baselines above are updated on every call; only the output depends on a
        // non-null label and a debuggable build.
        if (label != null && PrcmApplication.isDebuggable()) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            // When called through memory(), frame 1 is that no-argument overload in Log, so one
            // frame is dropped and getClassName then sees the real caller at index 1.
            int skip = trace[1].getClassName().equals(Log.class.getName()) ? 1 : 0;
            synchronized (Log.class) {
                getClassName(Arrays.copyOfRange(trace, skip, trace.length));
                android.util.Log.d(PRCM_LOG + ":" + className, builder.toString());
            }
        }
    }

    /**
     * Writes each line from generateStackTrace as its own warning under the fixed tag, without the
     * caller's file name.
     */
    public static void printStackTrace(Throwable throwable) {
        if (!PrcmApplication.isDebuggable()) {
            return;
        }
        List<String> list = Log.generateStackTrace(throwable);
        for (String string : list) {
            android.util.Log.w(PRCM_LOG, string);
        }
    }

    public static <A> List<A> w(A... a) {
        List<A> list = Arrays.asList(a);
        if (!PrcmApplication.isDebuggable()) {
            return list;
        }
        synchronized (Log.class) {
            getClassName(new Throwable().getStackTrace());
            android.util.Log.w("PRCM_LOG:" + className, list.toString());
        }
        return list;
    }

    /**
     * A call with exactly one argument resolves here rather than to the varargs d; a call with a
     * String first and one more argument resolves to the tagged d.
     */
    public static <A> A d(A a) {
        if (!PrcmApplication.isDebuggable()) {
            return a;
        }
        synchronized (Log.class) {
            getClassName(new Throwable().getStackTrace());
            android.util.Log.d("PRCM_LOG:" + className, a != null ? a.toString() : "null");
        }
        return a;
    }

    /**
     * Logs several values as one list string, e.g. d(1, "x") prints "[1, x]", and returns that
     * list.
     */
    public static <A> List<A> d(A... a) {
        List<A> list = Arrays.asList(a);
        if (!PrcmApplication.isDebuggable()) {
            return list;
        }
        synchronized (Log.class) {
            getClassName(new Throwable().getStackTrace());
            android.util.Log.d("PRCM_LOG:" + className, list.toString());
        }
        return list;
    }
}
