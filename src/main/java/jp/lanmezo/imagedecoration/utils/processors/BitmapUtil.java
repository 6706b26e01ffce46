/*
 * Decodes images subsampled by powers of two and renders the final decorated picture.
 * processDecorate decodes the image at up to maxSize, applies its EXIF rotation, optionally blends
 * a GPU-filtered copy at the chosen intensity, then draws the sticker layer scaled from view size
 * to bitmap size. It saves the result to disk and returns the saved path. Each intermediate bitmap
 * is recycled once drawn.
 */
package jp.lanmezo.imagedecoration.utils.processors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import androidx.annotation.NonNull;

import render.GPUImageRenderer;

import java.io.File;

import jp.lanmezo.imagedecoration.ImageDecorationApplication;
import jp.lanmezo.imagedecoration.model.DecorateInfo;
import jp.lanmezo.imagedecoration.utils.FileUtil;
import jp.lanmezo.imagedecoration.utils.filter.FilterType;
import jp.lanmezo.imagedecoration.utils.filter.GPUImageFilterUtils;
import jp.lanmezo.imagedecoration.view.StickerView;

import loader.LoadBitmapRunnable;

import tasks.SetFilterRunnable;

import imaging.GPUImage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class BitmapUtil {
    private static final float SCALE_DEFAULT = 1;

    /**
     * Calculate a power of 2 inSampleSize for use in a {@link BitmapFactory.Options} object when
     * decoding bitmaps using the decode* methods from {@link BitmapFactory}. The sample size is
     * doubled as long as either half dimension still reaches the requested size.
     *
     * @param options   An options object with out* params already populated (run through a decode*
     *                  method with inJustDecodeBounds==true
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return The value to be used for inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Worked example, 4000x3000 with a 1000x1000 target: the halves are 2000 and 1500. Size 1
        // passes the test on height (1500 ≥ 1000), so it doubles to 2. Size 2 passes on width
        // (1000 ≥ 1000), so it doubles to 4. Size 4 gives 500 and 375, so it stops at 4, and the
        // image decodes to 1000x750.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Double inSampleSize while either half dimension is still at least the requested size.
            while ((halfHeight / inSampleSize) >= reqHeight
                    || (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode returns no bitmap; it only fills outWidth and outHeight.
        BitmapFactory.decodeFile(imagePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Must be mutable because processDecorate wraps the result in a Canvas, and drawing into
        // an immutable bitmap throws.
        options.inMutable = true;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    public static String processDecorate(@NonNull final DecorateInfo decorateInfo,
                                         @NonNull final StickerView stickerView) {
        String imagePath = FileUtil.getRealPathFromURI(decorateInfo.imageUri);
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(imagePath, decorateInfo.maxSize,
                decorateInfo.maxSize);
        // Returns null when the image cannot be decoded.
        if (bitmap == null) return null;
        int rotate = FileUtil.getExifRotation(new File(imagePath));
        // For a positive EXIF rotation, a rotated, bilinear-filtered copy replaces the decoded
        // bitmap and the original is recycled.
        if (rotate > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate);
            Log.w("BitmapUtil",
                    "recreating bitmap with rotation of " + rotate + " degrees");
            Bitmap retBitmap = Bitmap
                    .createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = retBitmap;
        }
        // Ratio from view pixels to bitmap pixels, taken after rotation: a 2000 px wide bitmap
        // shown 1000 px wide gives 2.0.
        float mScaleTranslate = 1.f * bitmap.getWidth() / (decorateInfo.currentWidth);
        Canvas stickerCanvas = new Canvas(bitmap);
        // The GPU pass runs only for a non-NORMAL type with a positive intensity.
        if (decorateInfo.filterType != FilterType.NORMAL
                && decorateInfo.intensity > 0) {
            GPUImage mGPUImage = new GPUImage(ImageDecorationApplication.getInstance());
            mGPUImage.currentBitmap = bitmap;
            GPUImageRenderer imageRenderer = mGPUImage.renderer;
            // runOnDraw queues the image upload, and the following requestRender runs it before
            // the filter is set.
            imageRenderer.runOnDraw(new LoadBitmapRunnable(imageRenderer, bitmap, false, 2));
            mGPUImage.requestRender();
            GPUImageFilter toneCurveFilter =
                    GPUImageFilterUtils.createToneCurveFilter(ImageDecorationApplication.getInstance(),
                            decorateInfo.filterType);
            mGPUImage.filter = toneCurveFilter;
            GPUImageRenderer filterRenderer = mGPUImage.renderer;
            filterRenderer.runOnDraw(new SetFilterRunnable(filterRenderer, toneCurveFilter, 4));
            mGPUImage.requestRender();
            Bitmap filteredBitmap = mGPUImage.getBitmapWithFilterApplied();
            Paint filterPaint = new Paint();
            // Below 100 the filtered copy is drawn translucently over the unfiltered bitmap,
            // blending the two: intensity 50 gives alpha 127. At 100 or more it is drawn fully
            // opaque.
            if (decorateInfo.intensity < 100) {
                filterPaint.setAlpha((int) (decorateInfo.intensity / 100.0f * 255f));
            }
            stickerCanvas.drawBitmap(filteredBitmap, 0, 0, filterPaint);
            filteredBitmap.recycle();
            // drop the source image from the renderer
            GPUImageRenderer releaseRenderer = mGPUImage.renderer;
            // Queues removal of the image from the renderer, and the requestRender that follows
            // executes it.
            releaseRenderer.runOnDraw(releaseRenderer::deleteImage);
            mGPUImage.currentBitmap = null;
            mGPUImage.requestRender();
        }
        Bitmap stickerBitmap = stickerView.createBitmap();
        Matrix transformationMatrix = new Matrix();
        transformationMatrix.postScale(mScaleTranslate, mScaleTranslate);
        float currentScale = SCALE_DEFAULT;
        if (currentScale > 0) {
            transformationMatrix.postScale(currentScale, currentScale);
        }
        // Adds a centring shift only when the bitmap exceeds the scaled view by more than 1 px.
        // For a 2000x1600 bitmap, a 1000x700 view and a scale of 2, the scaled size is 2000x1400,
        // giving translateY = 100.
        if (bitmap.getWidth() - decorateInfo.currentWidth * mScaleTranslate * currentScale
                > 1
                || bitmap.getHeight()
                - decorateInfo.currentHeight * mScaleTranslate * currentScale > 1) {
            int scaledWidth = (int) (decorateInfo.currentWidth * mScaleTranslate * currentScale);
            int scaledHeight = (int) (decorateInfo.currentHeight * mScaleTranslate * currentScale);
            int translateX = (bitmap.getWidth() - scaledWidth) / 2;
            int translateY = (bitmap.getHeight() - scaledHeight) / 2;
            Log.e("translate", "translateX: " + translateX + ", translateY: " + translateY);
            transformationMatrix.postTranslate(translateX, translateY);
        }
        Paint paintBitmap = new Paint(Paint.FILTER_BITMAP_FLAG);
        paintBitmap.setAntiAlias(true);
        // Stickers are drawn after the filter pass, so they are never filtered.
        stickerCanvas.drawBitmap(stickerBitmap, transformationMatrix, paintBitmap);
        stickerBitmap.recycle();
        // The bitmap is saved before it is recycled, and the path from saveBitmapOnDisk is
        // returned.
        String imageUrl = FileUtil.saveBitmapOnDisk(bitmap);
        bitmap.recycle();
        return imageUrl;
    }

}
