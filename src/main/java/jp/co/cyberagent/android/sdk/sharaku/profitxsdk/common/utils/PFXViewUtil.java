/*
 * Visits every non-group view under a view group, depth first.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils;

import android.view.View;
import android.view.ViewGroup;

public class PFXViewUtil {
    public interface PFXViewHandle {
        void handle(View v);
    }

    public static void handleViews(ViewGroup root, PFXViewHandle handle) {
        final int childCountSize = root.getChildCount();
        // Group views, including the root, are never passed to the handler. For a root holding a
        // TextView and a LinearLayout that contains an ImageView, the handler sees the TextView,
        // then the ImageView.
        for (int i = 0; i < childCountSize; i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                handleViews((ViewGroup) child, handle);
            } else {
                handle.handle(child);
            }
        }
    }
}
