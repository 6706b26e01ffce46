/*
 * Touches drive a small state machine. ACTION_DOWN chooses a mode from an icon hit or from the
 * topmost sticker under the finger, MOVE rebuilds the sticker matrix from downMatrix plus the
 * change in the gesture, and UP applies a delete or flip and reports to the listener. stickers is
 * the draw order and handlingSticker is the selected one; startStatus and swapSticker, captured at
 * down, become the undo record. removeById, refineSticker and changeStickerOrder change state
 * without calling the listener.
 */
package jp.lanmezo.imagedecoration.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.imagedecoration.model.sticker.Sticker;
import jp.lanmezo.imagedecoration.model.sticker.TextSticker;
import jp.lanmezo.imagedecoration.model.undo.StickerStatus;
import jp.lanmezo.imagedecoration.model.undo.SwapSticker;
import jp.lanmezo.imagedecoration.utils.ScreenHelper;

/**
 * スタンプと文字を置くキャンバス。スタンプの追加、移動、拡大・回転、左右反転、削除、重なり順の入れ替えを行い、
 * 結果を Bitmap に描き出す。
 * <p>
 * 選択中のスタンプには枠と3つのアイコン（左上: 削除、右上: 左右反転、右下: 拡大・回転）が付く。
 * 触れたスタンプは一番上に入れ替わり、指を離したときに操作前後の状態が onStickerRefine で通知される。
 */
public class StickerView extends FrameLayout {

    /** 置けるスタンプの最大数 */
    private static final int MAX_STICKER_COUNT = 30;

    /** ダブルタップとみなす間隔 */
    private static final long DOUBLE_TAP_TIMEOUT = 300;

    /**
     * NONE means no gesture is in progress or the touch landed on empty space; DELETE and FLIP are
     * chosen at down but applied only at up.
     */
    private enum ActionMode {
        NONE, DRAG, ZOOM_WITH_TWO_FINGER, ZOOM_WITH_ICON, DELETE, FLIP
    }

    /**
     * Every callback is called on the touch-handling path, inside onTouchEvent.
     */
    public interface OnStickerOperationListener {
        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerDragStart(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        /**
         * 移動、拡大・回転、反転、重なり順の入れ替えが終わったとき。start は操作前、end は操作後の状態
         */
        void onStickerRefine(StickerStatus start, StickerStatus end, SwapSticker swapSticker);

        void onStickerZoomFinished(Sticker sticker);

        void onUnSelectSticker();
    }

    /**
     * Index 0 is drawn first (bottom) and the last entry is drawn on top and hit-tested first;
     * getStickerList returns this same list.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the drawn icon circles; the touch area is 1.5 times this (see isOnIcon).
     */
    private final float iconRadius;
    /**
     * Movement shorter than this from the down point is not treated as a drag, so a tap does not
     * nudge the sticker.
     */
    private final float touchSlop;

    private Sticker handlingSticker;
    private OnStickerOperationListener onStickerOperationListener;
    /**
     * Starts at 1 and only grows; addSticker raises it past the id of any sticker it adds.
     */
    private long nextStickerId = 1;

    private ActionMode currentMode = ActionMode.NONE;
    /**
     * Matrix at the start of the gesture; each MOVE rebuilds from it plus the total change, so
     * rounding errors do not pile up.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Sticker state at ACTION_DOWN, after any bring-to-top swap; it is the "before" state sent to
     * onStickerRefine.
     */
    private StickerStatus startStatus;
    /**
     * Set at down only when the touched sticker was swapped to the top, and cleared on every down.
     */
    private SwapSticker swapSticker;
    /**
     * True once the gesture changed the matrix or flipped the sticker; it decides whether
     * onStickerRefine fires and whether an up counts as a tap.
     */
    private boolean moved;
    private float downX;
    private float downY;
    private float oldDistance;
    private float oldRotation;
    /**
     * Pivot for scale and rotation: the midpoint of the two fingers at the second finger's down,
     * or the sticker centre for the icon zoom.
     */
    private PointF midPoint = new PointF();
    /**
     * Together with lastClickTime, holds the previous tap so the next one can be checked for a
     * double tap.
     */
    private Sticker lastClickedSticker;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        // dp values are converted to pixels once, at construction.
        iconRadius = ScreenHelper.dpToPx(12);
        touchSlop = ScreenHelper.dpToPx(3);

        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(ScreenHelper.dpToPx(1));
        iconPaint.setColor(Color.argb(200, 0, 0, 0));
        iconLinePaint.setColor(Color.WHITE);
        iconLinePaint.setStyle(Paint.Style.STROKE);
        iconLinePaint.setStrokeWidth(ScreenHelper.dpToPx(2));
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    @Nullable
    public Sticker getHandlingSticker() {
        return handlingSticker;
    }

    public List<Sticker> getStickerList() {
        return stickers;
    }

    public long getNextStickerId() {
        // Post-increment returns the current id and then advances it, so each call hands out a new
        // id.
        return nextStickerId++;
    }

    public boolean canAddMoreSticker() {
        // addSticker does not check this limit itself; callers check it before adding.
        return stickers.size() < MAX_STICKER_COUNT;
    }

    /**
     * 中央に置く。画像スタンプはキャンバスの半分、文字はキャンバスに収まる大きさにする
     */
    public void addSticker(Sticker sticker) {
        Matrix matrix = new Matrix();
        // Content area inside the padding; all centring below happens within it.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // If the view is not laid out yet or the sticker has no size, the matrix stays identity
        // and the sticker sits unscaled at the top left.
        if (width > 0 && height > 0 && sticker.getWidth() > 0 && sticker.getHeight() > 0) {
            // fit is the scale at which the sticker just fits. Example: area 1000x800 and sticker
            // 2000x400 give fit = min(0.5, 2) = 0.5. An image gets 0.25, so 500x100 at (250, 350);
            // text gets min(1, 0.45) = 0.45, so 900x180 at (50, 310).
            float fit = Math.min((float) width / sticker.getWidth(), (float) height / sticker.getHeight());
            float scale = sticker instanceof TextSticker ? Math.min(1f, fit * 0.9f) : fit / 2;
            matrix.postScale(scale, scale);
            matrix.postTranslate(getPaddingLeft() + (width - sticker.getWidth() * scale) / 2,
                    getPaddingTop() + (height - sticker.getHeight() * scale) / 2);
        }
        addSticker(sticker, matrix);
    }

    public void addSticker(Sticker sticker, Matrix matrix) {
        // Copies the values, so later changes to the matrix argument do not move the sticker.
        sticker.getMatrix().set(matrix);
        // 復元したスタンプの ID と重ならないようにする
        nextStickerId = Math.max(nextStickerId, sticker.getStickerId() + 1);
        // Appended on top and selected, with no listener callback.
        stickers.add(sticker);
        handlingSticker = sticker;
        invalidate();
    }

    @Nullable
    public Sticker findStickerById(long id) {
        for (Sticker sticker : stickers) {
            if (sticker.getStickerId() == id) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * リスナーには通知しない（元に戻す操作から呼ばれる）
     */
    public void removeById(long id) {
        Sticker sticker = findStickerById(id);
        if (sticker != null) {
            // The selection is cleared as well when the removed sticker was the selected one.
            stickers.remove(sticker);
            if (handlingSticker == sticker) {
                handlingSticker = null;
            }
            invalidate();
        }
    }

    /**
     * 保存された状態（位置、反転）に戻す
     */
    public void refineSticker(StickerStatus status) {
        Sticker sticker = findStickerById(status.getId());
        if (sticker != null) {
            // setValues reads a 9-value matrix array from the saved status.
            sticker.getMatrix().setValues(status.getMatrix());
            sticker.setFlipped(status.isFlip());
            invalidate();
        }
    }

    /**
     * 2つの位置のスタンプを入れ替える
     */
    public void changeStickerOrder(int index1, int index2) {
        // A pair out of range is ignored without notice; equal indices leave the list as it is.
        if (index1 >= 0 && index2 >= 0 && index1 < stickers.size() && index2 < stickers.size()) {
            Sticker sticker = stickers.get(index1);
            stickers.set(index1, stickers.get(index2));
            stickers.set(index2, sticker);
            invalidate();
        }
    }

    /**
     * 枠とアイコンを除いたスタンプだけをこのビューの大きさで描く
     */
    public Bitmap createBitmap() {
        // At least 1x1, because Bitmap.createBitmap rejects a zero size. The background is
        // transparent, and only stickers are drawn: no child views, background, frame or icons.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so stickers appear over them, and the selection frame comes
        // last, over every sticker.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker != null) {
            // The frame joins the four mapped corners as a quadrilateral, so it follows the
            // sticker's rotation and flip.
            float[] p = handlingSticker.getMappedBoundPoints();
            canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
            canvas.drawLine(p[0], p[1], p[4], p[5], borderPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
            canvas.drawLine(p[4], p[5], p[6], p[7], borderPaint);

            // Half the icon radius, used as the half-length of each glyph stroke.
            float r = iconRadius / 2;
            // 削除: ×
            canvas.drawCircle(p[0], p[1], iconRadius, iconPaint);
            canvas.drawLine(p[0] - r, p[1] - r, p[0] + r, p[1] + r, iconLinePaint);
            canvas.drawLine(p[0] - r, p[1] + r, p[0] + r, p[1] - r, iconLinePaint);
            // 左右反転: ↔
            canvas.drawCircle(p[2], p[3], iconRadius, iconPaint);
            canvas.drawLine(p[2] - r, p[3], p[2] + r, p[3], iconLinePaint);
            canvas.drawLine(p[2], p[3] - r, p[2], p[3] + r, iconLinePaint);
            // 拡大・回転: ⤡
            canvas.drawCircle(p[6], p[7], iconRadius, iconPaint);
            canvas.drawLine(p[6] - r, p[7] - r, p[6] + r, p[7] + r, iconLinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so this view receives the whole gesture, including later pointers.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to the two-finger zoom even from DRAG or an icon mode.
                // The baseline distance and angle come from pointers 0 and 1, with the current
                // matrix as the base.
                if (handlingSticker != null && event.getPointerCount() >= 2) {
                    currentMode = ActionMode.ZOOM_WITH_TWO_FINGER;
                    downMatrix.set(handlingSticker.getMatrix());
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    midPoint = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (currentMode == ActionMode.ZOOM_WITH_TWO_FINGER && handlingSticker != null) {
                    // 残った指で続けて移動できるようにする
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    // downX, downY and downMatrix are taken from the remaining finger and the
                    // current matrix, so the drag resumes without a jump.
                    currentMode = ActionMode.DRAG;
                    downX = event.getX(remaining);
                    downY = event.getY(remaining);
                    downMatrix.set(handlingSticker.getMatrix());
                }
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still reports the changes made so far, so undo can see them;
                // a pending delete or flip is dropped.
                if (currentMode != ActionMode.NONE && handlingSticker != null && (moved || swapSticker != null)
                        && onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerRefine(startStatus, new StickerStatus(handlingSticker), swapSticker);
                }
                currentMode = ActionMode.NONE;
                break;
        }
        return true;
    }

    private void onTouchDown(float x, float y) {
        // Every down resets the gesture state left from the previous gesture.
        downX = x;
        downY = y;
        moved = false;
        swapSticker = null;
        currentMode = ActionMode.NONE;

        if (handlingSticker != null) {
            float[] p = handlingSticker.getMappedBoundPoints();
            // Icons are active only on the selected sticker and are checked in the order delete,
            // flip, zoom, so delete wins where the corners overlap on a tiny sticker.
            if (isOnIcon(x, y, p[0], p[1])) {
                currentMode = ActionMode.DELETE;
            } else if (isOnIcon(x, y, p[2], p[3])) {
                currentMode = ActionMode.FLIP;
            } else if (isOnIcon(x, y, p[6], p[7])) {
                currentMode = ActionMode.ZOOM_WITH_ICON;
                // Baseline distance and angle are measured from the sticker centre to the finger.
                midPoint = handlingSticker.getMappedCenterPoint();
                oldDistance = distance(midPoint.x, midPoint.y, x, y);
                oldRotation = rotation(midPoint.x, midPoint.y, x, y);
            }
        }

        // Not on an icon: hit-test the stickers from top to bottom.
        if (currentMode == ActionMode.NONE) {
            Sticker touched = findTopStickerAt(x, y);
            // A tap on empty space deselects; onUnSelectSticker fires only when something was
            // selected.
            if (touched == null) {
                if (handlingSticker != null) {
                    handlingSticker = null;
                    if (onStickerOperationListener != null) {
                        onStickerOperationListener.onUnSelectSticker();
                    }
                }
                invalidate();
                return;
            }
            handlingSticker = touched;
            currentMode = ActionMode.DRAG;
            // 触れたスタンプを一番上へ
            int index = stickers.indexOf(touched);
            // Example: with 4 stickers and index 1 touched, positions 1 and 3 are swapped, so the
            // old top moves down to 1; the record lets undo repeat the same swap.
            int top = stickers.size() - 1;
            if (index != top) {
                swapSticker = new SwapSticker(index, top);
                changeStickerOrder(index, top);
            }
        }

        // Taken after the swap and before any movement, for icon modes as well as drags.
        startStatus = new StickerStatus(handlingSticker);
        downMatrix.set(handlingSticker.getMatrix());
        // Reported at down, before any movement, so even a plain tap calls onStickerDragStart.
        if (currentMode == ActionMode.DRAG && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDragStart(handlingSticker);
        }
        invalidate();
    }

    private void onTouchMove(MotionEvent event) {
        if (handlingSticker == null) {
            return;
        }
        float x = event.getX();
        float y = event.getY();
        // The slop applies only until the first movement; the two-finger zoom skips it, while the
        // icon zoom waits for it too.
        if (!moved && distance(downX, downY, x, y) < touchSlop && currentMode != ActionMode.ZOOM_WITH_TWO_FINGER) {
            return;
        }
        Matrix matrix = handlingSticker.getMatrix();
        switch (currentMode) {
            case DRAG:
                moved = true;
                matrix.set(downMatrix);
                // Shifts by the total change since down. Example: down at (100, 100) and finger
                // now at (130, 90) give (30, -10) added to downMatrix.
                matrix.postTranslate(x - downX, y - downY);
                break;
            case ZOOM_WITH_TWO_FINGER:
                // A zero oldDistance (both fingers on one point) would divide by zero.
                if (event.getPointerCount() < 2 || oldDistance == 0) {
                    return;
                }
                moved = true;
                float newDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                float newRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                matrix.set(downMatrix);
                // The scale is the ratio of finger spacing, e.g. 200 px growing to 300 px gives
                // 1.5; rotation is the change in angle, both about the midpoint fixed at the
                // second finger's down.
                matrix.postScale(newDistance / oldDistance, newDistance / oldDistance, midPoint.x, midPoint.y);
                matrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
                break;
            case ZOOM_WITH_ICON:
                if (oldDistance == 0) {
                    return;
                }
                moved = true;
                // Dragging the icon twice as far from the centre as at down doubles the size, and
                // the change in angle around the centre rotates the sticker by the same amount.
                float distance = distance(midPoint.x, midPoint.y, x, y);
                matrix.set(downMatrix);
                matrix.postScale(distance / oldDistance, distance / oldDistance, midPoint.x, midPoint.y);
                matrix.postRotate(rotation(midPoint.x, midPoint.y, x, y) - oldRotation, midPoint.x, midPoint.y);
                break;
            // DELETE, FLIP and NONE ignore movement.
            default:
                return;
        }
        invalidate();
    }

    private void onTouchUp() {
        Sticker sticker = handlingSticker;
        ActionMode mode = currentMode;
        // The mode is read and cleared before any callback, so the next gesture always starts from
        // NONE.
        currentMode = ActionMode.NONE;
        if (sticker == null || mode == ActionMode.NONE) {
            return;
        }
        OnStickerOperationListener listener = onStickerOperationListener;

        // Deletes only when the down was on the delete icon, even if the finger has since moved
        // away; this path sends no onStickerRefine.
        if (mode == ActionMode.DELETE) {
            stickers.remove(sticker);
            handlingSticker = null;
            invalidate();
            if (listener != null) {
                listener.onStickerDeleted(sticker);
            }
            return;
        }
        if (mode == ActionMode.FLIP) {
            sticker.flip();
            // A flip counts as a change, so onStickerRefine reports the flipped state as the
            // "after" status.
            moved = true;
            invalidate();
            if (listener != null) {
                listener.onStickerFlipped(sticker);
            }
        }

        // One undo record per gesture, covering move, zoom, flip and the bring-to-top swap; a tap
        // that only swapped still reports it, with equal before and after statuses.
        if (moved || swapSticker != null) {
            if (listener != null) {
                listener.onStickerRefine(startStatus, new StickerStatus(sticker), swapSticker);
            }
        }
        if (listener == null) {
            return;
        }
        // A drag that moved reports drag finished, the zoom modes always report zoom finished even
        // with no movement, and a drag that did not move is a tap; FLIP matches none of these.
        if (mode == ActionMode.DRAG && moved) {
            listener.onStickerDragFinished(sticker);
        } else if (mode == ActionMode.ZOOM_WITH_ICON || mode == ActionMode.ZOOM_WITH_TWO_FINGER) {
            listener.onStickerZoomFinished(sticker);
        } else if (mode == ActionMode.DRAG) {
            long now = System.currentTimeMillis();
            // A double tap is the same sticker tapped again within 300 ms, measured between the
            // two ups by wall-clock time.
            if (sticker == lastClickedSticker && now - lastClickTime < DOUBLE_TAP_TIMEOUT) {
                listener.onStickerDoubleTapped(sticker);
            } else {
                listener.onStickerClicked(sticker);
            }
            lastClickedSticker = sticker;
            lastClickTime = now;
        }
    }

    @Nullable
    private Sticker findTopStickerAt(float x, float y) {
        // Searching from the end of the list makes the topmost sticker on screen win.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private boolean isOnIcon(float x, float y, float iconX, float iconY) {
        // The touch area is 1.5 times the drawn radius, e.g. a 12 dp icon accepts touches within
        // 18 dp.
        return distance(x, y, iconX, iconY) <= iconRadius * 1.5f;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        // The angle from the first point to the second, in degrees from -180 to 180; a jump across
        // ±180 shows up as a 360-degree difference, which postRotate treats as the same rotation.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
