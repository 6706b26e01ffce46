/*
 * Drives the app under Robolectric through three picture-posting flows. The first shares two
 * MediaStore pictures in one intent and posts them with a title and tags. The second picks from
 * two galleries and posts into a chosen album. The third takes a camera photo while the gallery is
 * recreated. The static helpers build small PNG bytes, insert them into the emulated MediaStore
 * and log an account in through Preferences, and the J16 to J18 tests reuse them. Each test seeds
 * the Host server and logs in before making a Host, then steps through the screens and checks the
 * server's picture list.
 */
package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.provider.MediaStore;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.ImageGalleryActivity;
import jp.lanmezo.android.prcm.activity.ImageUploadAlbumSelectActivity;
import jp.lanmezo.android.prcm.activity.ImageUploadMultiActivity;
import jp.lanmezo.android.prcm.activity.ImageUploadTagEditActivity;
import jp.lanmezo.android.prcm.activity.ImageUploadTagEditNoticeModalActivity;
import jp.lanmezo.android.prcm.activity.MypageActivity;
import jp.lanmezo.android.prcm.activity.basic.TutorialProfileTooltipActivity;
import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.preferences.Preferences;
import stubserver.StubServer;

/** J15: pictures shared from another app are posted (reservation, then the upload service) and listed on My page. */
@RunWith(RobolectricTestRunner.class)
public class J15UploadPicturesTest {

    /** A small PNG of one colour, as a camera app would hand over. */
    static byte[] png(int rgb) throws Exception {
        // The picture is 64 by 48 RGB pixels, and each pixel is the given colour XORed with x*y,
        // so it is not flat and two colours give different bytes. For example, x=3 and y=5 give
        // rgb ^ 15, which changes only the blue byte, while the largest product, 63*47=2961, also
        // reaches into green.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb ^ (x * y));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes the PNG in memory, so no file is written, and the bytes come back as a
        // plain array.
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Saves a picture into the device's MediaStore, as a camera app does, and returns its uri. */
    static Uri saveToMediaStore(String name, byte[] data) throws Exception {
        // Only the display name, with a .png suffix, and the MIME type are set, and the resolver
        // assigns the id that ends the returned uri; J16 reads that id back with
        // ContentUris.parseId.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = Host.app().getContentResolver();
        // The row is inserted before its bytes exist, and the stream opened next writes them under
        // that uri.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // try-with-resources closes the stream, so all the bytes are written before the uri is
        // returned and any screen reads it.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(data);
        }
        return uri;
    }

    /** Signs an account of the backend stand-in in and stores its keys the way the app's login does. */
    static void logIn(String email, String password) throws Exception {
        // This authenticates the account seeded on the server. The returned key supplies the view
        // user id and the access key, which are stored with the credentials before any screen is
        // launched.
        ApiAccessKey key = ApiAuth.authAccount(email, password);
        Preferences.setAccountEmail(Host.app(), email);
        Preferences.setAccountPassword(Host.app(), password);
        Preferences.setAccountId(Host.app(), key.viewUserId);
        Preferences.setApiKeyForAccount(Host.app(), key.accessKey);
    }

    /**
     * Returns the first notification posted through the shadowed NotificationManager whose text
     * ends with the expected message. It returns null while none matches, so callers can poll it
     * inside a wait.
     */
    static Notification uploadedNotification() {
        for (Notification n : shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // String.valueOf turns a missing EXTRA_TEXT into the string "null" rather than
            // throwing, so such notifications are simply skipped.
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith("画像投稿を受け付けました")) {
                return n;
            }
        }
        return null;
    }

    /**
     * Shares two new pictures in one ACTION_SEND_MULTIPLE intent, sets a title and tags, and
     * posts. It then checks both pictures on the server and the post count on the My page that the
     * notification opens.
     */
    @Test
    public void sharedPicturesAreUploadedWithTitleAndTags() throws Exception {
        StubServer server = Host.server();
        // addAccount returns the account id, which is used below to read that account's pictures
        // from the server.
        int me = server.addAccount("j15@example.com", "pass1234", "ポスト");
        server.addAlbum(me, "はじめてのアルバム");
        logIn("j15@example.com", "pass1234");
        Host host = new Host();

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(saveToMediaStore("j15a", png(0x3366cc)));
        uris.add(saveToMediaStore("j15b", png(0xcc6633)));
        // EXTRA_STREAM carries the list of both uris, which is the shape of a multi-picture share,
        // and the type matches the PNG bytes written above.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Activity upload = host.launch(send);
        assertTrue(upload instanceof ImageUploadMultiActivity);
        // The form counts as ready only when the post button is enabled, the album label is filled
        // in and both thumbnails have been added.
        host.runUntil(() -> upload.findViewById(R.id.apply_btn).isEnabled()
                && ((TextView) upload.findViewById(R.id.tv_album)).getText().length() > 0
                && ((android.view.ViewGroup) upload.findViewById(R.id.imageUploadHorizontalScrollViewLinearLayout)).getChildCount() == 2, 10000);
        // The label shows the seeded album with a count of zero, because the server holds no
        // picture yet.
        assertEquals("はじめてのアルバム（0枚）", ((TextView) upload.findViewById(R.id.tv_album)).getText().toString());

        ((EditText) upload.findViewById(R.id.et_title)).setText("夏の空");
        // Tags: eleven are refused by the tag editor's own check, two are taken.
        upload.findViewById(R.id.layout_post_tags).performClick();
        // The tag row first opens a notice modal, and its OK button leads on to the tag editor.
        Activity notice = host.runUntil(() -> host.current() instanceof ImageUploadTagEditNoticeModalActivity, 5000);
        notice.findViewById(R.id.btn_ok).performClick();
        Activity tags = host.runUntil(() -> host.current() instanceof ImageUploadTagEditActivity, 5000);
        EditText tagText = tags.findViewById(R.id.editText);
        // Tags go one per line, so this text holds eleven tags, one more than the limit of ten
        // stated in the dialog checked below.
        tagText.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11");
        tags.findViewById(R.id.apply_btn).performClick();
        host.settle(300);
        // A refused save keeps the editor open and shows a dialog, whose message is checked next.
        assertTrue(!tags.isFinishing());
        assertEquals("タグは10個までしか設定できません！", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Two tags are within the limit, so this save closes the editor.
        tagText.setText("空\n夏");
        tags.findViewById(R.id.apply_btn).performClick();
        host.settle(300);
        assertTrue(tags.isFinishing());
        host.settle(300); // the tags go back to the upload screen

        upload.findViewById(R.id.apply_btn).performClick();
        // Under Robolectric a started service is only recorded, so the test waits for one to
        // appear and then calls host.runServices before the server can receive the pictures.
        host.runUntil(() -> shadowOf(Host.app()).peekNextStartedService() != null, 10000);
        host.runServices();
        host.runUntil(() -> server.pictures(me).size() == 2, 10000);
        // The server lists each picture as its title, its tags and its album, so both entries read
        // the same.
        assertEquals("[夏の空 [空, 夏] in はじめてのアルバム, 夏の空 [空, 夏] in はじめてのアルバム]", server.pictures(me).toString());
        // After the post a profile tooltip screen opens, and pressing back on it clears it before
        // the notification step.
        host.runUntil(() -> host.current() instanceof TutorialProfileTooltipActivity, 10000).onBackPressed();

        // The upload's notification opens My page, which lists the two pictures.
        host.runUntil(() -> uploadedNotification() != null, 10000);
        Notification done = uploadedNotification();
        // The notification's PendingIntent is unwrapped to its saved Intent, and launching that
        // Intent must open My page.
        Activity mypage = host.launch(shadowOf(done.contentIntent).getSavedIntent());
        assertTrue(mypage instanceof MypageActivity);
        // Host.describe renders the screen as text, so the count line shows 2 only once both
        // uploads are listed.
        host.runUntil(() -> Host.describe(mypage).contains("投稿数\n  MaterialTextView: 2"), 10000);
    }

    /**
     * The upload link opens the gallery with the normal limit (it gives none): a tapped photo is picked. The home footer's
     * upload button opens the gallery for normal posting; its photo goes to the upload screen, whose album picker chooses
     * the album the picture is posted into.
     */
    @Test
    public void galleriesPickAndThePostGoesToThePickedAlbum() throws Exception {
        StubServer server = Host.server();
        int me = server.addAccount("j15g@example.com", "pass1234", "ギャラリー");
        server.addAlbum(me, "はじめてのアルバム");
        server.addAlbum(me, "ふたつめのアルバム");
        // A description: the My page that the post opens shows no profile coach mark, whose shown flag would stay for
        // the other test here (the app keeps one preferences object for the whole run).
        server.setProfile(me, "花の写真", "", 0);
        saveToMediaStore("j15g", png(0x44aa88));
        logIn("j15g@example.com", "pass1234");
        // The gallery reads the MediaStore, so image-read permissions are granted before any
        // screen opens.
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Host host = new Host();
        Activity home = host.launchMain();
        // The deep link opens the gallery directly. The wait needs more than two grid children
        // because the third child is tapped next.
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/upload-gallery")));
        Activity gallery = host.runUntil(() -> host.current() instanceof ImageGalleryActivity
                && ((androidx.recyclerview.widget.RecyclerView) host.current().findViewById(R.id.image_gallery_list)).getChildCount() > 2, 10000);
        ((androidx.recyclerview.widget.RecyclerView) gallery.findViewById(R.id.image_gallery_list)).getChildAt(2).findViewById(R.id.image).performClick();
        host.settle(300);
        // A tapped picture shows the select bar. The gallery is then finished without confirming
        // the pick, so nothing from it is posted.
        assertEquals(android.view.View.VISIBLE, gallery.findViewById(R.id.select_btn_layout).getVisibility());
        gallery.finish();

        // Finishing that gallery returns to the home screen launched earlier, where the footer
        // button is found by its text.
        host.runUntil(() -> host.current() == home, 10000);
        Screen.click(home, "投稿");
        host.settle(300);
        // In the post-options dialog, imgPostNormal opens a second gallery for normal posting.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgPostNormal).performClick();
        // The check host.current() != gallery stops the wait from matching the first gallery,
        // which is finishing.
        Activity picker = host.runUntil(() -> host.current() instanceof ImageGalleryActivity && host.current() != gallery
                && ((androidx.recyclerview.widget.RecyclerView) host.current().findViewById(R.id.image_gallery_list)).getChildCount() > 2, 10000);
        ((androidx.recyclerview.widget.RecyclerView) picker.findViewById(R.id.image_gallery_list)).getChildAt(2).findViewById(R.id.image).performClick();
        // Tapping the select bar confirms the pick and moves to the upload form, which counts as
        // loaded once its album label is filled in.
        picker.findViewById(R.id.select_btn_layout).performClick();
        Activity upload = host.runUntil(() -> host.current() instanceof ImageUploadMultiActivity
                && ((TextView) host.current().findViewById(R.id.tv_album)).getText().length() > 0, 10000);
        host.settle(500); // the home screen that opened the gallery gets its result when it comes back, not under this form
        upload.findViewById(R.id.layout_post_album).performClick();
        // The album picker is tapped by text, so the wait holds until the second album's name has
        // been loaded.
        Activity albums = host.runUntil(() -> host.current() instanceof ImageUploadAlbumSelectActivity
                && Host.describe(host.current()).contains("ふたつめのアルバム"), 10000);
        Screen.click(albums, "ふたつめのアルバム");
        // The picker returns to the same form object, whose label must now start with the chosen
        // album's name.
        host.runUntil(() -> host.current() == upload
                && ((TextView) upload.findViewById(R.id.tv_album)).getText().toString().startsWith("ふたつめのアルバム"), 10000);
        ((EditText) upload.findViewById(R.id.et_title)).setText("庭の花");
        upload.findViewById(R.id.apply_btn).performClick();
        // The form finishing marks the hand-over to the upload service, and only after that are
        // services run.
        host.runUntil(upload::isFinishing, 10000);
        host.runServices();
        host.runUntil(() -> server.pictures(me).size() == 1, 10000);
        // No tags were set, so the entry shows an empty tag list and the second album.
        assertEquals("[庭の花 [] in ふたつめのアルバム]", server.pictures(me).toString());
    }

    /**
     * The gallery's camera button: the screen is recreated (a rotation) while the camera app is open, then the photo is
     * taken; the picture the camera wrote is the one picked.
     */
    @Test
    public void cameraPhotoTakenAcrossARecreatedGalleryIsPicked() throws Exception {
        Host.server().addAccount("j15c@example.com", "pass1234", "カメラ");
        logIn("j15c@example.com", "pass1234");
        // CAMERA is granted along with the image-read permissions because the first grid cell
        // starts a capture instead of picking.
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // A ResolveInfo registered for ACTION_IMAGE_CAPTURE makes the package manager resolve a
        // camera app for the capture intent.
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        Host host = new Host();
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prepics://prepics.com/upload-gallery")));
        // One cell is enough here, because cell 0 is the one tapped and it launches the camera.
        Activity gallery = host.runUntil(() -> host.current() instanceof ImageGalleryActivity
                && ((androidx.recyclerview.widget.RecyclerView) host.current().findViewById(R.id.image_gallery_list)).getChildCount() > 0, 10000);
        ((androidx.recyclerview.widget.RecyclerView) gallery.findViewById(R.id.image_gallery_list)).getChildAt(0).findViewById(R.id.image).performClick();
        // Robolectric records the started activity rather than running it. This recorded intent is
        // the one the camera result is later delivered against.
        Intent camera = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT is the uri the app gave the camera to write to, and the picked uri is
        // compared with it at the end.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // Recreating the gallery while the capture is pending acts as a rotation. Idling the main
        // looper lets the new instance come up before the result arrives.
        gallery.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Activity recreated = host.current();
        // The current screen must be a different gallery object, so the result below reaches only
        // the recreated instance.
        assertTrue(recreated instanceof ImageGalleryActivity && recreated != gallery);
        // The camera's work is done by hand: PNG bytes are written to the output uri before the
        // result is delivered.
        try (OutputStream out = Host.app().getContentResolver().openOutputStream(output)) {
            out.write(png(0x3366cc));
        }
        // RESULT_OK is sent with null data, as from a camera that wrote to EXTRA_OUTPUT, so the
        // recreated gallery must still hold that uri to pick it.
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, null);
        Intent upload = shadowOf(Host.app()).getNextStartedActivity();
        // The next started activity is the upload screen, and the first entry of its selection
        // list must carry the output uri.
        jp.lanmezo.android.prcm.api.data.list.ImageGallerySelectedList picked = upload.getParcelableExtra(ImageGalleryActivity.INTENT_EXTRA_IMAGE_GALLERY_SELECTED_LIST);
        assertEquals(output, picked.getObjects().values().iterator().next().getUri());
    }
}
