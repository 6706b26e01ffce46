package app.glide.runtime;

import java.util.concurrent.ThreadFactory;

import threading.WorkerThread;

/**
 * Creates either the glide active-resources thread or a worker thread, depending on {@code kind}.
 */
public final class GlideThreadFactory implements ThreadFactory {

    public final int kind;

    public GlideThreadFactory(int _kind) {
        kind = _kind;
    }

    @Override
    public Thread newThread(Runnable msg) {
        // Kind 0 names the thread glide-active-resources and runs the task at background priority.
        // Every other kind gets a WorkerThread.
        switch (kind) {
            case 0:
                return new Thread(new DispatchRunnable(this, msg, 0), "glide-active-resources");
            default:
                return new WorkerThread(msg);
        }
    }
}
