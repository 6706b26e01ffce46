/*
 * Builds the GPUImage filter for a FilterType. SEPIA gives a sepia-tone filter, optionally with a
 * set intensity, and MONOCHROME gives a monochrome filter. Every other type, NORMAL included, gets
 * a tone-curve filter whose points come from a raw resource. That resource is read as big-endian
 * 16-bit values: one skipped value, then a curve count, then for each curve a point count followed
 * by y,x pairs scaled by 1/255. The first four curves become the composite, red, green and blue
 * control points.
 */
package jp.lanmezo.imagedecoration.utils.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.lanmezo.imagedecoration.R;

public class GPUImageFilterUtils {
    public static GPUImageFilter createToneCurveFilter(Context appContext, FilterType filterStyle) {
        // Passes -1 as the intensity, so a sepia filter keeps its default intensity.
        return createToneCurveFilter(appContext, filterStyle, -1);
    }

    public static GPUImageFilter createToneCurveFilter(Context appContext, FilterType filterStyle, int rawIntensity) {
        int curveResId;
        switch (filterStyle) {
            case PINK:
                curveResId = R.raw.pink;
                break;
            case PINK2:
                curveResId = R.raw.pink2;
                break;
            case VIVIT:
                curveResId = R.raw.vivit;
                break;
            case WHITE:
                curveResId = R.raw.white;
                break;
            case GOLDEN_HOUR: {
                curveResId = R.raw.golden_hour;
                break;
            }
            case AURORA: {
                curveResId = R.raw.aurora;
                break;
            }
            case AUGUST: {
                curveResId = R.raw.august;
                break;
            }
            case BLOOD: {
                curveResId = R.raw.blood;
                break;
            }
            case DIGITAL: {
                curveResId = R.raw.digital;
                break;
            }
            case RAGDOLL: {
                curveResId = R.raw.ragdoll;
                break;
            }
            // NORMAL, SEPIA and MONOCHROME land here. SEPIA and MONOCHROME return before
            // curveResId is used, while NORMAL gets the ambers curve.
            default: {
                curveResId = R.raw.ambers;
                break;
            }
            case AMBERS:
                curveResId = R.raw.ambers;
                break;
        }
        if (filterStyle == FilterType.SEPIA) {
            GPUImageSepiaToneFilter mSepiaFilter = new GPUImageSepiaToneFilter();
            // Zero or negative values leave the default intensity. A positive percentage is mapped
            // onto 0..1, so 40 becomes 0.4.
            if (rawIntensity > 0) {
                float intensityModified = FilterAdjuster.getIntensity(FilterType.SEPIA, rawIntensity);
                // sets the intensity and queues the uniform update for the next draw
                mSepiaFilter.setIntensity(intensityModified);
            }
            return mSepiaFilter;
        } else if (filterStyle == FilterType.MONOCHROME) {
            return new GPUImageMonochromeFilter();
        } else {
            GPUImageToneCurveFilter mToneCurveFilter = new GPUImageToneCurveFilter();
            InputStream is = appContext.getResources().openRawResource(curveResId);
            try {
                // the first value of the curve file is not used
                readShort(is);
                short numberOfCurves = readShort(is);
                ArrayList<PointF[]> toneCurves = new ArrayList<PointF[]>(numberOfCurves);
                for (int currentCurveIndex = 0; currentCurveIndex < numberOfCurves; currentCurveIndex++) {
                    short pointCount = readShort(is);
                    PointF[] points = new PointF[pointCount];
                    for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                        // Each point is stored y first, then x; dividing by 255 maps 255 to 1.0
                        // and 0 to 0.0.
                        short y = readShort(is);
                        short x = readShort(is);
                        points[pointIndex] = new PointF(
                                x * (1.0f / 255),
                                y * (1.0f / 255)
                        );
                    }
                    toneCurves.add(points);
                }
                is.close();
                // The file must hold at least four curves. With fewer, get throws
                // IndexOutOfBoundsException, which the IOException handler does not catch.
                mToneCurveFilter.setRgbCompositeControlPoints(toneCurves.get(0));
                mToneCurveFilter.setRedControlPoints(toneCurves.get(1));
                mToneCurveFilter.setGreenControlPoints(toneCurves.get(2));
                mToneCurveFilter.setBlueControlPoints(toneCurves.get(3));
                return mToneCurveFilter;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return mToneCurveFilter;
        }
    }

    /**
     * Reads one big-endian 16-bit value of a curve file.
     */
    private static short readShort(InputStream is) throws IOException {
        // The high byte is read first, so the bytes 0x01, 0x02 give 258.
        return (short) (is.read() << 8 | is.read());
    }

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(final GPUImageFilter filter);
    }

}
