package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.service.ImageDownloadService;
import jp.lanmezo.android.prcm.util.FileUtils;
import stubserver.StubServer;

/** J14: the viewer's download button saves the picture's original image on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class J14DownloadTest {
    @Test
    public void downloadButtonSavesThePicture() throws Exception {
        StubServer s = Host.server();
        int owner = s.addUser("さくら主");
        s.addPicture(owner, "j14さくら", "", "j14さくら");
        s.addAccount("j14@example.com", "password", "j14さん");
        // The keys as the app stores them after its login (the login itself is J2).
        ApiAccessKey key = ApiAuth.authAccount("j14@example.com", "password");
        Preferences.setAccountId(Host.app(), key.viewUserId);
        Preferences.setApiKeyForAccount(Host.app(), key.accessKey);

        // The device's storage has room (Robolectric's file system reports no free blocks otherwise).
        ShadowStatFs.registerStats(Host.app().getExternalCacheDir(), 1000, 1000, 1000);
        // A returning user: the grid's first-search tooltip (J43) was seen before.
        Preferences.setTutorialGridTooltipShown(Host.app(), true);
        Host host = new Host();
        Activity flick = J11FlickViewerTest.openViewer(host, "j14さくら");
        flick.findViewById(R.id.download_btn).performClick();
        host.settle(300);
        flick.findViewById(R.id.btnOk).performClick();

        // Android starts the service the app asked for.
        Intent[] started = new Intent[1];
        host.runUntil(() -> (started[0] = shadowOf(Host.app()).getNextStartedService()) != null, 10000);
        Robolectric.buildService(ImageDownloadService.class, started[0]).create().startCommand(0, 1);
        File dir = new File(FileUtils.getDownloadPath());
        host.runUntil(() -> dir.listFiles() != null && dir.listFiles().length > 0 && dir.listFiles()[0].length() > 0, 10000);
        assertTrue(dir.listFiles()[0].isFile());
    }
}
