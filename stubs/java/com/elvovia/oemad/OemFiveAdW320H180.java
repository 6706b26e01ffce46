// Stand-in for the Five "OEM" 320x180 ad slot (com.elvovia.oemad.OemFiveAdW320H180): an ad service
// that is not rebuilt. The slot stays an empty view; loadAd() ends in onOemFiveAdError(NO_FILL) on
// the main thread and the state becomes ERROR.
package com.elvovia.oemad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class OemFiveAdW320H180 extends FrameLayout implements OemFiveAdInterface {

    private final String slotId;
    private final int width;
    private OemFiveAdListener listener;
    private OemFiveAdState state = OemFiveAdState.NOT_LOADED;

    public OemFiveAdW320H180(Context context, String slotId, int width) {
        super(context);
        this.slotId = slotId;
        this.width = width;
    }

    public void setListener(OemFiveAdListener listener) {
        this.listener = listener;
    }

    public OemFiveAdState getState() {
        return state;
    }

    public void loadAd() {
        state = OemFiveAdState.LOADING;
        new Handler(Looper.getMainLooper()).post(() -> {
            state = OemFiveAdState.ERROR;
            OemFiveAdListener l = listener;
            if (l != null) {
                l.onOemFiveAdError(this, OemFiveAdListener.ErrorCode.NO_FILL);
            }
        });
    }
}
