/*
 * A horizontally scrolling row of tab views, one per page of a BaseTabPagerAdapter, kept in step
 * with a ViewPager. setAdapter rebuilds the row, and tapping a tab asks the adapter's pager to
 * move. setCurrentTab marks the chosen tab, notifies the optional callback and posts a scroll that
 * brings the tab into view. setAdapter must run before setCurrentTab, which casts and reads the
 * stored adapter.
 */
package jp.lanmezo.android.prcm.hometopics.view;

import android.content.Context;
import android.os.Handler;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.BindView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.hometopics.adapter.BaseTabPagerAdapter;
import jp.lanmezo.android.prcm.hometopics.bean.PageInfo;

public class TabTrackView extends RelativeLayout {
    @BindView(R.id.track_scroller)
    HorizontalScrollView mTrackScroller;
    @BindView(R.id.track)
    LinearLayout mTrack;

    /**
     * 設定されているAdapter.
     */
    private FragmentStatePagerAdapter mAdapter;
    private Handler mHandler;
    private Callback callback;

    public TabTrackView(Context context) {
        super(context);
        init();
    }

    public TabTrackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TabTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }//end setCallback()

    protected int getViewLayout() {
        return R.layout.view_tab_track_layout;
    }

    protected void init() {
        if (!isInEditMode()) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(getViewLayout(), this);
            ButterKnife.bind(this);
            mHandler = new Handler();

            float dpRatio = PrcmDisplay.getRelativeDensity(getContext());
            // Sets the track height through ViewUtil from 39 and the app's relative density.
            ViewUtil.setHeight(mTrack, 39.0F, dpRatio);
        }//end if
    }//end init()

    public void setAdapter(FragmentStatePagerAdapter adapter, int firstPosition) {
        mAdapter = adapter;
        // Old tabs are removed first, so a repeated call rebuilds the row instead of appending to
        // it.
        mTrack.removeAllViews();

        int sz = mAdapter.getCount();
        boolean first = true;

        float relivedDensity = getResources().getDisplayMetrics().density;

        for (int i = 0; i < sz; i++) {
            View view = onCreateTabView(i, mAdapter, firstPosition);
            // A null tab, which is returned for adapters that are not BaseTabPagerAdapter, is
            // skipped. Child indices therefore match page positions only when every tab is
            // created.
            if (view != null) {
                mTrack.addView(view);

                // addView leaves the child with LinearLayout.LayoutParams, a MarginLayoutParams
                // subtype, so this cast holds.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                // Only the first added tab gets a left margin, while every tab gets a right margin
                // of 4 times the display density; at density 3.0 that is 12 px.
                if (first) {
                    lp.leftMargin = (int) (4.0f * relivedDensity);
                    first = false;
                }

                lp.rightMargin = (int) (4.0f * relivedDensity);
                view.setLayoutParams(lp);
            }//end if
        }//end for
    }

    protected View onCreateTabView(int position,
                                   FragmentStatePagerAdapter fragmentPagerAdapter, int firstPosition) {
        TopicsTabView tabView = null;

        if (fragmentPagerAdapter instanceof BaseTabPagerAdapter) {
            BaseTabPagerAdapter adapter = (BaseTabPagerAdapter) fragmentPagerAdapter;
            tabView = new TopicsTabView(getContext());
            tabView.setPageInfo(adapter.getPageInfo(position), position == firstPosition);
            tabView.setOnClickListener(new TabViewOnClickListener(adapter, position));
        }
        return tabView;
    }//end onCreateTabView()

    /**
     * 現在のタブ位置を設定する.
     * @param newPosition
     */
    public void setCurrentTab(int newPosition) {
        // The cast is unchecked, so the stored adapter must be a BaseTabPagerAdapter and
        // newPosition must be a valid page index for getPageInfo.
        BaseTabPagerAdapter adapter = (BaseTabPagerAdapter) mAdapter;
        // The callback fires on every call, even when the position has not changed.
        if (callback != null) {
            callback.onChanged(adapter.getPageInfo(newPosition));
        }

        int sz = mTrack.getChildCount();
        for (int i = 0; i < sz; i++) {
            View view = mTrack.getChildAt(i);
            if (view instanceof TopicsTabView) {
                TopicsTabView tabView = (TopicsTabView) view;
                // A tab is marked active only if its child index equals newPosition, so an
                // out-of-range position leaves no tab active.
                tabView.setStatus(i == newPosition);
            }
        }
        // Posting runs the scroll later on the main looper, after the work already queued there.
        mHandler.post(new TrackScroll(newPosition));
    }//end setCurrentTab()

    /**
     * トラックをセットする.
     */
    private class TrackScroll implements Runnable {
        private int newPosition;

        public TrackScroll(int newPosition) {
            this.newPosition = newPosition;
        }

        @Override
        public void run() {
            int sz = mTrack.getChildCount();
            int last = sz - 1;
            View firstView = mTrack.getChildAt(0);
            View lastView = mTrack.getChildAt(last);
            View newItem = mTrack.getChildAt(newPosition);
            int x;

            float relivedDensity = PrcmDisplay.getRelativeDensity(getContext());

            // Positions 0 and 1 scroll toward the start, and the last two positions scroll to the
            // last tab's left edge. With 6 tabs, last is 5, so positions 4 and 5 take the second
            // branch.
            if (newPosition < 2) {
                x = firstView.getLeft() - (int) (4.0f * relivedDensity);
            } else if (newPosition >= last - 1) {
                x = lastView.getLeft();
            } else {
                // Middle tabs are centred using this view's own width. For example, with width
                // 1080, tab left 900, tab width 216 and a 12 px margin, childWidth is 192 and x =
                // 900 - 540 + 96 = 456.
                int parentWidth = getWidth();
                int margin = (int) (4.0f * relivedDensity);
                int childWidth = newItem.getWidth() - (margin * 2);

                x = newItem.getLeft() - (parentWidth / 2) + (childWidth / 2);
            }
            // A negative target is skipped, leaving the scroll position unchanged.
            if (x >= 0) {
                mTrackScroller.smoothScrollTo(x, 0);
            }
        }
    }

    private static class TabViewOnClickListener implements OnClickListener {
        private final BaseTabPagerAdapter adapter;
        private final int position;

        public TabViewOnClickListener(BaseTabPagerAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Smoothly moves the adapter's pager; the tab highlight then follows through whatever
            // page listener is registered on that pager.
            adapter.getViewPager().setCurrentItem(position, true);
        }
    }

    /**
     * コールバック呼び出し用のインターフェース.
     * 現在位置のPageInfo等、情報をコールバックで返す.
     */
    public interface Callback {
        /**
         * トピックスタブの変更を通知
         *
         * @param pageInfo
         */
        public void onChanged(PageInfo pageInfo);
    }
}
