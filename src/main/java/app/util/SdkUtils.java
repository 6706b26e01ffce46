/*
 * An abstract image-pipeline base implementing n_2: subclasses supply producer creation, request
 * queuing, result delivery, extras, transform computation and cancellation. Static helpers support
 * it. Trace logging is gated by a flag read once from app resources and cached in traceEnabled.
 * JSON values are converted recursively into HashMap and ArrayList. Advertising details are
 * serialized at once when an ID is cached, and otherwise fetched on a background executor.
 * Uncaught errors are normalized and forwarded to the current thread's uncaught exception handler.
 */
package app.util;

import ae.j_2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.imagepipeline.producers.c0_2;
import com.facebook.imagepipeline.producers.d1_2;
import com.facebook.imagepipeline.producers.e0_2;
import com.twitter.sdk.android.core.k_2;

import dc.z_2;

import dg.y_2;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlinx.coroutines.internal.Symbol;

import app.remoteconfig.ContextCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import u2.n_2;

import functions.SafeAction;

import ads.AdInfo;
import ads.AdInfoStore;

import callbacks.StringCallback;

import tasks.AdIdRequest;
import tasks.BackgroundExecutor;

public abstract class SdkUtils implements n_2 {
	public abstract e0_2 newProducer(com.facebook.imagepipeline.producers.b_2 producerFactory, d1_2 producerAlterer);

	public abstract void enqueueRequest(c0_2 parentContext, zb.g_2 consumer);
	
	public abstract void deliverResult(y_2 source, final Object dataSource);

	public abstract HashMap buildExtras(c0_2 context, int result);

	public abstract void computeTransform(Matrix matrix, Rect bounds, int width, int height, float focusX, float focusY, float scaleX, float scaleY);

	public abstract void cancelRequest(c0_2 context);

	/**
	 * Any throwable, including the non-null check's own failure, is passed through wc.g_2.d and
	 * rethrown, so callers see a single rethrow path.
	 */
	public static z_2 invokeSchedulerCallable(fc.a_2 scheduler) {
        try {
        	Object obj = scheduler.call();
            com.facebook.imagepipeline.nativecode.c_2.o(obj, "Scheduler Callable result can't be null");
            return (z_2)obj;
        } catch (Throwable ex) {
            throw wc.g_2.d(ex);
        }
    }

	public static void traceError(Context context, String message) {
        // Logged only when the cached trace flag is on; traceInfo uses method a on the same logger
        // instead of b.
        if (isTraceEnabled(context)) {
        	k_2.c().b("Twitter", message, null);
        }
    }

	public static boolean isTraceEnabled(Context context) {
        // The first call's context decides the flag; later calls return the cached value whatever
        // context they pass.
        if (traceEnabled == null) {
            traceEnabled = getBooleanResource(context, "com.twitter.sdk.android.TRACE_ENABLED", false);
        }

        return traceEnabled;
    }

	public static void traceInfo(Context context, String message) {
        if (isTraceEnabled(context)) {
        	k_2.c().a("Twitter", message, null);
        }
    }

	 public static void checkArgument(boolean expression) {
	        if (!expression) {
	            throw new IllegalArgumentException();
	        }
    }

    public static void closeSilently(Closeable closeable, String msg) {
        // Null is ignored, and an IOException from close is logged with msg instead of being
        // thrown.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            	k_2.c().b("Twitter", msg, e);
            }

        }
    }

    public static Object jsonToJava(Object obj) throws JSONException {
        // JSONObject.NULL becomes null, objects and arrays are converted recursively, and other
        // values are returned as they are. For example {"a":[1,null]} becomes a map whose key a
        // holds the list [1, null].
        if (obj == JSONObject.NULL) {
            obj = null;
        } else if (obj instanceof  JSONObject) {
            obj = jsonObjectToMap((JSONObject)obj);
        } else if (obj instanceof JSONArray) {
            obj = jsonArrayToList((JSONArray)obj);
        }
        return obj;
    }

    private static HashMap jsonObjectToMap(JSONObject object) throws JSONException {
        // A null object gives a null map. Key order is not kept, because the values go into a
        // HashMap.
        HashMap map = null;
        if (object != null) {
            map = new HashMap();
            for(Iterator<String> iter = object.keys();iter.hasNext();){
                String key = iter.next();
                map.put(key, jsonToJava(object.get(key)));
            }
        }
        return map;
    }

    public static ArrayList jsonArrayToList(JSONArray list) throws JSONException {
        ArrayList result = null;
        if (list != null) {
            result = new ArrayList();
            int i = 0;
            int length = list.length();

            while(i < length) {
                result.add(jsonToJava(list.get(i)));
                ++i;
            }
        }
        return result;
    }

  /**
   * A bool resource wins; failing that, a string resource is parsed, so "TRUE" gives true and any
   * text other than "true" in any case gives false. A resource id of 0 means not found, and a null
   * context, null resources or no match returns defaultValue.
   */
  public static boolean getBooleanResource(Context context, String key, boolean defaultValue) {
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                int resId = getResourceId(context, key, "bool");
                if (resId > 0) {
                    return resources.getBoolean(resId);
                }

                resId = getResourceId(context, key, "string");
                if (resId > 0) {
                    return Boolean.parseBoolean(context.getString(resId));
                }
            }
        }

        return defaultValue;
    }

    public static int getResourceId(Context context, String key, String defType) {
        Resources resources = context.getResources();
        int icon = context.getApplicationContext().getApplicationInfo().icon;
        // When the app has an icon, its resource package is searched; otherwise the context
        // package is used. getIdentifier returns 0 when nothing matches.
        String packageName = icon > 0 ? context.getResources().getResourcePackageName(icon) : context.getPackageName();
        return resources.getIdentifier(key, defType, packageName);
    }

	 public static String getPlayServicesVersion(Context context) {
		 int g_version = 0;
		 try {
			 g_version = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
		 } catch(PackageManager.NameNotFoundException e) {
			 // A missing package reports "unknown" instead of throwing; otherwise the version code
			 // is returned as decimal text.
			 return "unknown";
		 }

		 return Integer.toString(g_version);
	 }

	public static void sendAdInfo(Context context, final StringCallback onComplete) {
		AdInfo adInfo = AdInfoStore.current;
		String id = adInfo.advertisingId;
		// With a cached ID, the JSON is built and handed to onComplete on the calling thread. In
		// it, dnt is 1 when limitTracking is set and 0 otherwise. Without a cached ID, an
		// AdIdRequest runs on BackgroundExecutor, and the callback travels wrapped in a
		// ContextCallback.
		if (!TextUtils.isEmpty(id)) {
			String json = String.format("{\"hwv\":\"%s\",\"carrier\":\"%s\",\"ifa\":\"%s\",\"dnt\":%d,\"ext\":{\"uuid\":\"%s\",\"gms_ver\":\"%s\"}}"
					, Build.MODEL
					, Build.BRAND
					, id
					, adInfo.limitTracking ? 1 : 0
					, SafeAction.getOrCreateUuid(context)
					, getPlayServicesVersion(context));

			onComplete.onResult(json);
			c7.d_2.n(">>>>>>>>>>>>>>>>>>>>already AdID :"+json);
		}else{
			ContextCallback adIDResponse = new ContextCallback(context, onComplete, 18, 0);
			BackgroundExecutor.execute(new AdIdRequest(context, adIDResponse));
		}
	}

	 									/**
	 									 * Null until isTraceEnabled first runs, then holds that
	 									 * result.
	 									 */
	 									public static Boolean traceEnabled;
	public static String cachedValue;

	public static void reportUncaughtError(Throwable error) {
		// A null error becomes a NullPointerException with an explanatory message. Throwables
		// outside the six listed types are wrapped in hc.e_2, and the listed types pass through as
		// they are.
		if (error == null) {
			error = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
		} else
		if (!(
				error instanceof hc.d_2
				|| error instanceof hc.c_2
				|| error instanceof IllegalStateException
				|| error instanceof NullPointerException
				|| error instanceof IllegalArgumentException
				|| error instanceof hc.b_2
		)) {
			error = new hc.e_2(error);
		}

		error.printStackTrace();
		Thread th = Thread.currentThread();
		// The error is printed and then handed to the current thread's uncaught exception handler;
		// per Thread, that falls back to the thread group when no handler was set.
		th.getUncaughtExceptionHandler().uncaughtException(th, error);
	}
									public static final Symbol NO_DECISION = new Symbol("NO_DECISION");

	public static void requireNonNullRunnable(Runnable next) {
		if (next == null) {
			throw new NullPointerException("run is null");
		}
	}


	public static ae.i_2 mergeContexts(ae.i_2 outer, ae.i_2 inner) {
		// A null inner context fails the c7.d_2.h check. When inner is j_2.a, outer is returned
		// untouched; otherwise inner is folded starting from outer with ae.c_2.c.
		c7.d_2.h(inner, "context");
		return inner != j_2.a ? (ae.i_2) inner.fold(outer, ae.c_2.c) : outer;
	}


	public static String buildUrl(bf.z_2 url) {
		String path = url.f();
		String query = url.h();


		// Path "/a" with query "x=1" gives "/a?x=1", and a null query gives "/a". An empty query
		// still appends "?", giving "/a?".
		return (query == null) ? path : (path + "?" + query);
	}


}
