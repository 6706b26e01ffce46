/*
 * Wraps one object and adapts it to many unrelated callback and factory interfaces. Each
 * constructor, or the caller, pairs a value with a kind tag. start, build and finalize switch on
 * that tag, while every other method simply casts value to the type it expects. A method called on
 * a holder whose value has a different type therefore fails with ClassCastException. The holder
 * adds no state of its own beyond these two fields.
 */
package app.dispatch;

import android.animation.AnimatorSet;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.util.ObjectsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicBaseWidget;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicImageView;
import com.bytedance.sdk.component.adexpress.widget.PressButtonInteractView;
import com.bytedance.sdk.component.adexpress.widget.WriggleGuideAnimationView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import app.ads.NativeAdWrapper;
import app.analytics.EventReceiver;
import app.animatedimage.AnimatedImageResult;
import app.animation.AnimationBackend;
import app.animation.BackendFactory;
import app.audio.AudioEventDispatcher;
import app.bitmaps.BitmapResult;
import app.concurrency.TaskRunner;
import app.dialogs.DialogButtonListener;
import app.encoding.PayloadEncoding;
import app.fetchers.FileDescriptorRewinder;
import app.fetchers.ResourceFetcher;
import app.fetchers.Rewindable;
import app.fetchers.UriResourceFetcher;
import app.graphics.BitmapTransformer;
import app.handlers.RequestLifecycleListener;
import app.handlers.TargetTracker;
import app.hashing.DigestHolder;
import app.fetch.TimeoutUrlLoader;
import app.imaging.ImageResult;
import app.imaging.ImageResultListener;
import app.interaction.InteractionHolder;
import app.interaction.InteractionView;
import app.listeners.ListenerEntry;
import app.logging.LogUtil;
import app.measurement.AnalyticsBridge;
import app.measurement.AnalyticsBridgeImpl;
import app.modelloading.BytesConverter;
import app.modelloading.CachedLoader;
import app.modelloading.Loader;
import app.modelloading.LoaderFactory;
import app.modelloading.LoaderRegistry;
import app.modelloading.ResourceIdLoader;
import app.modelloading.UriFetcherFactory;
import app.modelloading.UriSchemeLoader;
import app.persistence.EventStore;
import app.playback.PlaybackListener;
import app.pooling.ObjectFactory;
import app.remoteconfig.CrashController;
import app.remoteconfig.CrashHandlingTask;
import app.remoteconfig.TaskAwaiter;
import app.renderers.AudioErrorTask;
import app.renderers.AudioRenderer;
import app.requests.TrackedRequest;
import app.support.AnimationHelper;
import app.sync.GuardedAction;
import ad.template.AdTemplateHelper;
import app.time.TimeSource;
import app.widgets.WidgetInteractor;

public final class ObjectHolder implements Rewindable, ObjectFactory, BytesConverter, LoaderFactory, UriFetcherFactory, ImageResultListener, InteractionView, BackendFactory, RequestLifecycleListener, MediaViewListener, GuardedAction, OnApplyWindowInsetsListener, EventReceiver {

	/**
	 * The wrapped object. Its runtime type must match the cast done by whichever method is
	 * invoked.
	 */
	public Object value;

	/**
	 * Read only by start, build and finalize to choose a branch; other methods ignore it.
	 */
	public int kind;

	public ObjectHolder(Object value, int kind) {
		this.kind = kind;
		this.value = value;
	}

	/**
	 * Uses the widget's dynamic height for both width and height, so the press-button view is
	 * square.
	 */
	public ObjectHolder(Context context, DynamicBaseWidget dynamicBaseWidget) {
		this.kind = 11;
		this.value = new PressButtonInteractView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dynamicBaseWidget.getDynamicHeight(), dynamicBaseWidget.getDynamicHeight());
		layoutParams.gravity = 21;
		((PressButtonInteractView) this.value).setLayoutParams(layoutParams);
	}

	/**
	 * XORs each character with its own index; for example "ab" becomes "ac", since 'b' XOR 1 is
	 * 'c'. Applying it twice returns the input.
	 */
	public static String decryptString(String encryptedStr) {
		char[] chars = encryptedStr.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ i);
		}
		return new String(chars);
	}

	// Always ends in an exception: the loaded class is never accepted as a module.
	public static void instantiateModule(String className) {
		Object instance;
		Class moduleClass;
		try {
			moduleClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Unable to find GlideModule implementation", e);
		}
		try {
			instance = moduleClass.getDeclaredConstructor().newInstance();
		} catch (InstantiationException e) {
			throwInstantiationFailure(e, moduleClass);
			// throwInstantiationFailure always throws, so this throw never runs; it ends the
			// branch for the compiler so instance stays definitely assigned.
			throw null;
		} catch (IllegalAccessException e) {
			throwInstantiationFailure(e, moduleClass);
			throw null;
		} catch (NoSuchMethodException e) {
			throwInstantiationFailure(e, moduleClass);
			throw null;
		} catch (InvocationTargetException e) {
			throwInstantiationFailure(e, moduleClass);
			throw null;
		}
		throw new RuntimeException("Expected instanceof GlideModule, but found: " + instance);
	}

	/**
	 * Keeps the reflective exception as the cause and puts the class in the message.
	 */
	public static void throwInstantiationFailure(ReflectiveOperationException e, Class moduleClass) {
		throw new RuntimeException("Unable to instantiate GlideModule implementation for " + moduleClass, e);
	}

	/**
	 * Kind 8 stores an empty AdTemplateHelper, kind 24 a new CopyOnWriteArrayList, and every other
	 * kind a helper built with this holder and 5.
	 */
	public ObjectHolder(int i) {
		this.kind = i;
		if (i != 8) {
			if (i != 24) {
				this.value = new AdTemplateHelper(this, 5);
			} else {
				this.value = new CopyOnWriteArrayList();
			}
		} else {
			this.value = new AdTemplateHelper();
		}
	}

	@Override public final void onError(int code, String message, Throwable throwable) {
	}

	@Override public final Class getDataClass() {
		return ByteBuffer.class;
	}

	/**
	 * value here is a flat String array of alternating keys and values, so pair index i has its
	 * key at 2i; index 1 reads element 2.
	 */
	public final String getKey(int index) {
		return ((String[]) this.value)[index * 2];
	}

	/**
	 * The value for pair i sits right after its key, at 2i+1.
	 */
	public final String getValue(int index) {
		return ((String[]) this.value)[index * 2 + 1];
	}

	/**
	 * If the transform returns null, the view's background is left unchanged.
	 */
	@Override public final void onResult(ImageResult result) {
		Bitmap bitmap = (Bitmap) ((BitmapResult) result).bitmap;
		Bitmap transformed = BitmapTransformer.transform(((DynamicImageView) this.value).g, bitmap);
		if (transformed == null) {
			return;
		}
		BitmapDrawable bitmapDrawable = new BitmapDrawable(((DynamicImageView) this.value).getResources(), transformed);
		((DynamicImageView) this.value).k.setBackground(bitmapDrawable);
	}

	public ObjectHolder(AudioRenderer audioRenderer) {
		this(audioRenderer, 22);
	}

	@Override public final ResourceFetcher createFetcher(Uri uri) {
		return new UriResourceFetcher((ContentResolver) this.value, uri, 0);
	}

	@Override public final void onItemRemoved(TrackedRequest request) {
		((TargetTracker) this.value).getClass();
	}

	/**
	 * ByteBuffer.wrap shares the array rather than copying it, so later changes to bytes show
	 * through the buffer.
	 */
	@Override public final Object convert(byte[] bytes) {
		return ByteBuffer.wrap(bytes);
	}

	/**
	 * Kind 11 starts the press-button animator. Any other kind points the guide view's click
	 * listener at the widget's dynamic click listener, then performs a click so that listener
	 * fires at once.
	 */
	@Override public final void start() {
		switch (this.kind) {
			case 11:
				((PressButtonInteractView) this.value).d.start();
				break;
			default:
				InteractionHolder holder = (InteractionHolder) ((WidgetInteractor) this.value).holder;
				((WriggleGuideAnimationView) holder.guideView).setOnClickListener(
					(View.OnClickListener) ((DynamicBaseWidget) holder.widget).getDynamicClickListener());
				((WriggleGuideAnimationView) ((InteractionHolder) ((WidgetInteractor) this.value).holder).guideView).performClick();
				break;
			}
	}

	@Override public final void cleanup() {
	}

	/**
	 * The CopyOnWriteArrayList iterator walks a snapshot, so removing during the loop does not
	 * disturb it. Matching is by identity, and every entry for the listener is removed. Each entry
	 * is flagged released before removal, so code still holding it can see it is finished.
	 */
	public final void removeListener(PlaybackListener listener) {
		ListenerEntry entry;
		Iterator<ListenerEntry> it = ((CopyOnWriteArrayList<ListenerEntry>) this.value).iterator();
		while (it.hasNext()) {
			entry = it.next();
			if (entry.listener == listener) {
				entry.released = true;
				((CopyOnWriteArrayList<ListenerEntry>) this.value).remove(entry);
			}
		}
	}

	public ObjectHolder(ParcelFileDescriptor parcelFileDescriptor) {
		this.kind = 2;
		this.value = new FileDescriptorRewinder(parcelFileDescriptor);
	}

	@Override public final void onItemAdded(TrackedRequest request) {
		((TargetTracker) this.value).getClass();
	}

	@Override public final ViewGroup getView() {
		return (PressButtonInteractView) this.value;
	}

	/**
	 * Kind 5 builds a CachedLoader and kind 7 a scheme loader backed by this holder. Kind 6
	 * resolves resource ids through the registry's Uri-to-InputStream loader. Any other kind
	 * builds a timeout URL loader.
	 */
	@Override public final Loader build(LoaderRegistry registry) {
		switch (this.kind) {
			case 5:
				return new CachedLoader((AdTemplateHelper) this.value, 1);
			case 6:
				return new ResourceIdLoader((Resources) this.value, registry.getLoader(Uri.class, InputStream.class));
			case 7:
				return new UriSchemeLoader(this);
			default:
				return new TimeoutUrlLoader((AdTemplateHelper) this.value);
		}
	}

	/**
	 * Each call returns a fresh SHA-256 digest; a missing algorithm is rethrown unchecked.
	 */
	@Override public final Object create() {
		try {
			return new DigestHolder(MessageDigest.getInstance("SHA-256"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes events older than the configured clean-up age and returns the number of rows
	 * deleted. With time 10000 and age 3000, the cutoff is 7000, so rows with timestamp_ms below
	 * 7000 go. The transaction is marked successful before returning; if delete throws,
	 * endTransaction runs without that mark and the change is rolled back.
	 */
	@Override public final Object execute() {
		EventStore store = (EventStore) this.value;
		long cutoff = ((TimeSource) store.clock).getTime() - store.config.eventCleanUpAge;
		SQLiteDatabase database = store.getDatabase();
		database.beginTransaction();
		try {
			Integer integer = database.delete("events", "timestamp_ms < ?", new String[] { String.valueOf(cutoff) });
			database.setTransactionSuccessful();
			return integer;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Both branches reach super.finalize, and in kind 1 the finally block ensures it runs even if
	 * the body throws.
	 */
	@Override public final void finalize() throws Throwable {
		switch (this.kind) {
			case 1:
				try {
					if ((TaskRunner) this.value != null) {
						ExecutorService executor = TaskRunner.executor;
					}
				} finally {
					super.finalize();
				}
				return;
			default:
				super.finalize();
				return;
		}
	}

	/**
	 * The helper is created on first use and stored on the factory, so every later backend from
	 * that factory shares it.
	 */
	@Override public final AnimationBackend createBackend(AnimatedImageResult result, Rect rect) {
		Object obj = this.value;
		AnimationHelper helper;
		if (((AnimatedFactoryV2Impl) obj).g == null) {
			helper = new AnimationHelper(15);
			((AnimatedFactoryV2Impl) obj).g = helper;
		} else {
			AnimationHelper existing = ((AnimatedFactoryV2Impl) obj).g;
			helper = existing;
		}
		return new AnimationBackend(helper, result, rect, ((AnimatedFactoryV2Impl) obj).d);
	}

	@Override public final void onItemUpdated(TrackedRequest request) {
		((TargetTracker) this.value).getClass();
	}

	@Override public final void onEvent(Bundle bundle) {
		((AnalyticsBridgeImpl) ((AnalyticsBridge) this.value)).logEvent("clx", "_ae", bundle);
	}

	/**
	 * Insets are kept only when the bar fits system windows; otherwise null is stored. When the
	 * stored value changes, the three cached fields reset to -1. The incoming insets are returned
	 * unconsumed either way.
	 */
	@Override public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
		AppBarLayout appBarLayout = (AppBarLayout) this.value;
		WindowInsetsCompat fitsSystemWindows = !ViewCompat.getFitsSystemWindows(appBarLayout)
			? null : windowInsetsCompat;

		if (!ObjectsCompat.equals(appBarLayout.f, fitsSystemWindows)) {
			appBarLayout.f = fitsSystemWindows;
			appBarLayout.a = -1;
			appBarLayout.b = -1;
			appBarLayout.c = -1;
		}
		return windowInsetsCompat;
	}

	/**
	 * Completion is forwarded only when a native listener is set; otherwise it is dropped.
	 */
	@Override public final void onComplete(MediaView mediaView) {
		if (((NativeAdWrapper) this.value).adapter.mNativeListener != null) {
			((NativeAdWrapper) this.value).adapter.mNativeListener.onVideoEnd(((NativeAdWrapper) this.value).adapter);
		}
	}

	@Override public final void onEnterFullscreen(MediaView mediaView) {
	}

	@Override public final void onExitFullscreen(MediaView mediaView) {
	}

	@Override public final void onFullscreenBackground(MediaView mediaView) {
	}

	@Override public final void onFullscreenForeground(MediaView mediaView) {
	}

	@Override public final void onPause(MediaView mediaView) {
	}

	@Override public final void onPlay(MediaView mediaView) {
	}

	@Override public final void onVolumeChange(MediaView mediaView, float volume) {
	}

	public final int pairCount() {
		return ((String[]) this.value).length / 2;
	}

	@Override public final ParcelFileDescriptor rewind() {
		return ((FileDescriptorRewinder) this.value).rewind();
	}

	/**
	 * Unlike start, this checks the animator for null before cancelling.
	 */
	@Override public final void stop() {
		AnimatorSet animatorSet;
		Object obj = this.value;
		if (((PressButtonInteractView) obj).d != null) {
			animatorSet = ((PressButtonInteractView) obj).d;
			animatorSet.cancel();
		}
	}

	/**
	 * The error is always logged, but it is posted to the dispatcher only when its handler exists.
	 */
	public final void reportAudioSinkError(Exception exc) {
		LogUtil.logError("MediaCodecAudioRenderer", "Audio sink error", exc);
		AudioEventDispatcher dispatcher = ((AudioRenderer) this.value).eventDispatcher;
		Handler handler = (Handler) dispatcher.handler;
		if (handler != null) {
			handler.post(new AudioErrorTask(dispatcher, exc, 0));
		}
	}

	/**
	 * Adds or removes under the registry's lock. The set ignores duplicate adds and removal of
	 * absent requests.
	 */
	public final void updateListener(Object obj, boolean added) {
		TrackedRequest request = (TrackedRequest) obj;
		RequestRegistry registry = (RequestRegistry) this.value;
		synchronized (registry) {
			if (added) {
				((LinkedHashSet<TrackedRequest>) registry.requests).add(request);
			} else {
				((LinkedHashSet<TrackedRequest>) registry.requests).remove(request);
			}
		}
	}

	/**
	 * Only opens the transaction and returns null; the caller must mark success and end it on the
	 * same database.
	 */
	public final Object beginDatabaseTransaction() {
		SQLiteDatabase database = (SQLiteDatabase) this.value;
		PayloadEncoding encoding = EventStore.ENCODING;
		database.beginTransaction();
		return null;
	}

	/**
	 * Builds and logs a debug message, then submits a handling task to the background worker. It
	 * waits for that task while still holding the controller's lock, so concurrent crashes are
	 * handled one at a time. Any exception from waiting is swallowed.
	 */
	public final void handleUncaughtException(DialogButtonListener dialogButtonListener, Thread thread, Throwable throwable) {
		CrashController controller = (CrashController) this.value;
		synchronized (controller) {
			StringBuilder append = new StringBuilder("Crashlytics is handling uncaught exception \"");
			append.append(throwable);
			append.append("\" from thread ");
			append.append(thread.getName());
			String message = append.toString();
			if (Log.isLoggable("FirebaseCrashlytics", 3)) {
				Log.d("FirebaseCrashlytics", message, null);
			}
			Date date = new Date();
			CrashHandlingTask handlingTask = new CrashHandlingTask(controller, date, throwable, thread, dialogButtonListener);
			Task task = controller.backgroundWorker.submit(handlingTask);
			try {
				TaskAwaiter.await(task);
			} catch (Exception ignored) {

			}
		}
	}
}
