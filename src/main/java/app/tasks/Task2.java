/*
 * Holds the outcome of one asynchronous computation: a result or exception, plus completed and
 * cancelled flags, all guarded by mLock. A task finishes at most once. The first trySetResult
 * call, or the cancelling constructor, sets completed, wakes threads waiting on mLock and runs the
 * queued listeners; later trySetResult calls return false. Listeners added before completion wait
 * in tasks, while listeners added afterwards are posted straight to the shared callback executor.
 * submit runs a Callable on a given executor through TaskRunnable, which reports back through an
 * AdTemplateHelper.
 */
package app.tasks;

import ad.template.AdTemplateHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class Task2 {
    public static final Task2 trueTask;
    public static final Task2 falseTask;
    public static final ExecutorService sharedExecutor;
    public static final CallbackExecutor callbackExecutor;

    /**
     * Monitor for every read of the state fields below, and the object that waiting threads are
     * woken on when the task completes.
     */
    public final Object mLock = new Object();
    /**
     * Listeners waiting for completion; it is set to null once notifyListeners has run them, which
     * is why addListener only appends while the task is not completed.
     */
    public ArrayList tasks = new ArrayList();
    public boolean cancelled;
    public boolean completed;
    public Object result;
    public Exception exception;
    static {
        TaskExecutors d = TaskExecutors.instance;
        // Read only so that the holder class gets initialized.
        SecondaryExecutor ce = SecondaryExecutors.instance.executor;

        // Both executors come from the single TaskExecutors instance; callbackExecutor is the one
        // addListener uses to dispatch listeners.
        sharedExecutor = d.executorService;
        callbackExecutor = d.callbackExecutor;
        new Task2(null);
        // Pre-completed constants: the Boolean constructor finishes the task at once with that
        // value, so listeners added to them are dispatched immediately.
        trueTask = new Task2(Boolean.TRUE);
        falseTask = new Task2(Boolean.FALSE);
        new Task2(0);
    }

    public Task2() {
    }

    /**
     * Runs the callable on executor through a kind-0 TaskRunnable, which stores the call's value,
     * cancellation or exception on source. If execute itself throws, for example when the executor
     * refuses the job, the error is wrapped and recorded on source, so the caller still gets a
     * task object rather than an exception.
     */
    public static Task2 submit(Callable callable, Executor executor) {
        AdTemplateHelper source = new AdTemplateHelper(1);

        try {
            executor.execute(new TaskRunnable(null, source, callable, 0));
        } catch (Exception exception) {
            NoWhenBranchException kotlinNullPointerException = new NoWhenBranchException(exception);
            source.setTaskException(kotlinNullPointerException);
            return (Task2) source.payload;
        }
        return (Task2) source.payload;
    }

    /**
     * The completed check and the append share one lock hold, so a concurrent trySetResult cannot
     * finish between them and leave the listener unrun. Dispatch for an already-completed task
     * happens after the lock is released.
     */
    public final void addListener(TaskListener listener) {
        CallbackExecutor executor = callbackExecutor;
        AdTemplateHelper source = new AdTemplateHelper(1);
        boolean done;

        synchronized(mLock) {
            done = this.isCompleted();
            if (!done) {
                this.tasks.add(new DeferredListener(listener, source, executor));
            }
        }

        if (done) {
            dispatchListener(listener, this, source, executor);
        }
    }

    public final Exception getException() {
        synchronized(mLock) {
            return this.exception;
        }
    }

    public final Object getResult() {
        synchronized(mLock) {
            return this.result;
        }
    }

    public final boolean isCompleted() {
        synchronized(mLock) {
            return completed;
        }
    }

    /**
     * Failure means only that an exception is stored; a cancelled task with no exception reports
     * false.
     */
    public final boolean isFailed() {
        synchronized(mLock) {
            return this.getException() != null;
        }
    }

    /**
     * Runs each queued listener in order on the current thread while mLock is held, then drops the
     * list. A checked exception from a listener is rethrown wrapped in RuntimeException, and any
     * throw stops the remaining listeners.
     */
    public final void notifyListeners() {
        synchronized(mLock) {
            Iterator iterator = this.tasks.iterator();
            while(true) {
                if (!iterator.hasNext()) {
                    this.tasks = null;
                    break;
                }

                TaskListener listener = (TaskListener) iterator.next();

                try {
                    listener.handle(this);
                } catch (RuntimeException rt) {
                    throw rt;
                } catch (Exception error) {
                    throw new RuntimeException(error);
                }
            }
        }
    }

    /**
     * Completes the task with anyResult unless it has already finished, in which case it returns
     * false and leaves the stored result unchanged. notifyAll wakes any thread blocked on mLock
     * before the listeners run.
     */
    public final boolean trySetResult(Object anyResult) {
        synchronized(mLock) {
            if (this.completed) {
                return false;
            }

            this.completed = true;
            this.result = anyResult;
            this.mLock.notifyAll();
            notifyListeners();

            return true;
        }
    }

    /**
     * Posts the listener for an already finished task onto executor; if execute throws, the error
     * is wrapped and recorded on source rather than thrown to the caller.
     */
    public static void dispatchListener (TaskListener listener, Task2 task, AdTemplateHelper source, Executor executor) {
        try {
            executor.execute(new ListenerDispatch(null, source, listener, task, 0));
       } catch (Exception exception) {
            NoWhenBranchException kotlinNullPointerException = new NoWhenBranchException(exception);
            source.setTaskException(kotlinNullPointerException);

            return;
       }
    }

    public Task2 (Boolean anyResult) {
       trySetResult(anyResult);
    }

    // Creates a task that is already completed and cancelled.
    public Task2(int unused) {
        // Same completion path as trySetResult, but it sets cancelled instead of a result, so
        // result stays null.
        synchronized(mLock) {
            if (!this.completed) {
                this.completed = true;
                this.cancelled = true;
                this.mLock.notifyAll();
                this.notifyListeners();
            }

            return;
        }
    }

}
