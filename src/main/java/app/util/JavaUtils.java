/*
 * Static helpers used across the app: a check that a class can be instantiated, handlers for
 * undelivered elements, component builders, byte decoding, Windows file attribute commands and
 * posting to the main thread. The three emit methods share a caller-owned AtomicInteger wip
 * counter and an error holder, so onNext, onError and onComplete reach the subscriber one at a
 * time. Only the caller that finds wip at zero, or the onNext caller that sees it raised while
 * emitting, delivers the terminal signal. The class is abstract and leaves createInstance to
 * subclasses; instance, debugEnabled and the Symbol markers are global static state.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import dc.u_2;

import he.l_2;

import i7.m_2;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;

import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.UndeliveredElementException;

import oe.n_2;

import ae.i_2;

public abstract class JavaUtils {

	public static wa.b_2 instance;

	/**
	 * Interfaces are checked first because an interface's modifiers also carry ABSTRACT, so the
	 * reverse order would report an interface as an abstract class.
	 */
	public static void checkInstantiable(Class clazz) {
        int mod = clazz.getModifiers();
        if (Modifier.isInterface(mod)) {
            throw new UnsupportedOperationException("Interface can't be instantiated! Interface name: " + clazz.getName());
        } else if (Modifier.isAbstract(mod)) {
            throw new UnsupportedOperationException("Abstract class can't be instantiated! Class name: " + clazz.getName());
        }
    }

    public abstract Object createInstance(Class clazz) throws IllegalAccessException, InvocationTargetException;

	/**
	 * Marker objects compared by identity, never by content.
	 */
	public static final Symbol NONE = new Symbol("NONE");
	public static final Symbol PENDING = new Symbol("PENDING");
	
	public static final void callUndeliveredElement(l_2 handler, Object element, i_2 context) {
		// With no earlier exception, any throw from the handler yields a fresh exception, which is
		// then passed to ExceptionHandling with the context; a handler that returns normally
		// causes nothing to be reported.
		UndeliveredElementException exception = invokeOnUndelivered(handler, element, null);
		if (exception != null) {
			ExceptionHandling.handleException(context, exception);
		}
	}

	/**
	 * Lets several handler failures collect into one exception. A handler that succeeds returns
	 * previous unchanged, which may be null. A new wrapper is made only when there is none yet, or
	 * when the thrown error is previous's own cause; any other error is handed to c7.d_2.b with
	 * previous, and previous is returned.
	 */
	public static final UndeliveredElementException invokeOnUndelivered(l_2 handler, Object element, UndeliveredElementException previous) {
		try {
			handler.invoke(element);
		} catch (Throwable e2) {
			if (previous == null || previous.getCause() == e2) {
				UndeliveredElementException created = new UndeliveredElementException(c7.d_2.O(element, "Exception in undelivered element handler for "), e2);
				return created;
			} else {
				c7.d_2.b(previous, e2);
			}
		}
		return previous;
	}
	public static boolean fileExists(String filepath) throws ve.a_2 {
	    // A null, empty or whitespace-only path is rejected before any file access.
	    if (!isNotBlank(filepath)) {
	        throw new ve.a_2("path is null");
	    }
	    File file = new File(filepath);
	    return file.exists();
	}
	/**
	 * Builds an i7.c_2 for p8.a_2 whose e field wraps the p8.a_2 built from both names in an
	 * i7.a_2 with 0; the other builder takes a Context dependency instead.
	 */
	public static i7.c_2 createComponent(String processName, String packageName) {
	    p8.a_2 version = new p8.a_2(processName, packageName);
	    i7.b_2 builder = i7.c_2.a(p8.a_2.class);
	    builder.d = 1;
	    builder.e = new i7.a_2(version, 0);
	    return builder.b();
	}
	
	public static String decodeBytes(byte[] array, boolean isUTF8) {
        // True picks UTF-8, false picks code page 850; either falls back to the platform default
        // charset if the JVM does not support it.
        return isUTF8
                ? bytesToUTF8(array) : UTF850(array);
    }
	private static String bytesToUTF8(byte[] array) {
        try {
            return new String(array, "UTF8");
        } catch (UnsupportedEncodingException e) {
            return new String(array);
        }
    }

    private static String UTF850(byte[] array) {
        try {
            return new String(array, "Cp850");
        } catch (UnsupportedEncodingException e) {
            return new String(array);
        }
    }
	public static i7.c_2 createComponentWithContext(String processName, h5.e_2 contextHelper) {
	    i7.b_2 builder = i7.c_2.a(p8.a_2.class);
	    builder.d = 1;
	    builder.a(new m_2(1, 0, Context.class));
	    builder.e = new p8.d_2(processName, contextHelper);
	    return builder.b();
	}

	public static boolean isNotBlank(String s) {
        // Trimming first means "  " counts as blank, while " a " does not.
        return (s != null && s.trim().length() > 0);
    }

	public static boolean isWindows() {
		// Matches "win" anywhere in the lower-cased os.name, so "Windows 10" gives true.
		return (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0);
	}
	
	public static void emitTerminal(u_2 actual, AtomicInteger wip, wc.b_2 error) {
		// Only the first caller to raise wip from zero signals the end. If an emitNext is still
		// running, wip is left non-zero and that caller delivers the terminal signal after its
		// onNext.
		if (wip.getAndIncrement() == 0) {
			Throwable ex = wc.g_2.b(error);
			if (ex != null) {
				actual.onError(ex);
			} else {
				actual.onComplete();
			}
		}
	}

	public static void tryEmitError(u_2 actual, Throwable t, AtomicInteger wip, wc.b_2 error) {
		// When wc.g_2.a accepts t into the holder, onError fires only if no emission is in
		// progress; otherwise t goes to the global uncaught-error path.
		if (wc.g_2.a(error, t)) {
			if (wip.getAndIncrement() == 0) {
				actual.onError(wc.g_2.b(error));
			}
		} else {
			SdkUtils.reportUncaughtError(t);
		}
	}

	public static void emitNext(u_2 actual, Object value, AtomicInteger wip, wc.b_2 errorHolder) {
		// The get before the compareAndSet skips the atomic write when another signal is already
		// active; a value arriving then is dropped, not queued.
		if (wip.get() == 0) {
			if (wip.compareAndSet(0, 1)) {
				actual.onNext(value);
				// A non-zero result means a terminal call raised wip during onNext, so this thread
				// delivers the error from the holder, or onComplete when the holder yields null.
				if (wip.decrementAndGet() != 0) {
					Throwable ex = wc.g_2.b(errorHolder);
					if (ex != null) {
						actual.onError(ex);
					} else {
						actual.onComplete();
					}
				}
			}
		}
	}

	public static boolean debugEnabled=false;
	public static void logVerbose(String message) {
		if (debugEnabled) {
			Log.v("ThinDownloadManager", message);
		}
	}

	/**
	 * If the Throwable is one of the fatal platform exceptions such as
	 * OutOfMemoryError, it is thrown immediately.
	 *
	 * @param error the error to check
	 */
	public static void rethrowFatal(Throwable error) {
		if (error instanceof VirtualMachineError) {
			throw (VirtualMachineError) error;
		}
		// Any throwable not of these three kinds returns normally so that the caller can handle
		// it.
		if (error instanceof ThreadDeath) {
			throw (ThreadDeath) error;
		}
		if (error instanceof LinkageError) {
			throw (LinkageError) error;
		}
	}

	/** Turns an exceptional state into a failure value; other values pass through. */
	public static final Object unwrapValue(Object obj) {
		if (obj instanceof n_2) {
			return com.facebook.imagepipeline.nativecode.b_2.d(((n_2)obj).a);
		}
		return obj;
	}

    public static void postToMainThread(Runnable task) {
		Handler handler = new Handler(Looper.getMainLooper());
		// A delay of zero still queues the task, so it runs on a later loop turn even when called
		// on the main thread; a new Handler is made on each call.
		handler.postDelayed(task, 0);
	}


	public static void setWindowsArchiveAttribute(File file) {

        if (!isWindows()) {
            return;
        }

        if (!file.exists()) {
            return;
        }

        // Directories and files run the same attrib command, with the path quoted so that spaces
        // survive. The spawned process is not waited for, and an IOException from starting it is
        // ignored.
        try {

            if (file.isDirectory()) {
                Runtime.getRuntime().exec("attrib +A \"" + file.getAbsolutePath() + "\"");
            } else {
                Runtime.getRuntime().exec("attrib +A \"" + file.getAbsolutePath() + "\"");
            }

        } catch (IOException e) {

        }
    }

    public static void setWindowsHiddenAttribute(File file) {

        if (!isWindows()) {
            return;
        }

        if (!file.exists()) {
            return;
        }

        try {

             // Non-Windows systems and missing files return before any process starts; failures to
             // launch are ignored.
             Runtime.getRuntime().exec("attrib +H \"" + file.getAbsolutePath() + "\"");
        } catch (IOException e) {

        }
    }

    public static void markReadOnly(File f) {
        if (!f.exists()) {
            return;
        }

        // The boolean result of setReadOnly is ignored, so the caller cannot tell whether the
        // change took effect.
        f.setReadOnly();
    }
}
