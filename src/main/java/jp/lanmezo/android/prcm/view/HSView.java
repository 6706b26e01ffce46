/*
 * Pages a horizontal scroll view in steps of its measured width, keeps the current page number and
 * the page count, and splits touches into horizontal page flings and vertical swipes that are
 * reported to a listener. MyTouchListener records where the finger went down and marks a vertical
 * swipe once vertical travel is large enough. It then hands each event to a GestureDetector, whose
 * fling handler either moves one page or ends the vertical swipe. smoothScrollToPage and
 * scrollToPage run the page-change Runnable only when the page number really changes. setPageCount
 * must be called before hasNextPage or moveRightPage will allow a move.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import jp.lanmezo.android.prcm.util.Log;

/**
 * ページ単位で水平方向にスクロールするビュー。
 */
public class HSView extends HorizontalScrollView {

    private static final int SWIPE_THRESHOLD_VELOCITY = 50;
    /**
     * Smallest horizontal fling distance, as a percentage of the view width; onFling turns it into
     * pixels.
     */
    private static final float SWIPE_MIN_DISTANCE_PERCENT = 5;

    private final View.OnTouchListener touchListener = new MyTouchListener();
    /**
     * Created in init and fed every event by MyTouchListener.onTouch; its listener is
     * MyGestureDetector.
     */
    private GestureDetector mGestureDetector;
    /**
     * Shared by the touch listener and the fling handler: set during a move, cleared by a vertical
     * fling or by cancelVerticalScroll.
     */
    private boolean mVerticalSwipe=false;
    private TouchEventListener touchEventListener = null;
    private int pageNo = 0;    //現在のページNo.
    /**
     * Starts at 0, so hasNextPage is false until setPageCount is called.
     */
    private int pageCount = 0;    //全部でいくついるか

    /**
     * Run on each real page change; it takes no arguments.
     */
    private Runnable pageChangeRunnable;

    /**
     * Gesture callbacks; every call site checks that a listener is set, so leaving it null just
     * drops them.
     */
    public interface TouchEventListener {

		/**
		 * 一つ前のスタッイルへ戻る処理
		 * @param view
		 */
        void onMoveLeft(HSView view);

		/**
		 * 一つ次のスタイルへ移動が終わった時
		 * @param view
		 */
        void onMoveRight(HSView view);

		/**
		 * 縦スワイプがキャンセルされた時
		 */
        void onCancelMoving();

        /**
         * Called on each ACTION_DOWN with the raw screen Y, before the gesture's direction is
         * known.
         */
        void onTouchDown(float rawY);

        /**
         * Called from onSingleTapUp for a tap that is not a fling.
         */
        void onTouch(HSView view);

		/**
		 * 縦スワイプ中に指が動いた時
		 * @param rawY
		 */
        void onMoveScreen(float rawY);

		/**
		 * 縦スワイプ中にフリックした時
		 * @param view
		 */
        void onMoveVertically(HSView view);
    }

    public HSView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public HSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public HSView(Context context) {
        super(context);
        init();
    }
    /**
     * With an OnTouchListener set, each touch reaches MyTouchListener first, and the scroll view's
     * own onTouchEvent runs only when that listener returns false.
     */
    private void init(){

        setOnTouchListener(touchListener);
        mGestureDetector = new GestureDetector(getContext(), new MyGestureDetector());
    }
    /**
     * 指定したページの位置に移動する
     */
    public void smoothScrollToPage(int pageNo){
        // The target x is width times page; for example, a width of 1080 and page 2 scroll to
        // 2160. The scroll runs even when the page is unchanged, and cancelHorizontalScroll relies
        // on this to snap back.
        this.smoothScrollTo(this.getMeasuredWidth()*pageNo, 0);
        if (this.pageNo != pageNo) {    //すでについているページにはいても変更しない。
            int oldPageNo = this.pageNo;
            this.pageNo = pageNo;
            callPageChangeRunnable(pageNo, oldPageNo);
        }
    }
    /**
     * 指定したページの位置に移動する
     */
    public void scrollToPage(int pageNo){
        // Same as smoothScrollToPage, but it jumps with no animation.
        this.scrollTo(this.getMeasuredWidth()*pageNo, 0);
        if (this.pageNo != pageNo) {    //すでについているページにはいても変更しない。
            int oldPageNo = this.pageNo;
            this.pageNo = pageNo;
            callPageChangeRunnable(pageNo, oldPageNo);
        }
    }

    /**
     * 左に一つ移動する
     */
    public void moveLeftPage(){
        if(hasPrevPage()) {
            // hasPrevPage ensures the target is at least 0.
            int scrollPageNo = this.pageNo - 1;
            this.smoothScrollToPage(scrollPageNo);
        }
    }
    /**
     * 右に一つ移動する
     */
    public void moveRightPage(){
        if(hasNextPage()) {
            // hasNextPage ensures the target is at most pageCount - 1.
            int scrollPageNo = this.pageNo + 1;
            this.smoothScrollToPage(scrollPageNo);
        }
    }

    /**
     * TouchCaptureしたときのリスナーを設定する
     */
    public void setTouchEventListener(TouchEventListener listener){
        touchEventListener = listener;
    }
    /**
     * 左のページへのガイドを表示する必要があるかどうか
     */
    public boolean hasPrevPage(){
        return this.pageNo>0;
    }
    /**
     * 右のページへのガイドを表示する必要があるかどうか
     */
    public boolean hasNextPage(){
        // With pageCount 3 the pages are 0 to 2, so page 2 has no next page; with pageCount 0 or 1
        // this is always false.
        return this.pageNo<pageCount-1;
    }
    /**
     * 表示する必要があるページ数
     * @param pageCount
     */
    public void setPageCount(int pageCount){
        this.pageCount = pageCount;
    }
    /**
     * 今ついているページ番号
     */
    public int getPageNo() {
        return pageNo;
    }
    /**
     * 今ついているページ番号
     * @param pageNo
     */
    public void setPageNo(int pageNo) {
        // Only stores the number; it neither scrolls nor runs the page-change Runnable.
        this.pageNo = pageNo;
    }
    /**
     * Runs the Runnable when one is set; the page numbers are not passed on, because Runnable
     * takes no arguments.
     */
    public void callPageChangeRunnable(int newPageNo, int oldPageNo) {
        if (pageChangeRunnable != null) {
            pageChangeRunnable.run();
        }
    }
    public void setPageChangeRunnable(Runnable runnable) {
        this.pageChangeRunnable = runnable;
    }

    /**
     * @return the pageCount
     */
    public int getPageCount() {
        return pageCount;
    }
    public class MyTouchListener implements View.OnTouchListener {
        final private static float X_THREADHOLD_OF_HORIZONTAL_SWIPE = 20;
        /**
         * Both thresholds are in raw screen pixels.
         */
        final private static float Y_THREADHOLD_OF_VERTICAL_SWIPE = 100;

        /**
         * Raw coordinates of the last ACTION_DOWN; each move is measured from here.
         */
        float firstY = 0;
        float firstX = 0;

        /**
         * Snaps back to the current page and undoes any partial drag.
         */
        private void cancelHorizontalScroll() {
            smoothScrollToPage(pageNo);
        }
        /**
         * Tells the listener, then clears the flag so the next gesture starts out horizontal.
         */
        private void cancelVerticalScroll() {
            if (touchEventListener != null) {
                touchEventListener.onCancelMoving();
            }
            mVerticalSwipe=false;
        }

        /**
         * Reached on ACTION_UP or ACTION_CANCEL when the gesture detector did not take the event
         * as a fling.
         */
        public void onCancelled() {
            if (mVerticalSwipe) {
                cancelVerticalScroll();
            } else {
                cancelHorizontalScroll();
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Raw coordinates are relative to the screen, so scrolling this view does not
                // shift the starting point.
                firstY = event.getRawY();
                firstX = event.getRawX();

				if (touchEventListener != null) {
					touchEventListener.onTouchDown(firstY);
				}
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                final float latestY = event.getRawY();
                final float latestX = event.getRawX();

                final float diffY = Math.abs(latestY - firstY);
				final float diffX = Math.abs(latestX - firstX);

				// A gesture becomes vertical only after more than 100 px of vertical travel while
				// horizontal travel stays under 20 px. Once set, the flag stays until the gesture
				// ends in a fling or cancelVerticalScroll clears it.
				if (!mVerticalSwipe && diffY > Y_THREADHOLD_OF_VERTICAL_SWIPE && diffX < X_THREADHOLD_OF_HORIZONTAL_SWIPE) {
                    mVerticalSwipe = true;
                } 
                // On each move during a vertical swipe, the horizontal position is held on the
                // current page and the finger's raw Y is reported.
                if (mVerticalSwipe && touchEventListener != null) {
					cancelHorizontalScroll();
					touchEventListener.onMoveScreen(event.getRawY());
				}
            }

            //何か複数ある場合はhandleEventを読んでしまうと、二回読むことになってしまうので、これは最後にする。
            if (mGestureDetector.onTouchEvent(event)) {
				// Return the correct result depending on whether the Gesture Detector handled the touch event
				return true;
			} 

            // An up or cancel that was not a fling snaps back horizontally or cancels the vertical
            // swipe. Returning true keeps the scroll view's own fling from running after it.
            if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP) {
                onCancelled();
                return true;
            } else {
                // Returning true during a vertical swipe keeps the scroll view from scrolling with
                // the finger; otherwise it scrolls normally.
                return mVerticalSwipe;
            }
        }
    }

    public class MyGestureDetector extends android.view.GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The minimum distance in pixels, taken from the width; for example, 1080 * 5 / 100 =
            // 54. It is compared with x travel below.
            int ySwipeDistanceDiff = (int) (((double) getWidth()) * (SWIPE_MIN_DISTANCE_PERCENT / 100.0));
            try {

                // Any fling during a vertical swipe ends the swipe, whatever its direction or
                // length.
                if (mVerticalSwipe) {
                    if (touchEventListener != null) {
                        touchEventListener.onMoveVertically(HSView.this);
                    }
                    mVerticalSwipe = false;
                    return true;
                }
                // 左方向のフリック = スクロールして 右のページへ
                if (e1.getX() - e2.getX() > ySwipeDistanceDiff) {
                    moveRightPage();
                    if (touchEventListener != null) {
                        touchEventListener.onMoveRight(HSView.this);
                    }
                    return true;
                }
                // 右方向のフリック = スクロールして 左のページへ
                else if (e2.getX() - e1.getX() > ySwipeDistanceDiff) {
                    moveLeftPage();
                    if (touchEventListener != null) {
                        touchEventListener.onMoveLeft(HSView.this);
                    }
                    return true;
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
                android.util.Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            // A fling shorter than the threshold returns false, so onTouch snaps back to the
            // current page.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (touchEventListener != null) {
                touchEventListener.onTouch(HSView.this);
            }
            // The superclass returns false, so onTouch still runs its up/cancel handling after a
            // tap.
            return super.onSingleTapUp(e);
        }
    }


}
