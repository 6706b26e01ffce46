/*
 * Per-position records of top, height and span live in parallel arrays that populate fills from
 * position 0 downward on every pass, replaying the column placement so each top follows from the
 * heights above it. A height is measured once and reused until the column width changes, a setting
 * resets it, or the adapter reports a change. populate is driven by onLayout and by scrollTo,
 * which lays out down to a target before clamping it to the now-known end. Touch handling feeds
 * scrollTo through overScrollBy, and computeScroll feeds it from the Scroller during a fling.
 * While laidOutCount is below itemCount the end of the content is unknown, so drags and
 * canScrollVertically treat the bottom as open.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EdgeEffect;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.lanmezo.android.prcm.adapter.HeaderInsertAdapter;

/**
 * Vertical grid that places the views of a BaseAdapter in columns of varying heights: each item goes
 * to the column that currently ends highest (an item with a span of several columns goes where those
 * columns end highest together, and header and footer rows of a HeaderInsertAdapter span all of
 * them). Items are laid out in content coordinates and the view scrolls with its own scroll offset,
 * so getScrollY() is the distance from the top of the content. Only the items inside the visible area
 * plus fillDownOverCount screens below it are attached; the others go back to a recycle bin per view
 * type and are handed to the adapter again as convertView.
 *
 * Scrolling runs through overridable steps: dragging calls overScrollBy, whose onOverScrolled applies
 * the position; every position change goes through scrollTo(long, long); a released drag calls
 * fling(int), or overFling(int) when it pushes against an end; each change of position is reported
 * to onScrollChanged(long, long, long, long) and the RecyclerView.OnScrollListener.
 */
public abstract class StaggeredGridViewImpl extends ViewGroup {

    /** Receives taps on the items of the grid. */
    public interface OnItemClickListener {
        /**
         * position is the adapter position, headers included, and id comes from adapter.getItemId.
         */
        void onItemClick(StaggeredGridView parent, View view, int position, long id);
    }

    /**
     * Value of columnCountSetting meaning the count is derived from minColumnWidth in
     * updateColumns.
     */
    private static final int COLUMN_COUNT_AUTO = -1;

    private BaseAdapter adapter;
    /**
     * Registered on the current adapter in setAdapter and unregistered from the previous one, so
     * only one adapter notifies this view.
     */
    private final AdapterDataSetObserver observer = new AdapterDataSetObserver();
    /**
     * Set by the observer's onChanged and consumed by the next populate, which then recycles every
     * attached view and marks every record stale.
     */
    private boolean dataChanged;

    /**
     * Either a fixed count of at least 1 or COLUMN_COUNT_AUTO; columnCount holds the count
     * actually in use.
     */
    private int columnCountSetting = 2;
    private int minColumnWidth = 0;
    private int maxColumnHeight = 0;
    private int itemMargin = 0;
    private float fillDownOverCount = 0;
    /**
     * Effective column count and width, recomputed from the content width on each populate.
     */
    private int columnCount = 1;
    private int columnWidth = 0;

    // Layout records per adapter position (content coordinates); -1 height means not measured yet.
    private int[] itemTops = new int[0];
    private int[] itemHeights = new int[0];
    /**
     * Span last used at each position, so spanOf can reuse it after the view is recycled.
     */
    private int[] itemSpans = new int[0];
    /**
     * True when the adapter data changed since the item was last measured; it is measured again
     * when it next falls inside the fill area.
     */
    private boolean[] itemStale = new boolean[0];
    /**
     * Adapter count seen by the last populate.
     */
    private int itemCount = 0;
    /**
     * Positions 0 to laidOutCount - 1 have valid tops and heights for the current pass; populate
     * stops at the first unmeasured item below the fill area.
     */
    private int laidOutCount = 0;
    /**
     * Lowest column bottom in content coordinates, without the trailing margin; getMaxScroll and
     * the scroll range derive from it.
     */
    private int contentBottom = 0;

    /**
     * Views that are children now, keyed by adapter position; attachedTypes holds the view type
     * each was obtained with, and the two are changed together.
     */
    private final SparseArray<View> attached = new SparseArray<>();
    private final SparseIntArray attachedTypes = new SparseIntArray();
    /**
     * Detached views per view type, offered back to the adapter as convertView; views of negative
     * type are never binned.
     */
    private final SparseArray<ArrayList<View>> recycleBin = new SparseArray<>();
    /**
     * Cleared in populate's finally block, so an adapter that throws does not leave requestLayout
     * blocked.
     */
    private boolean inPopulate;
    /**
     * Position asked for before the view had a width or an adapter; onLayout replays it, and -1
     * means none.
     */
    private int pendingScrollPosition = -1;

    private OnItemClickListener onItemClickListener;
    private RecyclerView.OnScrollListener onScrollListener;
    /**
     * Last state reported; setScrollState notifies the listener only on a change.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private Drawable selector;
    /**
     * Child under the finger from ACTION_DOWN until a drag starts or the touch ends; a tap clicks
     * only if it ends on this same child.
     */
    private View pressedChild;

    private final Scroller scroller;
    private final EdgeEffect topEdge;
    private final EdgeEffect bottomEdge;
    /**
     * Obtained at the first tracked event and recycled at the end of each touch.
     */
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float lastMotionY;
    private float downY;
    /**
     * True once the finger has moved past touchSlop, or at once when a touch stops a running
     * fling.
     */
    private boolean dragging;

    public StaggeredGridViewImpl(Context context) {
        this(context, null);
    }

    public StaggeredGridViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaggeredGridViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Slop and fling velocities come scaled for the screen density.
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        scroller = new Scroller(context);
        topEdge = new EdgeEffect(context);
        bottomEdge = new EdgeEffect(context);
        // Clearing willNotDraw keeps the framework from skipping draw(), which paints the edge
        // glows.
        setWillNotDraw(false);
        setClipToPadding(false);
        setVerticalScrollBarEnabled(true);
    }

    // ---- settings ----

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        // The old adapter's views and bins are dropped so none is handed to the new adapter as
        // convertView.
        clearAll();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        cancelFling();
        // Calls super.scrollTo directly, so no populate runs for the new adapter before its layout
        // pass.
        super.scrollTo(0, 0);
        requestLayout();
    }

    public void setColumnCount(int count) {
        // Values below 1 become 1, and a fixed count turns off the min-width mode.
        columnCountSetting = Math.max(1, count);
        minColumnWidth = 0;
        // Every height depends on the column layout, so all are measured again on the next layout.
        resetPlacement();
    }

    /** The column count then follows the width: as many columns as are at least this wide. */
    public void setMinColumnWidth(int width) {
        minColumnWidth = width;
        columnCountSetting = COLUMN_COUNT_AUTO;
        resetPlacement();
    }

    /** Caps the height of each item; 0 means no cap. */
    public void setMaxColumnHeight(int height) {
        maxColumnHeight = height;
        resetPlacement();
    }

    public void setItemMargin(int margin) {
        itemMargin = margin;
        resetPlacement();
    }

    /** How many screen heights below the visible area are filled (and kept) ahead of scrolling. */
    public void setFillDownOverCount(float count) {
        // Negative counts are taken as 0, which fills just the visible height.
        fillDownOverCount = Math.max(0, count);
        requestLayout();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Gets onScrolled (with a null RecyclerView) on each change of position, and the scroll state changes. */
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    /** Drawn over the item under the finger while it is pressed; null draws nothing. */
    public void setSelector(Drawable selector) {
        this.selector = selector;
        invalidate();
    }

    // ---- positions ----

    public int getFirstVisiblePosition() {
        // Scans the laid-out records in content coordinates; the first item overlapping the
        // viewport wins, and 0 is returned when none overlaps.
        int top = getScrollY();
        int bottom = top + getHeight();
        for (int i = 0; i < laidOutCount; i++) {
            if (itemTops[i] + itemHeights[i] > top && itemTops[i] < bottom) return i;
        }
        return 0;
    }

    public int getLastVisiblePosition() {
        int top = getScrollY();
        int bottom = top + getHeight();
        int last = -1;
        for (int i = 0; i < laidOutCount; i++) {
            if (itemTops[i] < bottom && itemTops[i] + itemHeights[i] > top) last = i;
        }
        // With no visible item this returns getFirstVisiblePosition() - 1, i.e. -1, so last -
        // first + 1 counts 0 items.
        return last < 0 ? getFirstVisiblePosition() - 1 : last;
    }

    /** True when every item is laid out and all of them fit in the view's height. */
    public boolean isContentFits() {
        // With no adapter both counts are 0 and only the content height is compared.
        return laidOutCount >= itemCount && contentBottom + getPaddingBottom() <= getHeight();
    }

    /** Scrolls so the item at the position is at the top (or as near as the content allows). */
    public void scrollToPosition(int position) {
        cancelFling();
        // Before the first layout there are no tops to go to, so the position is stored and
        // onLayout calls back here.
        if (adapter == null || getWidth() == 0) {
            pendingScrollPosition = position;
            requestLayout();
            return;
        }
        // Clamped into 0 to itemCount - 1; with no items this gives 0, and the check after the
        // loop returns because nothing is laid out.
        position = Math.max(0, Math.min(position, itemCount - 1));
        if (position < 0) return;
        while (laidOutCount <= position && laidOutCount < itemCount) {
            // lays out further down until the position has a place
            int before = laidOutCount;
            // Each pass starts the fill area at the laid-out content's bottom, so it reaches at
            // least the next unmeasured item; items above that area are detached meanwhile, and
            // scrollTo repopulates around the final position.
            populate(Math.max(getScrollY(), contentBottom));
            if (laidOutCount == before) break;
        }
        if (position >= laidOutCount) return;
        // Subtracting the top padding puts the item's top at the padding edge; scrollTo then
        // clamps to getMaxScroll, so an item near the end stays lower.
        scrollTo(0L, (long) (itemTops[position] - getPaddingTop()));
    }

    public void cancelFling() {
        if (!scroller.isFinished()) {
            // IDLE is reported even when no fling ran; setScrollState ignores a state it already
            // holds.
            scroller.forceFinished(true);
        }
        setScrollState(RecyclerView.SCROLL_STATE_IDLE);
    }

    @Override
    public void removeAllViews() {
        // clearAll also empties the records and bins, so the next layout rebuilds everything from
        // the adapter.
        clearAll();
        super.removeAllViews();
        requestLayout();
    }

    // ---- scrolling ----

    @Override
    public void scrollTo(int x, int y) {
        // The int entry point, used by the framework and by callers, goes through the long
        // version.
        scrollTo((long) x, (long) y);
    }

    public void scrollTo(long x, long y) {
        // Negative targets become 0 and large ones are capped at Integer.MAX_VALUE / 2 before the
        // cast, e.g. y = -50 gives 0.
        int target = (int) Math.max(0, Math.min(y, Integer.MAX_VALUE / 2));
        if (getWidth() > 0) {
            // lays out down to the target first, so the end of the content is known there
            populate(target);
            // Clamped only after populate, because getMaxScroll reads contentBottom; e.g.
            // contentBottom 3000, bottom padding 0 and height 1000 give a limit of 2000.
            target = Math.min(target, getMaxScroll());
        }
        if (target != getScrollY()) {
            super.scrollTo(0, target);
        }
        if (getWidth() > 0) {
            // A second pass attaches the items around the final position, which is above the
            // target when it was clamped.
            populate(getScrollY());
        }
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        onScrollChanged((long) l, (long) t, (long) oldl, (long) oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrolled(null, l - oldl, t - oldt);
        }
    }

    /** Called after each change of the scroll position (current x and y, previous x and y). */
    protected void onScrollChanged(long l, long t, long oldl, long oldt) {
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Drag positions from overScrollBy go through scrollTo(long, long), so dragging past the
        // laid-out content lays out more and stops at the real end.
        scrollTo((long) scrollX, (long) scrollY);
    }

    /** Starts a fling with the vertical velocity in pixels per second (positive moves the content up). */
    public void fling(int velocity) {
        scroller.forceFinished(true);
        // A maxY of Integer.MAX_VALUE / 2 leaves the real bound to scrollTo during computeScroll,
        // since the end may not be laid out yet.
        scroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, Integer.MAX_VALUE / 2);
        setScrollState(RecyclerView.SCROLL_STATE_SETTLING);
        postInvalidateOnAnimation();
    }

    /** A fling that runs against the top or the bottom: the edge glow takes it up. */
    public void overFling(int velocity) {
        scroller.forceFinished(true);
        int v = Math.abs(velocity);
        // A zero velocity only stops the scroller and leaves the state unchanged.
        if (v == 0) return;
        if (velocity < 0) {
            // A negative velocity moves toward the top, so the top glow takes it.
            topEdge.onAbsorb(v);
        } else {
            bottomEdge.onAbsorb(v);
        }
        setScrollState(RecyclerView.SCROLL_STATE_IDLE);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollTo(0L, (long) y);
            if (y != getScrollY()) {
                // stopped by an end of the content
                int velocity = (int) ScrollerCompatIcs.getCurrVelocity(scroller);
                overFling(y < getScrollY() ? -velocity : velocity);
            } else {
                // computeScroll runs on each draw, so the fling needs a new frame every step.
                postInvalidateOnAnimation();
            }
            // IDLE is reported only once the scroller has run out.
            if (scroller.isFinished()) setScrollState(RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    private int getMaxScroll() {
        // E.g. contentBottom 2500, bottom padding 20 and height 1200 give 1320; content shorter
        // than the view gives 0.
        return Math.max(0, contentBottom + getPaddingBottom() - getHeight());
    }

    private int getScrollRangeForDrag() {
        // while items remain to be laid out, the end is not known yet and scrollTo clamps
        return laidOutCount < itemCount ? Integer.MAX_VALUE / 4 : getMaxScroll();
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (onScrollListener != null) onScrollListener.onScrollStateChanged(null, state);
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        // Never less than the view height, so shorter content shows no scrollable range.
        return Math.max(getHeight(), contentBottom + getPaddingBottom());
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0) return getScrollY() > 0;
        // Downward scrolling stays possible while items remain to be laid out, even when the
        // laid-out part is fully scrolled.
        return getScrollY() < getMaxScroll() || laidOutCount < itemCount;
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                trackVelocity(ev, true);
                lastMotionY = downY = ev.getY();
                // A touch that lands during a fling stops it and counts as a drag at once, so it
                // never becomes a tap on a child.
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.forceFinished(true);
                    setScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                // Once the finger has moved past touchSlop from the down point, the gesture is
                // taken from the child.
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                releaseVelocityTracker();
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                trackVelocity(ev, true);
                lastMotionY = downY = ev.getY();
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    dragging = true;
                } else {
                    // Only a touch that did not stop a fling can become a tap; the selector is
                    // drawn over this child meanwhile.
                    setPressedChild(findChildAt(ev.getX(), ev.getY()));
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                trackVelocity(ev, false);
                float y = ev.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    startDrag(y);
                }
                if (dragging) {
                    // A finger moving up gives a positive delta, which scrolls down; e.g.
                    // lastMotionY 500 and y 480 give delta 20.
                    int delta = (int) (lastMotionY - y);
                    lastMotionY = y;
                    int before = getScrollY();
                    // overScrollBy clamps to 0 to getScrollRangeForDrag(), with no overscroll
                    // allowed, and passes the result to onOverScrolled.
                    overScrollBy(0, delta, 0, before, 0, getScrollRangeForDrag(), 0, 0, true);
                    // The glow pulls by the share of the view height moved past an end; the bottom
                    // glow reacts only once the real end is known.
                    if (before + delta < 0) {
                        topEdge.onPull((float) -delta / Math.max(1, getHeight()));
                        postInvalidateOnAnimation();
                    } else if (before + delta > getMaxScroll() && laidOutCount >= itemCount) {
                        bottomEdge.onPull((float) delta / Math.max(1, getHeight()));
                        postInvalidateOnAnimation();
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                trackVelocity(ev, false);
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    // Pixels per second capped at maxFlingVelocity, negated because a finger
                    // moving up has a negative y velocity but must scroll down.
                    int velocity = (int) -velocityTracker.getYVelocity();
                    if (Math.abs(velocity) >= minFlingVelocity) {
                        // A fling into an end the list already rests on goes to the glow instead
                        // of the scroller.
                        boolean atTop = getScrollY() <= 0 && velocity < 0;
                        boolean atBottom = getScrollY() >= getMaxScroll() && laidOutCount >= itemCount && velocity > 0;
                        if (atTop || atBottom) {
                            overFling(velocity);
                        } else {
                            fling(velocity);
                        }
                    } else {
                        setScrollState(RecyclerView.SCROLL_STATE_IDLE);
                    }
                } else {
                    // A tap clicks only when released on the child it pressed; startDrag has
                    // already cleared pressedChild for drags.
                    View child = findChildAt(ev.getX(), ev.getY());
                    if (child != null && child == pressedChild) {
                        performItemClick(child);
                    }
                }
                endTouch();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                setScrollState(RecyclerView.SCROLL_STATE_IDLE);
                endTouch();
                return true;
        }
        return true;
    }

    private void startDrag(float y) {
        dragging = true;
        lastMotionY = y;
        setPressedChild(null);
        ViewGroup parent = (ViewGroup) getParent();
        // Keeps ancestors from taking the gesture in the middle of a drag.
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        setScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
    }

    private void endTouch() {
        dragging = false;
        setPressedChild(null);
        releaseVelocityTracker();
        topEdge.onRelease();
        bottomEdge.onRelease();
    }

    private void trackVelocity(MotionEvent ev, boolean reset) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        // Reset on each down event, so velocity reflects only the current gesture.
        if (reset) velocityTracker.clear();
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setPressedChild(View child) {
        if (pressedChild != child) {
            pressedChild = child;
            invalidate();
        }
    }

    private View findChildAt(float x, float y) {
        // Turns view coordinates into content coordinates, where the children are laid out.
        int cx = (int) x + getScrollX();
        int cy = (int) y + getScrollY();
        for (int i = 0; i < attached.size(); i++) {
            View child = attached.valueAt(i);
            // Hidden children are skipped; the first attached child containing the point wins, in
            // position order.
            if (child.getVisibility() == VISIBLE && cx >= child.getLeft() && cx < child.getRight()
                    && cy >= child.getTop() && cy < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private void performItemClick(View child) {
        // The position is the key the view is attached under; an unattached view or a disabled
        // position gives no click.
        int index = attached.indexOfValue(child);
        if (index < 0 || adapter == null) return;
        int position = attached.keyAt(index);
        if (!adapter.isEnabled(position)) return;
        playSoundEffect(SoundEffectConstants.CLICK);
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick((StaggeredGridView) this, child, position, adapter.getItemId(position));
        }
    }

    // ---- drawing ----

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selector != null && pressedChild != null) {
            // Child bounds can be used as they are, because the canvas here is already shifted by
            // the scroll offset.
            selector.setBounds(pressedChild.getLeft(), pressedChild.getTop(), pressedChild.getRight(), pressedChild.getBottom());
            selector.draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        boolean more = false;
        int width = getWidth();
        if (!topEdge.isFinished()) {
            int save = canvas.save();
            // The canvas is in content coordinates, so the glow is moved down by the scroll offset
            // to sit at the visible top.
            canvas.translate(0, getScrollY());
            topEdge.setSize(width, getHeight());
            more |= topEdge.draw(canvas);
            canvas.restoreToCount(save);
        }
        if (!bottomEdge.isFinished()) {
            int save = canvas.save();
            // Moving by -width and then turning 180° about (width, 0) maps x to width - x and
            // flips y, so the glow lies upside down along the visible bottom.
            canvas.translate(-width, getScrollY() + getHeight());
            canvas.rotate(180, width, 0);
            bottomEdge.setSize(width, getHeight());
            more |= bottomEdge.draw(canvas);
            canvas.restoreToCount(save);
        }
        // Keeps animating while either glow still reports frames.
        if (more) postInvalidateOnAnimation();
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent allows; the children are measured in populate and do not
        // affect it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A stored scrollToPosition runs now that there is a width; otherwise a scroll past the
        // end is pulled back, but only once the true end is known.
        populate(getScrollY());
        if (pendingScrollPosition >= 0 && adapter != null) {
            int position = pendingScrollPosition;
            pendingScrollPosition = -1;
            scrollToPosition(position);
        } else if (getScrollY() > getMaxScroll() && laidOutCount >= itemCount) {
            scrollTo(0L, (long) getMaxScroll());
        }
    }

    @Override
    public void requestLayout() {
        // adapters set layout params on the views they hand out; that must not start another pass
        if (!inPopulate) super.requestLayout();
    }

    /**
     * Places the items down to the area that starts at windowTop and reaches fillDownOverCount screens
     * below the visible height, measuring the items that have no height yet (or whose data changed),
     * attaches the items inside that area and recycles the others.
     */
    private void populate(int windowTop) {
        // Content width inside the horizontal padding; with no width, e.g. before the first
        // layout, nothing happens.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) return;
        inPopulate = true;
        try {
            if (adapter == null) {
                // Without an adapter every view goes to the bins and the content is just the top
                // padding.
                recycleAll();
                itemCount = laidOutCount = 0;
                contentBottom = getPaddingTop();
                return;
            }
            int count = adapter.getCount();
            if (dataChanged) {
                dataChanged = false;
                // Tops and heights are kept as estimates until each stale item is measured again
                // inside the fill area.
                recycleAll();
                ensureCapacity(count);
                Arrays.fill(itemStale, 0, count, true);
            } else {
                ensureCapacity(count);
            }
            // Views past a smaller count are recycled; their records lie beyond itemCount and go
            // unused.
            if (count < itemCount) {
                for (int i = count; i < itemCount; i++) recycle(i);
            }
            itemCount = count;
            updateColumns(width);

            // E.g. windowTop 2000, height 1000 and fillDownOverCount 1.5 give windowBottom 2000 +
            // 1000 × 2.5 = 4500.
            int windowBottom = windowTop + (int) (getHeight() * (1 + fillDownOverCount));
            int[] columnBottoms = new int[columnCount];
            // Placement restarts at the top on every pass, so each top follows from the current
            // heights above it.
            Arrays.fill(columnBottoms, getPaddingTop());
            int position = 0;
            for (; position < count; position++) {
                int span = spanOf(position);
                int startColumn = placeItem(columnBottoms, span);
                int top = placedTop;
                boolean known = itemHeights[position] >= 0;
                // Stops at the first unmeasured item at or below the fill area; measured items
                // keep being placed, so the known end reaches as far as the known heights.
                if (!known && top >= windowBottom) break;

                // E.g. columnWidth 300, margin 10 and span 2 give 610.
                int itemWidth = columnWidth * span + itemMargin * (span - 1);
                View child = attached.get(position);
                // an item of no height (gone) counts as in the area where it sits, so it is attached
                // and measured again when it becomes visible
                boolean intersects = known && top < windowBottom && top + Math.max(1, itemHeights[position]) > windowTop;
                // Measures when the height is unknown, when a visible item is stale or has no
                // view, or when its attached view asks for layout or has the wrong width.
                if (!known || intersects && (itemStale[position] || child == null)
                        || child != null && (child.isLayoutRequested() || child.getWidth() != itemWidth)) {
                    child = obtainView(position);
                    // spanOf now sees the layout params of the view getView returned.
                    int newSpan = spanOf(position);
                    if (newSpan != span) {
                        // the view asks for another span than assumed: place it again
                        span = newSpan;
                        startColumn = placeItem(columnBottoms, span);
                        top = placedTop;
                        itemWidth = columnWidth * span + itemMargin * (span - 1);
                    }
                    itemHeights[position] = measureItem(child, itemWidth);
                    itemStale[position] = false;
                    // Recomputed with the fresh height, which can move the item out of the area.
                    intersects = top < windowBottom && top + Math.max(1, itemHeights[position]) > windowTop;
                }
                // E.g. column 1 with left padding 16, column width 300 and margin 10 gives 326.
                int left = getPaddingLeft() + startColumn * (columnWidth + itemMargin);
                itemTops[position] = top;
                itemSpans[position] = span;
                int bottom = top + itemHeights[position];
                for (int k = startColumn; k < startColumn + span; k++) {
                    // Items of zero height add no margin, so gone items leave no gap.
                    columnBottoms[k] = bottom + (itemHeights[position] > 0 ? itemMargin : 0);
                }
                if (child != null) {
                    if (intersects) {
                        child.layout(left, top, left + itemWidth, bottom);
                    } else {
                        // Items outside the area return their views to the bins.
                        recycle(position);
                    }
                }
            }
            laidOutCount = position;
            // Positions past where placement stopped have no valid record this pass, so their
            // views are recycled.
            for (int i = attached.size() - 1; i >= 0; i--) {
                if (attached.keyAt(i) >= laidOutCount) recycle(attached.keyAt(i));
            }
            int end = getPaddingTop();
            for (int b : columnBottoms) end = Math.max(end, b);
            // Removes the margin each column adds after its last item; e.g. column bottoms 1210
            // and 980 with margin 10 give 1200.
            contentBottom = Math.max(getPaddingTop(), end - (laidOutCount > 0 ? itemMargin : 0));
        } finally {
            inPopulate = false;
        }
        invalidate();
    }

    /**
     * Second result of placeItem, read right after each call.
     */
    private int placedTop;

    /** Finds where an item of the span goes: the columns that end highest; returns the first column, sets placedTop. */
    private int placeItem(int[] columnBottoms, int span) {
        int startColumn = 0;
        int top = Integer.MAX_VALUE;
        // Only a strictly smaller top replaces the choice, so the leftmost column wins ties; e.g.
        // bottoms 500, 300, 300 with span 2 give column 1 at top 300.
        for (int c = 0; c + span <= columnCount; c++) {
            int t = 0;
            for (int k = c; k < c + span; k++) t = Math.max(t, columnBottoms[k]);
            if (t < top) {
                top = t;
                startColumn = c;
            }
        }
        placedTop = top;
        return startColumn;
    }

    private void updateColumns(int width) {
        int count = columnCountSetting;
        if (count == COLUMN_COUNT_AUTO) {
            // E.g. width 720, margin 10 and min width 200 give 730 / 210 = 3 columns; without a
            // min width the count is 1.
            count = minColumnWidth > 0 ? Math.max(1, (width + itemMargin) / (minColumnWidth + itemMargin)) : 1;
        }
        // E.g. width 720, 3 columns and margin 10 give (720 - 20) / 3 = 233, leaving 1 pixel
        // unused.
        int colWidth = Math.max(0, (width - itemMargin * (count - 1)) / count);
        if (count != columnCount || colWidth != columnWidth) {
            columnCount = count;
            columnWidth = colWidth;
            // every height depends on the column width
            Arrays.fill(itemHeights, -1);
        }
    }

    private int spanOf(int position) {
        if (adapter instanceof HeaderInsertAdapter) {
            HeaderInsertAdapter h = (HeaderInsertAdapter) adapter;
            // Header and footer rows always cover every column.
            if (position < h.getHeadersCount() || position >= adapter.getCount() - h.getFootersCount()) {
                return columnCount;
            }
        }
        View child = attached.get(position);
        // The last placed span is used unless an attached view carries
        // StaggeredGridView.LayoutParams, whose span wins.
        int span = itemSpans[position];
        if (child != null && child.getLayoutParams() instanceof StaggeredGridView.LayoutParams) {
            span = ((StaggeredGridView.LayoutParams) child.getLayoutParams()).span;
        }
        // Clamped into 1 to columnCount, so a span above the column count covers all columns.
        return Math.max(1, Math.min(span, columnCount));
    }

    /** Measures the item at the width of its columns; returns its height (0 when it is gone). */
    private int measureItem(View child, int itemWidth) {
        // Gone items are not measured and take no height.
        if (child.getVisibility() == GONE) return 0;
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int heightSpec;
        if (lp != null && lp.width > 0 && lp.height > 0) {
            // natural size of a picture: keeps its aspect ratio at the column width
            int h = (int) ((long) lp.height * itemWidth / lp.width);
            heightSpec = MeasureSpec.makeMeasureSpec(capHeight(h), MeasureSpec.EXACTLY);
        } else if (lp != null && lp.height >= 0) {
            // A fixed height without a width keeps that height, capped by maxColumnHeight.
            heightSpec = MeasureSpec.makeMeasureSpec(capHeight(lp.height), MeasureSpec.EXACTLY);
        } else if (lp != null && lp.height == LayoutParams.MATCH_PARENT) {
            // MATCH_PARENT items take the grid's own height, capped.
            heightSpec = MeasureSpec.makeMeasureSpec(capHeight(getHeight()), MeasureSpec.EXACTLY);
        } else {
            // Remaining items measure freely, or up to maxColumnHeight when a cap is set.
            heightSpec = maxColumnHeight > 0
                    ? MeasureSpec.makeMeasureSpec(maxColumnHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), heightSpec);
        return child.getMeasuredHeight();
    }

    private int capHeight(int height) {
        return maxColumnHeight > 0 ? Math.min(height, maxColumnHeight) : height;
    }

    /** Gets the view of the position from the adapter (reusing its current or a recycled view) and attaches it. */
    private View obtainView(int position) {
        // The view already attached at this position is offered first, otherwise the last recycled
        // view of the same type.
        View current = attached.get(position);
        int type = adapter.getItemViewType(position);
        View convert = current;
        if (convert == null && type >= 0) {
            ArrayList<View> bin = recycleBin.get(type);
            if (bin != null && !bin.isEmpty()) convert = bin.remove(bin.size() - 1);
        }
        View child = adapter.getView(position, convert, this);
        // If the adapter returned a different view, the old one is detached into its bin.
        if (current != null && current != child) {
            recycle(position);
        }
        if (child.getParent() == this) {
            // A child already here may still be keyed under another position; that key is dropped
            // so each view is attached once.
            int other = attached.indexOfValue(child);
            if (other >= 0 && attached.keyAt(other) != position) {
                attachedTypes.delete(attached.keyAt(other));
                attached.removeAt(other);
            }
        } else {
            // A view can have only one parent, so it is taken from its old one first.
            if (child.getParent() instanceof ViewGroup) ((ViewGroup) child.getParent()).removeView(child);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            } else if (!checkLayoutParams(lp)) {
                lp = generateLayoutParams(lp);
            }
            // addViewInLayout with preventRequestLayout set avoids asking for layout from inside
            // populate.
            addViewInLayout(child, -1, lp, true);
        }
        if (convert != null && convert != child && convert != current && convert.getParent() == null && type >= 0) {
            // the adapter did not take the recycled view: keep it for the next one
            addToBin(type, convert);
        }
        attached.put(position, child);
        attachedTypes.put(position, type);
        return child;
    }

    private void recycle(int position) {
        View child = attached.get(position);
        if (child == null) return;
        // -1 when no type was recorded; such views are detached but not binned.
        int type = attachedTypes.get(position, -1);
        attached.remove(position);
        attachedTypes.delete(position);
        // A child that leaves the grid stops being the tap target.
        if (child == pressedChild) pressedChild = null;
        // removeViewInLayout keeps populate from starting another layout pass.
        removeViewInLayout(child);
        if (type >= 0) addToBin(type, child);
    }

    private void addToBin(int type, View view) {
        ArrayList<View> bin = recycleBin.get(type);
        if (bin == null) {
            bin = new ArrayList<>();
            recycleBin.put(type, bin);
        }
        bin.add(view);
    }

    private void recycleAll() {
        for (int i = attached.size() - 1; i >= 0; i--) recycle(attached.keyAt(i));
    }

    private void clearAll() {
        // Unlike recycleAll, the bins are emptied too, so no old view reaches the adapter again as
        // convertView.
        attached.clear();
        attachedTypes.clear();
        recycleBin.clear();
        pressedChild = null;
        removeAllViewsInLayout();
        itemCount = laidOutCount = 0;
        contentBottom = getPaddingTop();
        // Every record returns to unmeasured with span 1.
        Arrays.fill(itemHeights, -1);
        Arrays.fill(itemSpans, 1);
    }

    private void resetPlacement() {
        // Heights depend on column width, margin and the height cap, so all are measured again on
        // the next layout.
        Arrays.fill(itemHeights, -1);
        requestLayout();
    }

    private void ensureCapacity(int count) {
        if (itemHeights.length >= count) return;
        // Grows at least by doubling, e.g. from 40 to 80 for a count of 50; new slots start
        // unmeasured with span 1.
        int size = Math.max(count, itemHeights.length * 2);
        int old = itemHeights.length;
        itemTops = Arrays.copyOf(itemTops, size);
        itemHeights = Arrays.copyOf(itemHeights, size);
        itemSpans = Arrays.copyOf(itemSpans, size);
        itemStale = Arrays.copyOf(itemStale, size);
        Arrays.fill(itemHeights, old, size, -1);
        Arrays.fill(itemSpans, old, size, 1);
    }

    // ---- layout params ----

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Views added without params get MATCH_PARENT width and WRAP_CONTENT height.
        return new StaggeredGridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Copies width and height, plus span and id when the source is already grid params.
        return new StaggeredGridView.LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new StaggeredGridView.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are converted in obtainView.
        return p instanceof StaggeredGridView.LayoutParams;
    }

    private class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Only marks the data as changed; the next populate recycles and marks the records
            // stale.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, invalidation drops every view, record and recycle bin.
            clearAll();
            requestLayout();
        }
    }
}
