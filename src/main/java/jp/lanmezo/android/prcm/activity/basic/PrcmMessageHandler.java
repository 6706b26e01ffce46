/*
 * Relays handler messages to the PrcmActivityV2 given by setActivity. While no activity is set,
 * each message is put back at the front of the queue to be tried again. An IllegalStateException
 * raised on the way is reported to Crashlytics and logged instead of propagating.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.os.Message;

import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.MessageHandler;

class PrcmMessageHandler extends MessageHandler {

    static final int MESSAGE_DIALOG_SHOW = 1;
    static final int MESSAGE_DIALOG_DISMISS = 2;

    private PrcmActivityV2 activity;

    public PrcmMessageHandler() {
    }

    @Override
    public final void processMessage(Message msg) {

        try {
            if (activity == null) {
                sendMessageAtFrontOfQueue(msg);
            } else {
                activity.processHandlerMessage(msg);
            }
        } catch (IllegalStateException e) {
            CrashlyticsUtils.recordException(e);
            Log.printStackTrace(e);
        }
    }

    public void setActivity(PrcmActivityV2 activity) {
        this.activity = activity;
    }
}
