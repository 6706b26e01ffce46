package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.ImageGalleryActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.imagedecoration.ImageDecorationActivity;
import stubserver.StubServer;

/** J16: a gallery picture goes through the decoration screen, whose exported image reaches the upload screen and is posted. */
@RunWith(RobolectricTestRunner.class)
public class J16DecorateImageTest {

    @Test
    public void galleryPictureIsDecoratedAndPosted() throws Exception {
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
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image).performClick();
        Activity deco = host.runUntil(() -> host.current() instanceof ImageDecorationActivity, 10000);
        host.settle(2000);
        deco.findViewById(jp.lanmezo.imagedecoration.R.id.btn_save_image).performClick();
        Activity upload = host.runUntil(() -> host.current() instanceof jp.lanmezo.android.prcm.activity.ImageUploadMultiActivity, 15000);
        host.runUntil(() -> upload.findViewById(R.id.apply_btn).isEnabled()
                && ((android.widget.TextView) upload.findViewById(R.id.tv_album)).getText().length() > 0, 10000);
        ((android.widget.EditText) upload.findViewById(R.id.et_title)).setText("デコった写真");
        upload.findViewById(R.id.apply_btn).performClick();
        host.runUntil(() -> org.robolectric.Shadows.shadowOf(Host.app()).peekNextStartedService() != null, 10000);
        host.runServices();
        host.runUntil(() -> server.pictures(me).size() == 1, 10000);
        assertEquals("[デコった写真 [] in デコアルバム]", server.pictures(me).toString());
    }
}
