package jp.lanmezo.android.prcm.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run Android's own code (registered in robolectric.properties). Robolectric's
 * ShadowTabHost adds each tab's indicator to the host instead of to its TabWidget, where Android
 * puts it and where the app's tab screens read it (TabWidget.getChildTabViewAt).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** Its tab specs keep their indicator and content as Android's do. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
