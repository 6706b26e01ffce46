/*
 * Fresco repeated postprocessor that runs a GPUImage filter over each decoded bitmap and copies
 * the result into Fresco's destination bitmap. The filter is built from the type and intensity
 * through GPUImageFilterUtils. setFilter swaps it and calls update so Fresco processes the image
 * again. NORMAL skips the GPU and copies the source unchanged.
 */
package jp.lanmezo.imagedecoration.utils.processors;

import android.content.Context;
import android.graphics.Bitmap;

import render.GPUImageRenderer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import jp.lanmezo.imagedecoration.utils.filter.FilterType;
import jp.lanmezo.imagedecoration.utils.filter.GPUImageFilterUtils;

import loader.LoadBitmapRunnable;

import tasks.SetFilterRunnable;

import com.facebook.imagepipeline.request.BaseRepeatedPostProcessor;

import imaging.GPUImage;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;

public class GPUImageToneCurvePostProcessor extends BaseRepeatedPostProcessor {
    private Context context;
    private FilterType type;
    /**
     * -1 means no intensity was given, so a sepia filter keeps its default.
     */
    private int intensity = -1;
    private long photoId;
    private boolean isMainImage;
    private GPUImageFilter filter;

    public GPUImageToneCurvePostProcessor(Context context, long photoId, FilterType type, boolean isMainImage) {
        this.context = context;
        this.type = type;
        this.photoId = photoId;
        this.isMainImage = isMainImage;
        filter = GPUImageFilterUtils.createToneCurveFilter(context, type);
    }

    /**
     * Unchecked cast: the caller's T must match the filter's actual class, or a ClassCastException
     * occurs where the value is used.
     */
    public <T> T getFilter() {
        return (T) this.filter;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // A null key keeps Fresco from caching the main image's processed result. Other images are
        // keyed by id and type, for example "42 | PINK".
        if (isMainImage) return null;
        return new SimpleCacheKey(photoId + " | " + type.toString());
    }

    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        if (type == FilterType.NORMAL) {
            super.process(destBitmap, sourceBitmap);
        } else {

            GPUImage mGPUImage = new GPUImage(context);
            mGPUImage.currentBitmap = sourceBitmap;
            GPUImageRenderer imageRenderer = mGPUImage.renderer;
            // A null source skips the upload, but the render requests still run.
            if (sourceBitmap != null) {
                imageRenderer.runOnDraw(new LoadBitmapRunnable(imageRenderer, sourceBitmap, false, 2));
            }
            mGPUImage.requestRender();
            GPUImageFilter currentFilter = filter;
            mGPUImage.filter = currentFilter;
            GPUImageRenderer filterRenderer = mGPUImage.renderer;
            filterRenderer.runOnDraw(new SetFilterRunnable(filterRenderer, currentFilter, 4));
            mGPUImage.requestRender();

            // The filtered copy is read out before the renderer drops the source, then copied into
            // destBitmap by super.process.
            Bitmap filteredBitmap = mGPUImage.getBitmapWithFilterApplied();
            // drop the source image from the renderer
            GPUImageRenderer releaseRenderer = mGPUImage.renderer;
            releaseRenderer.runOnDraw(releaseRenderer::deleteImage);
            mGPUImage.currentBitmap = null;
            mGPUImage.requestRender();
            super.process(destBitmap, filteredBitmap);
        }
    }

    public void setFilter(FilterType type) {
        setFilter(type, -1);
    }

    public void setFilter(FilterType type, int intensity) {
        this.type = type;
        this.intensity = intensity;
        filter = GPUImageFilterUtils.createToneCurveFilter(context, type, intensity);
        // update asks Fresco to run this postprocessor again with the new filter.
        this.update();
    }

    /**
     * Same as the other constructor but with an explicit intensity, which a sepia filter uses when
     * positive.
     */
    public GPUImageToneCurvePostProcessor(Context context, long photoId, FilterType type, int intensity,
            boolean isMainImage) {
        this.context = context;
        this.type = type;
        this.intensity = intensity;
        this.photoId = photoId;
        this.isMainImage = isMainImage;
        filter = GPUImageFilterUtils.createToneCurveFilter(context, type, intensity);
    }
}
