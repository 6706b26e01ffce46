package jp.lanmezo.android.prcm.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-thread Handler that can be paused: messages that arrive while paused (for example while
 * the activity or fragment is stopped and may not show dialogs) are kept, and handed to
 * processMessage in their order once resume is called.
 * PrcmFragment.MessageHandler and the activities' PrcmMessageHandler extend it.
 */
public abstract class MessageHandler extends Handler {

    private final List<Message> pending = new ArrayList<>();
    /**
     * A new handler is paused: nothing is handled before the host's first resume (which also
     * hands the host to the subclass).
     */
    private boolean paused = true;

    public MessageHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Handles one message while not paused. msg is a copy the handler owns, so it may be sent
     * again.
     */
    public abstract void processMessage(Message msg);

    public final void sendMessage(int what, Bundle data) {
        final Message msg = obtainMessage(what);
        msg.setData(data);
        sendMessage(msg);
    }

    public final synchronized void pause() {
        paused = true;
    }

    public final void resume() {
        final List<Message> queued;
        synchronized (this) {
            paused = false;
            queued = new ArrayList<>(pending);
            pending.clear();
        }
        for (Message msg : queued) {
            sendMessage(msg);
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        synchronized (this) {
            if (paused) {
                pending.add(Message.obtain(msg));
                return;
            }
        }
        processMessage(Message.obtain(msg));
    }
}
