/*
 * Deferred job that records a timestamp and key in the owning controller's storage cache, unless
 * the controller has already been closed by the time it runs.
 */
package app.remoteconfig;

import java.util.concurrent.Callable;

public final class RetryTask implements Callable {
    public final ConfigController owner;
    public final String key;
    public final long timestamp;

    public RetryTask(ConfigController settings, long timestamp, String key) {
        this.owner = settings;
        this.timestamp = timestamp;
        this.key = key;
    }

    @Override
    public final Object call() {
        ConfigController controller = this.owner;
        // A closed controller makes the call do nothing; the result is null either way.
        if (!controller.isClosed()) {
            controller.storage.cache.record(this.timestamp, this.key);
        }
        return null;
    }
}
