/*
 * Resolves a directory under the app's private files directory, creating it on demand, and also
 * acts as a model-loader factory. The mode fixed at construction picks both the folder and how
 * ensureDirectory reports trouble: mode 1 uses a named subfolder and the android Log, any other
 * mode uses the files directory itself. getDirectory goes through ensureDirectory, so it yields
 * null rather than throwing when the folder cannot be had.
 */
package app.fetch;

import android.content.Context;
import android.util.Log;

import com.twitter.sdk.android.core.k_2;

import java.io.File;

import model.ContextModelLoader;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.MultiModelLoaderFactory;

public final class AppFilesDirProvider implements ModelLoaderFactory {

    public final int mode;
    public final Context context;

    /**
     * Mode 3 keeps the given context as is and rejects null; every other mode stores its
     * application context, so a null context there fails with a NullPointerException.
     */
    public AppFilesDirProvider(Context context, int mode) {
        this.mode = mode;
        if (mode == 3) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Stores the context unchanged with no null check; the third int is ignored.
     */
    public AppFilesDirProvider(Context appContext, int mode, int __) {
        this.mode = mode;
        this.context = appContext;
    }

    public final File getDirectory() {
        switch (mode) {
            case 1:
                return ensureDirectory(new File(context.getFilesDir(), ".com.google.firebase.crashlytics"));
            default:
                return ensureDirectory(context.getFilesDir());
        }
    }

    /**
     * Returns the file when it already exists (a plain file passes too) or when mkdirs creates it,
     * and null otherwise after logging; a null argument also gives null. In mode 1 the null case
     * is logged only when debug logging is enabled for the tag.
     */
    public final File ensureDirectory(File file) {
        switch (mode) {
            case 1:
            {
                File directory = null;
                if (file != null) {
                    if (file.exists()) {
                        directory = file;
                    } else {
                        if (file.mkdirs()) {
                            directory = file;
                        } else {
                            Log.w("FirebaseCrashlytics", "Couldn't create file", null);
                        }
                    }
                } else if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                    Log.d("FirebaseCrashlytics", "Null File", null);
                }
                return directory;
            }
            default:
            {
                File directory = null;
                if (file != null) {
                    if (file.exists()) {
                        directory = file;
                    } else {
                        if (file.mkdirs()) {
                            directory = file;
                        } else {
                            k_2.c().c("Couldn't create file", null);
                        }
                    }
                } else {
                    k_2.c().a("Twitter", "Null File", null);
                }
                return directory;
            }
        }
    }

    /**
     * Ignores the multi factory and builds a ContextModelLoader over the stored context.
     */
    @Override
    public final ModelLoader build(MultiModelLoaderFactory multiFactory) {
        return new ContextModelLoader(context, 2);
    }

}
