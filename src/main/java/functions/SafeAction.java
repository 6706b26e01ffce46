/*
 * Bundles helpers for a stored install id, file deletion and renaming, and error reporting, along
 * with no-op task, action and result implementations. The filesystem helpers turn each IOException
 * into an undeclared throw through sneakyThrow, so callers get the original exception without a
 * throws clause. The kind field selects how errors are reported and what toString returns.
 */
package functions;

import actions.Action;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import callbacks.DialogButtonListener;
import callbacks.Listener;

import errors.WrappedErrorException;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import operators.EmptyResult;
import operators.Result;
import operators.ResultCallable;

import tasks.Task;

import text.UrlBuilder;

import app.util.SdkUtils;

public final class SafeAction implements DialogButtonListener, Listener, ResultCallable, Task, Action {

    public final int kind;

    public SafeAction(int kind) {
        this.kind = kind;
    }

    static public String getOrCreateUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("profitx_ad_info", 0);
        // An absent or empty stored value gets a new random UUID, and the value is written back on
        // every call even when unchanged.
        String uuid = prefs.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("uuid", uuid);
        editor.apply();
        return uuid;
    }

    public final void deleteFile(File file) {
        try {
            // A failed delete counts as success when the file no longer exists, so deleting a
            // missing file is not an error.
            if (!file.delete()) {
                if (file.exists()) {
                    throw new IOException(UrlBuilder.concat("failed to delete ", file));
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 1:
                Throwable error = (Throwable) obj;
                // Both branches end in the same place: kind 1 reports the throwable as is, and
                // every other kind wraps it first.
                switch (this.kind) {
                    case 1:
                        SdkUtils.reportUncaughtError(error);
                        return;
                    default:
                        SdkUtils.reportUncaughtError(new WrappedErrorException(error));
                        return;
                }
            default:
                Throwable failure = (Throwable) obj;
                switch (this.kind) {
                    case 1:
                        SdkUtils.reportUncaughtError(failure);
                        return;
                    default:
                        SdkUtils.reportUncaughtError(new WrappedErrorException(failure));
                        return;
                }
        }
    }

    public final void deleteDirectory(File file) {
        try {
            // listFiles returns null for a path that is not a directory or cannot be read, which
            // is reported as an error.
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteDirectory(child);
                    }
                    // Contents are removed depth first and the directory itself is kept; the first
                    // failure stops the walk with earlier deletions already done.
                    if (!child.delete()) {
                        throw new IOException(UrlBuilder.concat("failed to delete ", child));
                    }
                }
                return;
            }
            throw new IOException(UrlBuilder.concat("not a readable directory: ", file));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Result call() {
        return new EmptyResult();
    }

    public final void renameFile(File file, File target) {
        try {
            // Clearing the target first lets the rename replace an existing file; a missing target
            // passes through deleteFile without error.
            deleteFile(target);
            if (!file.renameTo(target)) {
                throw new IOException("failed to rename " + file + " to " + target);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void run() {
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                return "EmptyAction";
            default:
                return super.toString();
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked at runtime, so the original exception is
        // thrown unchanged; the return type only lets callers write the call after throw.
        throw (T) thrown;
    }
}
