/*
 * Runs the DeferredAction carried by a message whose what is 1 and reports it handled; any other
 * message returns false.
 */
package app.glide.runtime;

import android.os.Handler;
import android.os.Message;

public final class HandlerCallback implements Handler.Callback {
    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what != 1) {
            return false;
        }
        DeferredAction deferredAction = (DeferredAction) msg.obj;
        deferredAction.run();
        return true;
    }
}
