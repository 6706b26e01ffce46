package jp.lanmezo.android.prcm.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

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
@Config(shadows = J16DecorateImageTest.ReusingBitmapFactory.class)
public class J16DecorateImageTest {

    /**
     * Android's BitmapFactory decodes into options.inBitmap when one is given (Fresco's decoder hands it a bitmap from
     * its pool and fails if another comes back); Robolectric's legacy BitmapFactory returns a new bitmap instead. The
     * host does what Android does: the decoded pixels go into the given bitmap.
     */
    @Implements(BitmapFactory.class)
    public static class ReusingBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeStream(InputStream in, Rect outPadding, BitmapFactory.Options options) {
            Bitmap decoded = ShadowBitmapFactory.decodeStream(in, outPadding, options);
            if (decoded == null || options == null || options.inBitmap == null) {
                return decoded;
            }
            int[] pixels = new int[decoded.getWidth() * decoded.getHeight()];
            decoded.getPixels(pixels, 0, decoded.getWidth(), 0, 0, decoded.getWidth(), decoded.getHeight());
            options.inBitmap.reconfigure(decoded.getWidth(), decoded.getHeight(), decoded.getConfig());
            options.inBitmap.setPixels(pixels, 0, decoded.getWidth(), 0, 0, decoded.getWidth(), decoded.getHeight());
            return options.inBitmap;
        }
    }

    @Test
    public void galleryPictureIsDecoratedAndPosted() throws Exception {
        StubServer server = Host.server();
        int me = server.addAccount("j16@example.com", "pass1234", "デコ");
        server.addAlbum(me, "デコアルバム");
        int pack = server.addStampPackage("ハート", 3);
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
        StickerView canvas = deco.findViewById(R.id.motionView);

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

        // Text tab: a caption with an NG word is refused; another goes on to the font list, whose built-in font is chosen.
        deco.findViewById(R.id.tab_layout).findViewWithTag("TabText_2").performClick();
        EditText caption = host.runUntil(() -> deco.findViewById(R.id.edtInputCaption) != null, 5000).findViewById(R.id.edtInputCaption);
        caption.setText("しね");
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
        host.runUntil(() -> org.robolectric.Shadows.shadowOf(Host.app()).peekNextStartedService() != null, 10000);
        host.runServices();
        host.runUntil(() -> server.pictures(me).size() == 1, 10000);
        assertEquals("[デコった写真 [] in デコアルバム]", server.pictures(me).toString());
    }

    private static void touch(StickerView canvas, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float[] values(Sticker sticker) {
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        return values;
    }
}
