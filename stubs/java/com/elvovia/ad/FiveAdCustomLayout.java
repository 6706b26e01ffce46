// Stand-in for the Five ad SDK (com.elvovia.ad.FiveAdCustomLayout): an ad service that is not
// rebuilt. The slot stays an empty view; loading ends in onFiveAdError(NO_FILL) on the main thread
// and the state becomes ERROR, so the app's own fallback code runs.
package com.elvovia.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class FiveAdCustomLayout extends FrameLayout implements FiveAdInterface {

    private final String slotId;
    private final int width;
    private FiveAdListener listener;
    private FiveAdState state = FiveAdState.NOT_LOADED;

    public FiveAdCustomLayout(Context context, String slotId) {
        this(context, slotId, 0);
    }

    public FiveAdCustomLayout(Context context, String slotId, int width) {
        super(context);
        this.slotId = slotId;
        this.width = width;
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public FiveAdState getState() {
        return state;
    }

    public void loadAd() {
        loadAdAsync();
    }

    public void loadAdAsync() {
        state = FiveAdState.LOADING;
        new Handler(Looper.getMainLooper()).post(() -> {
            state = FiveAdState.ERROR;
            FiveAdListener l = listener;
            if (l != null) {
                l.onFiveAdError(this, FiveAdListener.ErrorCode.NO_FILL);
            }
        });
    }
}
