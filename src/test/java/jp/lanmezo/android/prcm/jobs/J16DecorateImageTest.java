package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.ImageGalleryActivity;
import jp.lanmezo.android.prcm.host.Host;
import jp.lanmezo.android.prcm.imagedecoration.ImageDecorationActivity;
import jp.lanmezo.imagedecoration.model.sticker.Sticker;
import jp.lanmezo.imagedecoration.model.sticker.TextSticker;
import jp.lanmezo.imagedecoration.view.StickerView;
import stubserver.StubServer;

/** J16: a gallery picture goes through the decoration screen, whose exported image reaches the upload screen and is posted. */
@RunWith(RobolectricTestRunner.class)
public class J16DecorateImageTest {

    @Test
    public void galleryPictureIsDecoratedAndPosted() throws Exception {
        // As on a device, the screens' windows are shown (legacy graphics leaves them invisible), so the decoration
        // screen's Fresco views load the photo. (Read when each window is added; this class runs in its own JVM.)
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        StubServer server = Host.server();
        int me = server.addAccount("j16@example.com", "pass1234", "デコ");
        server.addAlbum(me, "デコアルバム");
        int pack = server.addStampPackage("ハート", 3);
        android.net.Uri photo = J15UploadPicturesTest.saveToMediaStore("j16", J15UploadPicturesTest.png(0xeeaa33));
        J15UploadPicturesTest.saveToMediaStore("j16b", J15UploadPicturesTest.png(0x3366cc));
        J15UploadPicturesTest.logIn("j16@example.com", "pass1234");
        Host host = new Host();
        host.launchMain();
        // The user has let the app read pictures.
        org.robolectric.Shadows.shadowOf(Host.app()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        // The home footer's upload button offers the post options; "edit" opens the gallery for one picture.
        Activity home = host.runUntil(() -> host.current() != null, 10000);
        Screen.click(home, "投稿");
        host.settle(300);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.imgPostEdit).performClick();
        Activity gallery = host.runUntil(() -> host.current() instanceof ImageGalleryActivity
                && ((RecyclerView) host.current().findViewById(R.id.image_gallery_list)).getChildCount() > 2, 10000);
        RecyclerView grid = gallery.findViewById(R.id.image_gallery_list);
        // The user scrolls down to the older photo and taps its cell (RecyclerView finds it by the photo's id); that photo is decorated.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        host.settle(200);
        grid.findViewHolderForItemId(android.content.ContentUris.parseId(photo)).itemView.findViewById(R.id.image).performClick();
        Activity deco = host.runUntil(() -> host.current() instanceof ImageDecorationActivity, 10000);
        jp.lanmezo.android.prcm.api.data.list.ImageGallerySelectedList picked = deco.getIntent().getParcelableExtra("image_gallery_selected_list");
        assertEquals(photo, picked.getObjects().values().iterator().next().getUri());
        // The photo is shown and the sticker canvas takes its size.
        StickerView canvas = deco.findViewById(R.id.motionView);
        host.runUntil(() -> canvas.getWidth() > 0 && canvas.getHeight() > 0, 10000);

        // Stamp tab: the stand-in's package is downloaded and unzipped on the first tap, then its first stamp is put on the canvas.
        RecyclerView packs = deco.findViewById(R.id.recycler_view_sticker_pack);
        RecyclerView stamps = deco.findViewById(R.id.recyclerView);
        deco.findViewById(R.id.tab_layout).findViewWithTag("TabText_1").performClick();
        host.runUntil(() -> packs.getChildCount() == 1, 5000);
        packs.getChildAt(0).performClick();
        host.runUntil(() -> stamps.getChildCount() == 3, 10000);
        stamps.getChildAt(0).performClick();
        host.runUntil(() -> canvas.getStickerList().size() == 1, 10000);
        assertEquals(pack + " 1", canvas.getStickerList().get(0).getServerId());
        assertCentredInside(canvas, canvas.getStickerList().get(0));

        // Text tab: a caption with an NG word is refused; another goes on to the font list, whose built-in font is chosen.
        deco.findViewById(R.id.tab_layout).findViewWithTag("TabText_2").performClick();
        EditText caption = host.runUntil(() -> deco.findViewById(R.id.edtInputCaption) != null, 5000).findViewById(R.id.edtInputCaption);
        caption.setText("殺す気？");
        deco.findViewById(R.id.btn_next).performClick();
        host.settle(500);
        assertNull(deco.findViewById(R.id.btnNext));
        caption.setText("デコ");
        deco.findViewById(R.id.btn_next).performClick();
        // The font list is the screen holding the Next button (the canvas below has its own list).
        View fontList = (View) host.runUntil(() -> deco.findViewById(R.id.btnNext) != null, 5000).findViewById(R.id.btnNext).getParent().getParent();
        RecyclerView fonts = fontList.findViewById(R.id.recyclerView);
        host.runUntil(() -> fonts.getChildCount() > 0, 5000);
        fonts.getChildAt(0).performClick();
        deco.findViewById(R.id.btnNext).performClick();
        // The font list hands the text back to the canvas 300 ms later.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        host.runUntil(() -> canvas.getStickerList().size() == 2, 5000);
        TextSticker text = (TextSticker) canvas.getStickerList().get(1);
        assertEquals("デコ", text.getText());
        assertCentredInside(canvas, text);

        // The text is dragged on the canvas; undo puts it back, undo again takes it off, redo brings it back.
        float[] before = values(text);
        PointF middle = text.getMappedCenterPoint();
        touch(canvas, MotionEvent.ACTION_DOWN, middle.x, middle.y);
        touch(canvas, MotionEvent.ACTION_MOVE, middle.x + 30, middle.y + 40);
        touch(canvas, MotionEvent.ACTION_UP, middle.x + 30, middle.y + 40);
        assertEquals(before[Matrix.MTRANS_Y] + 40, values(text)[Matrix.MTRANS_Y], 0.01);
        deco.findViewById(R.id.iv_undo).performClick();
        assertArrayEquals(before, values(text), 0.01f);
        deco.findViewById(R.id.iv_undo).performClick();
        assertEquals(1, canvas.getStickerList().size());
        deco.findViewById(R.id.iv_redo).performClick();
        assertEquals("デコ", ((TextSticker) canvas.getStickerList().get(1)).getText());

        deco.findViewById(R.id.btn_save_image).performClick();
        Activity upload = host.runUntil(() -> host.current() instanceof jp.lanmezo.android.prcm.activity.ImageUploadMultiActivity, 15000);
        host.runUntil(() -> upload.findViewById(R.id.apply_btn).isEnabled()
                && ((android.widget.TextView) upload.findViewById(R.id.tv_album)).getText().length() > 0, 10000);
        assertEquals("[TreasureDecorate{type=STAMP, option='" + pack + " 1'}, TreasureDecorate{type=TEXT, option='0'}]", String.valueOf(upload.getIntent().getParcelableArrayListExtra("treasure_data_list")));
        ((android.widget.EditText) upload.findViewById(R.id.et_title)).setText("デコった写真");
        upload.findViewById(R.id.apply_btn).performClick();
        // The upload screen closes once it has handed the reserved picture to the upload service (the home screen's
        // push-token services, started at launch, wait in the same queue, so a started service alone does not say so).
        host.runUntil(upload::isFinishing, 10000);
        host.runServices();
        host.runUntil(() -> server.pictures(me).size() == 1, 10000);
        assertEquals("[デコった写真 [] in デコアルバム]", server.pictures(me).toString());
    }

    /**
     * A long caption goes on the canvas wrapped at 22 characters a line; a drag that the system cancels is undone in
     * one step.
     */
    @Test
    public void longCaptionWrapsAndCancelledDragIsUndone() throws Exception {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        StubServer server = Host.server();
        int me = server.addAccount("j16c@example.com", "pass1234", "デコ2");
        server.addAlbum(me, "デコアルバム2");
        android.net.Uri photo = J15UploadPicturesTest.saveToMediaStore("j16c", J15UploadPicturesTest.png(0x55aa33));
        J15UploadPicturesTest.logIn("j16c@example.com", "pass1234");
        Host host = new Host();
        host.launchMain();
        org.robolectric.Shadows.shadowOf(Host.app()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity home = host.runUntil(() -> host.current() != null, 10000);
        Screen.click(home, "投稿");
        host.settle(300);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.imgPostEdit).performClick();
        Activity gallery = host.runUntil(() -> host.current() instanceof ImageGalleryActivity
                && ((RecyclerView) host.current().findViewById(R.id.image_gallery_list)).findViewHolderForItemId(android.content.ContentUris.parseId(photo)) != null, 10000);
        RecyclerView grid = gallery.findViewById(R.id.image_gallery_list);
        grid.findViewHolderForItemId(android.content.ContentUris.parseId(photo)).itemView.findViewById(R.id.image).performClick();
        Activity deco = host.runUntil(() -> host.current() instanceof ImageDecorationActivity, 10000);
        StickerView canvas = deco.findViewById(R.id.motionView);
        host.runUntil(() -> canvas.getWidth() > 0 && canvas.getHeight() > 0, 10000);

        deco.findViewById(R.id.tab_layout).findViewWithTag("TabText_2").performClick();
        EditText caption = host.runUntil(() -> deco.findViewById(R.id.edtInputCaption) != null, 5000).findViewById(R.id.edtInputCaption);
        // A long caption goes through the font list to the canvas.
        String longText = "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをんアイウ";
        caption.setText(longText);
        deco.findViewById(R.id.btn_next).performClick();
        View fontList = (View) host.runUntil(() -> deco.findViewById(R.id.btnNext) != null, 5000).findViewById(R.id.btnNext).getParent().getParent();
        RecyclerView fonts = fontList.findViewById(R.id.recyclerView);
        host.runUntil(() -> fonts.getChildCount() > 0, 5000);
        fonts.getChildAt(0).performClick();
        deco.findViewById(R.id.btnNext).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        host.runUntil(() -> canvas.getStickerList().size() == 1, 5000);
        TextSticker text = (TextSticker) canvas.getStickerList().get(0);
        assertEquals(longText, text.getText().replace("\n", ""));
        for (String line : text.getText().split("\n")) {
            assertTrue(line, line.length() <= 22);
        }

        // The system cancels a drag (a parent takes the gesture); one undo puts the text back where it was.
        float[] before = values(text);
        PointF middle = text.getMappedCenterPoint();
        touch(canvas, MotionEvent.ACTION_DOWN, middle.x, middle.y);
        touch(canvas, MotionEvent.ACTION_MOVE, middle.x + 30, middle.y + 40);
        touch(canvas, MotionEvent.ACTION_CANCEL, middle.x + 30, middle.y + 40);
        deco.findViewById(R.id.iv_undo).performClick();
        assertEquals(1, canvas.getStickerList().size());
        assertArrayEquals(before, values(canvas.getStickerList().get(0)), 0.01f);
    }

    private static void touch(StickerView canvas, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The canvas puts a new sticker in its middle, scaled to fit inside it. */
    private static void assertCentredInside(StickerView canvas, Sticker sticker) {
        assertEquals(canvas.getWidth() / 2f, sticker.getMappedCenterPoint().x, 0.5);
        assertEquals(canvas.getHeight() / 2f, sticker.getMappedCenterPoint().y, 0.5);
        float[] corners = sticker.getMappedBoundPoints();
        for (int i = 0; i < corners.length; i += 2) {
            assertTrue(corners[i] >= 0 && corners[i] <= canvas.getWidth() && corners[i + 1] >= 0 && corners[i + 1] <= canvas.getHeight());
        }
    }

    private static float[] values(Sticker sticker) {
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        return values;
    }
}
