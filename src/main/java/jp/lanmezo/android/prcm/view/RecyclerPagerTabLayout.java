/*
 * A tab strip that forwards every touch event to the linked view pager (mViewPager from the parent
 * class), so a swipe on the tabs also moves the pages. The strip's own fling is suppressed. On
 * touch down, a scroll listener is attached. When the strip starts dragging, the listener sends it
 * a synthetic cancel and sets isDragging. From then on the strip intercepts the gesture and stops
 * running the parent class's touch handling. Up, cancel and pointer up remove the listener and
 * clear isDragging.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.nshmura.recyclertablayout.RecyclerTabLayout;

import jp.lanmezo.android.prcm.util.Log;

public class RecyclerPagerTabLayout extends RecyclerTabLayout {

    /**
     * Shared between the touch methods and the listener; true from the strip's first drag state
     * until the gesture ends.
     */
    boolean isDragging = false;
    OnScrollListener dragCancelListener = new OnScrollListener();

    public RecyclerPagerTabLayout(Context context) {
        super(context);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Zero velocity means the strip never coasts after a swipe; the parent's return value is
        // passed through.
        return super.fling(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Attached at the start of each gesture so the first drag of the strip can be
                // caught.
                addOnScrollListener(dragCancelListener);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                addOnScrollListener(dragCancelListener);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Any finger lifting ends the drag state, even if other fingers are still down.
                removeOnScrollListener(dragCancelListener);
                isDragging = false;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeOnScrollListener(dragCancelListener);
                isDragging = false;
                break;
        }
        // The pager sees every event, whatever this method returns.
        mViewPager.onInterceptTouchEvent(ev);

        if (!isDragging) {
            return super.onInterceptTouchEvent(ev);
        }

        // While dragging, the whole gesture is claimed so the following events reach onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int action = ev.getAction();

        try {
            // Exceptions from the pager's touch handling are logged so the strip keeps handling
            // the event.
            mViewPager.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.printStackTrace(e);
        } catch (NullPointerException e) {
            Log.printStackTrace(e);
        }

        // While dragging, the event is reported as handled without running the parent class's
        // touch handling.
        boolean touchEvent = true;
        if (!isDragging) {
            touchEvent = super.onTouchEvent(ev);
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                removeOnScrollListener(dragCancelListener);
                isDragging = false;
                break;
        }
        return touchEvent;
    }

    public class OnScrollListener extends RecyclerView.OnScrollListener {

        private OnScrollListener() {}

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Runs only on the first drag of a gesture; the listener removes itself so it
                // fires once until the next touch down.
                if (!isDragging) {
                    recyclerView.removeOnScrollListener(this);
                    // A cancel at 0,0 stamped with the current time ends the strip's own drag.
                    // Calling super.onTouchEvent skips this class's override, so the cancel is not
                    // also forwarded to the pager.
                    MotionEvent ev = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    RecyclerPagerTabLayout.super.onTouchEvent(ev);
                    ev.recycle();
                    isDragging = true;
                }
            }
        }
    }

    public RecyclerPagerTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecyclerPagerTabLayout(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0.
        this(context, attrs, 0);
    }
}
