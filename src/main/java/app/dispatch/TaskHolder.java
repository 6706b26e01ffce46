/*
 * Pairs an Intent with a TaskCompletionSource, whose task Dispatcher kind 0 completes with null.
 */
package app.dispatch;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskHolder {
    public final TaskCompletionSource completion = new TaskCompletionSource();
    public final Intent intent;
    public TaskHolder(Intent intent) {
        this.intent = intent;
    }
}
