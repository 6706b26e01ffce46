package jp.lanmezo.android.prcm.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Main;

/** Run by {@link Start}: the program's start on the Robolectric host, printing the screen it ends on. */
@RunWith(RobolectricTestRunner.class)
public class StartOnHost {
    @Test
    public void start() throws Exception {
        Main.sample(Host.server());
        Host host = new Host();
        host.launchMain();
        System.out.println(Host.describe(host.settle(3000)));
    }
}
