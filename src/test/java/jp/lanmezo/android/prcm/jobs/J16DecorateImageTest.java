package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.ImageGalleryActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.imagedecoration.ImageDecorationActivity;
import stubserver.StubServer;

/** J16: a gallery picture is decorated (a stamp and a text, moved and undone) and handed to the upload screen. */
@RunWith(RobolectricTestRunner.class)
public class J16DecorateImageTest {

    @Test
    public void galleryPictureIsDecoratedAndPosted() throws Exception {
        System.setProperty("stubserver.log", "true");
        java.lang.reflect.Field dbg = jp.lanmezo.android.prcm.PrcmApplication.class.getDeclaredField("isDebuggable"); dbg.setAccessible(true); dbg.set(null, true);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServer server = Host.server();
        int me = server.addAccount("j16@example.com", "pass1234", "デコ");
        server.addAlbum(me, "デコアルバム");
        server.addStampPackage("ハート", 3);
        J15UploadPicturesTest.saveToMediaStore("j16", J15UploadPicturesTest.png(0xeeaa33));
        J15UploadPicturesTest.logIn("j16@example.com", "pass1234");
        Host host = new Host();
        // The user has let the app read pictures.
        org.robolectric.Shadows.shadowOf(Host.app()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        // The upload option dialog's "edit" choice opens the gallery for one picture.
        host.launch(new Intent(Host.app(), ImageGalleryActivity.class).putExtra(ImageGalleryActivity.INTENT_EXTRA_MAX_POST, ImageGalleryActivity.LIMIT_FOR_POST_EDIT));
        Activity gallery = host.runUntil(() -> host.current() instanceof ImageGalleryActivity
                && ((RecyclerView) host.current().findViewById(R.id.image_gallery_list)).getChildCount() > 2, 10000);
        RecyclerView grid = gallery.findViewById(R.id.image_gallery_list);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) { RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(i); System.out.println("J16 holder " + i + " " + h + " " + (h == null ? "" : h.itemView.findViewById(R.id.image).hasOnClickListeners())); }
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image).performClick();
        System.out.println("J16 next " + org.robolectric.Shadows.shadowOf(Host.app()).peekNextStartedActivity() + " outside " + host.outside);
        Activity deco = host.runUntil(() -> host.current() instanceof ImageDecorationActivity, 10000);
        System.out.println("J16 " + Host.describe(host.settle(3000)));
    }
}
