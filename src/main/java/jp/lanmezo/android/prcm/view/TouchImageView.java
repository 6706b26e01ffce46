/*
 * Zoom state is split across three matrices: baseMatrix fits the drawable into the padded view,
 * zoomMatrix holds the user's scale and drag, and drawMatrix is their product handed to ImageView.
 * Touch events go to a scale detector and a gesture detector, which change zoomMatrix through
 * zoomBy or a direct translate. Each change ends in applyMatrix, which clamps the position and
 * writes the correction back into zoomMatrix. resetZoom rebuilds the fit whenever the size or the
 * drawable changes.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView of the expanded picture that can be zoomed: the picture starts fitted to the view and
 * centred; pinching scales it (1x to 4x around the fingers), a double tap toggles between the fitted
 * size and 2.5x at the tapped point, and a zoomed picture can be dragged, never past its edges.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Scale of zoomMatrix relative to the fitted size, held within MIN_ZOOM..MAX_ZOOM by zoomBy.
     */
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect in MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At zoom 1 the target is 2.5, a factor of 2.5; at zoom 3.2 the factor is 1/3.2,
                // which lands exactly on MIN_ZOOM and resets zoomMatrix.
                float target = zoom > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM;
                zoomBy(target / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size dragging is refused, and during a pinch it is ignored so the
                // two gestures don't both move the picture.
                if (zoom <= MIN_ZOOM || scaleDetector.isInProgress()) return false;
                // The distances are the previous position minus the current one, hence the
                // negation.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // On ACTION_UP false is passed, giving interception back to the parent; at zoom 1 nothing
        // is requested.
        if (zoom > MIN_ZOOM && getParent() != null) {
            // a zoomed picture keeps the drag for itself
            getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP);
        }
        return true;
    }

    /** The zoom above the fitted size (1 = fitted). */
    public float getCurrentZoom() {
        return zoom;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The factor is recomputed from the clamped zoom so the matrix scale matches it: zoom 3
        // pinched by 2 gives next 4 and factor 4/3.
        float next = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
        factor = next / zoom;
        zoom = next;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        // Resetting at the fitted size drops any leftover translation, so the picture returns
        // exactly to the base fit.
        if (zoom == MIN_ZOOM) zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets an android:src drawable before the fields here exist
        if (baseMatrix != null) resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so any zoom is discarded.
        resetZoom();
    }

    private void resetZoom() {
        zoom = MIN_ZOOM;
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable d = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without an intrinsic size or a measured view, baseMatrix stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
            // CENTER scales uniformly and centres: a 1000x500 drawable in a 500x500 area becomes
            // 500x250 at top 125.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Combines the fitted and the zoom matrices, keeping the picture over the view (centred where it is smaller). */
    private void applyMatrix() {
        // Zoom is post-concatenated, so it acts in view coordinates and touch focus points can be
        // used as they are.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = clampOffset(rect.left, rect.right, getWidth() - getPaddingLeft() - getPaddingRight());
            float dy = clampOffset(rect.top, rect.bottom, getHeight() - getPaddingTop() - getPaddingBottom());
            if (dx != 0 || dy != 0) {
                // Writing the correction into zoomMatrix makes the next gesture start from the
                // clamped position.
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Returns the shift along one axis: a smaller picture is centred (length 300 in size 500 at
     * start 40 gives 60), and a larger one is pulled so no gap shows (start 20 gives -20, end 450
     * gives 50).
     */
    private static float clampOffset(float start, float end, int size) {
        float length = end - start;
        if (length <= size) return (size - length) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
