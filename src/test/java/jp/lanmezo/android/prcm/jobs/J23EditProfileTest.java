package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.host.Host;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class J23EditProfileTest {
    @Test
    public void editNameAndDescription() throws Exception {
        SocialHost s = new SocialHost().signedIn("nana");
        // The picture's last two values are what the recent tags row must show at the end, as 空
        // then 猫.
        s.server.addPicture(s.me, "cat", "", "猫", "空");
        Activity mypage = s.mypage();
        s.until("nana");
        s.click("編集");
        Activity edit = s.host.current();
        assertEquals("ProfileSettingActivity", edit.getClass().getSimpleName());
        s.until("nana");
        // no Twitter account linked: the link button is offered and sends the browser to the web's sign-in page
        assertTrue(edit.findViewById(R.id.btn_prof_twitter).isShown());
        s.click(R.id.btn_prof_twitter);
        // The intents the app sends outside are collected in order; the newest one is the link
        // button's.
        s.host.runUntil(() -> !s.host.outside.isEmpty(), 10000);
        assertEquals("/sign-in-signature", s.host.outside.get(s.host.outside.size() - 1).getData().getPath());
        ((EditText) edit.findViewById(R.id.nickname_edt)).setText("nana chan");
        ((EditText) edit.findViewById(R.id.profile_caption_edt)).setText("I like cats");
        s.click(R.id.apply_btn);
        s.until("nana chan");
        s.until("I like cats");
        // a second save reloads My page again: its recent tags row shows each of the profile's tags once
        s.click("編集");
        ((EditText) s.host.current().findViewById(R.id.profile_caption_edt)).setText("I like cats and dogs");
        s.click(R.id.apply_btn);
        s.until("I like cats and dogs");
        ViewGroup tags = s.host.current().findViewById(R.id.recent_use_tags);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Each tag cell is a group whose child at index 1 holds the text. Joining with
            // trailing spaces turns the two tags into "空 猫 ".
            shown.append(((TextView) ((ViewGroup) tags.getChildAt(i)).getChildAt(1)).getText()).append(' ');
        }
        // After two saves, and so two reloads, each tag appears once.
        assertEquals("空 猫 ", shown.toString());
    }

    @Test
    public void descriptionEditedFromTheSettingsMenuShowsOnMypage() throws Exception {
        SocialHost s = new SocialHost().signedIn("rin");
        Activity mypage = s.mypage();
        s.until("rin");
        s.click(jp.lanmezo.android.prcm.view.buttons.SettingsTitlebarIconView.class);
        Activity menu = s.host.current();
        s.click("プロフィール設定");
        Activity edit = s.host.current();
        s.until("rin");
        ((EditText) edit.findViewById(R.id.profile_caption_edt)).setText("I like dogs");
        s.click(R.id.apply_btn);
        s.until("I like dogs");
    }

    @Test
    public void iconFromGalleryAndBackgroundFromCameraAreCroppedAndSaved() throws Exception {
        SocialHost s = new SocialHost().signedIn("mio");
        s.mypage();
        s.until("mio");
        s.click("編集");
        Activity edit = s.host.current();
        s.until("mio");
        // The permissions are granted before the picker opens, so neither path stops at a
        // permission request.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // icon: the gallery hands back a picture, then the crop app crops it
        Uri picked = J15UploadPicturesTest.saveToMediaStore("icon", png(640, 480, 0x3366cc));
        s.click(R.id.profile_image);
        choose(s, R.id.image_post_intent_type_library_btn);
        Intent gallery = s.host.outside.get(s.host.outside.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Hands the picked URI back to the edit screen as the gallery's OK result.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        crop(s, edit);

        // background: the camera writes its photo to the app's file, then the crop app crops it
        s.click(R.id.profile_bg_image);
        choose(s, R.id.image_post_intent_type_camera_btn);
        Intent camera = s.host.outside.get(s.host.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's result carries no data, so the photo is written to the URI the screen
        // passed as EXTRA_OUTPUT.
        write(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), png(640, 480, 0xcc6633));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        crop(s, edit);

        // the screen shows the new icon (the background's centre-crop draws no pixels under Robolectric), and saving sends both
        ImageView icon = edit.findViewById(R.id.profile_image);
        // The expected pixel includes full alpha, since the PNG has none and is read back opaque.
        s.host.runUntil(() -> icon.getDrawable() instanceof RoundedBitmapDrawable && centre(((RoundedBitmapDrawable) icon.getDrawable()).getBitmap()) == 0xff3366cc, 10000);
        s.click(R.id.apply_btn);
        s.host.runUntil(edit::isFinishing, 10000);
        // The server keeps the size of each uploaded image: the icon at 195x195 and the background
        // at 1080x660. These sizes come from the outputX and outputY the screen asked the crop app
        // for.
        assertEquals("[195x195, 1080x660]", s.server.profileImages(s.me).toString());
    }

    private static void choose(SocialHost s, int button) {
        // Taps one button of the source picker dialog, then lets the screen start the chosen
        // intent.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        s.host.settle(1000);
    }

    /** Plays the crop app the screen started: writes the picture scaled to the asked size to its output and returns OK. */
    private static void crop(SocialHost s, Activity edit) throws Exception {
        s.host.settle(1000);
        Intent crop = s.host.outside.get(s.host.outside.size() - 1);
        // The newest outside intent must be the crop request started after the picture arrived.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        BufferedImage in = ImageIO.read(Host.app().getContentResolver().openInputStream(crop.getData()));
        // The output takes the requested outputX and outputY sizes. If either extra is missing,
        // its default of 0 makes BufferedImage throw.
        BufferedImage out = new BufferedImage(crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), BufferedImage.TYPE_INT_RGB);
        // Scales the whole input into the requested size, for example 640x480 down to 195x195 for
        // the icon.
        out.createGraphics().drawImage(in, 0, 0, out.getWidth(), out.getHeight(), null);
        write(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), png(out));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        s.host.settle(1000);
    }

    private static int centre(Bitmap b) {
        // Reads the middle pixel; for a 195x195 bitmap that is (97, 97).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static byte[] png(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Color(int) keeps only the RGB bits, so the filled picture is opaque.
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, width, height);
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void write(Uri uri, byte[] data) throws Exception {
        // Try-with-resources closes the stream, so the bytes are complete before the result is
        // delivered.
        try (OutputStream o = Host.app().getContentResolver().openOutputStream(uri)) {
            o.write(data);
        }
    }
}
