// Stand-in for GPUImage's image renderer (jp.co.cyberagent.android.gpuimage.GPUImage keeps these fields private and
// renders with OpenGL, which does not run under Robolectric). The filters are GPUImage's own; the result bitmap is
// computed on the CPU from the filter's settings: a colour matrix (sepia), greyscale (monochrome) or tone curves.
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.lang.reflect.Field;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

import render.GPUImageRenderer;

public class GPUImage {
    public Bitmap currentBitmap;
    public GPUImageFilter filter = new GPUImageFilter();
    public GPUImageRenderer renderer = new GPUImageRenderer(filter);

    /**
     * The context is ignored here, so no OpenGL ES 2.0 check runs; GPUImage's own constructor
     * checks for that support and throws when the device lacks it.
     */
    public GPUImage(Context context) {
    }

    public void requestRender() {
        renderer.draw();
    }

    public Bitmap getBitmapWithFilterApplied() {
        requestRender();
        Bitmap source = renderer.image != null ? renderer.image : currentBitmap;
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = apply(renderer.filter, pixels[i]);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int apply(GPUImageFilter filter, int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        if (filter instanceof GPUImageColorMatrixFilter) {
            float[] m = (float[]) field(filter, GPUImageColorMatrixFilter.class, "colorMatrix");
            float intensity = (Float) field(filter, GPUImageColorMatrixFilter.class, "intensity");
            int[] out = new int[3];
            for (int c = 0; c < 3; c++) {
                float v = r * m[c * 4] + g * m[c * 4 + 1] + b * m[c * 4 + 2];
                out[c] = Math.round(intensity * v + (1 - intensity) * (c == 0 ? r : c == 1 ? g : b));
            }
            return Color.argb(Color.alpha(color), clamp(out[0]), clamp(out[1]), clamp(out[2]));
        }
        if (filter instanceof GPUImageMonochromeFilter) {
            // This stub gives plain grey from these luminance weights only; GPUImage's monochrome
            // shader also tints the grey with the filter's colour and mixes the result back by the
            // filter's intensity.
            int luminance = clamp(Math.round(0.2125f * r + 0.7154f * g + 0.0721f * b));
            return Color.argb(Color.alpha(color), luminance, luminance, luminance);
        }
        if (filter instanceof GPUImageToneCurveFilter) {
            Class<?> type = GPUImageToneCurveFilter.class;
            return Color.argb(Color.alpha(color),
                    curve(filter, type, "redCurve", r), curve(filter, type, "greenCurve", g), curve(filter, type, "blueCurve", b));
        }
        // Any other filter leaves the pixel unchanged in this stub, while GPUImage would run that
        // filter's shader on it.
        return color;
    }

    /** The tone curves hold offsets from the identity; the composite curve is added to each channel's. */
    @SuppressWarnings("unchecked")
    private static int curve(GPUImageFilter filter, Class<?> type, String name, int value) {
        List<Float> channel = (List<Float>) field(filter, type, name);
        List<Float> composite = (List<Float>) field(filter, type, "rgbCompositeCurve");
        float v = value;
        if (channel != null && channel.size() == 256) {
            v += channel.get(value);
        }
        if (composite != null && composite.size() == 256) {
            v += composite.get(value);
        }
        return clamp(Math.round(v));
    }

    private static Object field(Object target, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
