/*
 * Shows adapter-supplied pages side by side in a horizontally scrolling view, and keeps only a
 * window of page views alive around the current page. Every page is a child of one
 * InnerFrameLayout. That frame's width spans the pages from reLayoutPosMin up to reLayoutPosMax,
 * and each page is placed by a left margin equal to its offset from reLayoutPosMin times the
 * screen width. Page moves and data changes call initializeViewsRange, which builds missing
 * neighbours through obtainView, and recycleOffscreenViews, which hands distant views to
 * RecycleBin for obtainView to reuse. setAdapter must run before paging, because it sizes the
 * bin's per-type lists and, through the observer, sets the page count and builds the first window.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;

/**
 * 最新版の画像スクロールView
 */
public class PrcmImageFlickViewV2 extends HSView {

    /**
     * アダプター
     */
    private BaseAdapter adapter;
    /**
     * 画像を格納するbin領域
     */
    private final RecycleBin mRecycler = new RecycleBin();
    /**
     * データ変更時に新しい画像を格納する
     */
    private final AdapterDataSetObserver mObserver = new AdapterDataSetObserver();
    /**
     * HorizontalScrollViewの実体(HorizontalScrollView直下のvieGroup)
     */
    private InnerFrameLayout horizontalFrameLayout;
    /**
     * 横スクロールを初期化する
     */
    private void initialize() {
        // The frame is the single direct child added to this view. Page views go into it rather
        // than into this view, and reLayoutViews later sets its width to the page span.
        horizontalFrameLayout = new InnerFrameLayout(getContext());
        horizontalFrameLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(horizontalFrameLayout);
    }
    
    /**
     * imageViewを取得する
     */
    private View obtainView(int position, View scrapView) {
        // A view set aside in RecycleBin because it had transient state at this exact position is
        // returned as is, before the adapter is asked.
        View child = mRecycler.popTransientStateView(position);
        if (child != null) {
            return child;
        }
        // Positions at or past the adapter's count yield null, which initializeView treats as
        // nothing to show.
        if (position >= adapter.getCount()) {
            return null;
        }
        int scrapViewType;
        
        // -1 marks no usable scrap, so any real view type differs from it and a pooled view of the
        // needed type is fetched below.
        if (scrapView != null) {
            scrapViewType = ((LayoutParams) scrapView.getLayoutParams()).viewType;
        } else {
            scrapViewType = -1;
        }
        final int positionViewType = adapter.getItemViewType(position);
        // A scrap view of another type is never offered to the adapter; a pooled view of the
        // position's type, or null if none, is used instead.
        if (scrapViewType != positionViewType) {
            scrapView = mRecycler.getScrapView(positionViewType);
        }
        View view = adapter.getView(position, scrapView, this);
        // If the adapter built a fresh view instead of reusing the scrap, the unused scrap goes
        // back to the pool.
        if (view != scrapView && scrapView != null) {
            mRecycler.addScrap(scrapView);
        }

        if (view == null) {
            return null;
        }
        
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        
        // Missing params, or params of another class, are replaced with this class's LayoutParams
        // so the cast below can store position, type and id.
        if (view.getParent() != this) {
            if (layoutParams == null) {
                layoutParams = horizontalFrameLayout.generateDefaultLayoutParams();
            } else if (!horizontalFrameLayout.checkLayoutParams(layoutParams)) {
                layoutParams = horizontalFrameLayout.generateLayoutParams(layoutParams);
            }
        }
        
        LayoutParams lp = (LayoutParams) layoutParams;
        lp.position = position;
        lp.viewType = positionViewType;
        // The id is stored only with stable ids; otherwise it stays at its initial -1.
        if (mHasStableIds) {
            lp.id = adapter.getItemId(position);
        }
        view.setLayoutParams(lp);
        return view;
    }
    /**
     * 全ての子viewをリサイクルする
     */
    private void recycleAllChildViews() {
        // Index 0 is always taken, because each removal shifts the remaining children down.
        while (horizontalFrameLayout.getChildCount() > 0){
            View child = horizontalFrameLayout.getChildAt(0);
            removeChildViewAt(0);
            mRecycler.addScrap(child);
        }
    }
    private void recycleOffscreenViews(int pos, int forwardViewNum, int backViewNum) {
        // Nothing is recycled while the frame holds fewer views than cachedPageCount.
        if (horizontalFrameLayout.getChildCount() < this.cachedPageCount) return;
        
        // from last to first
        for (int i = horizontalFrameLayout.getChildCount()-1; i >= 0 ;i --) {
            // Walking backwards lets removeChildViewAt(i) run without shifting children not yet
            // visited.
            View child = horizontalFrameLayout.getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            int childPos = layoutParams.position;
            
            // Children inside the window survive. For example, pos 10, forward 4, back 3 keeps
            // pages 7 to 14 and scraps the rest.
            if (pos - backViewNum <= childPos && childPos <= pos + forwardViewNum) continue;
            
            removeChildViewAt(i);
            mRecycler.addScrap(child);
        }
    }
    /**
     * 指定したviewNoのviewを返す
     */
    public View findViewByPageNo(int viewNo){
        // Linear search of the frame's children by the page position stored in their LayoutParams;
        // returns null when that page has no view.
        for(int i = 0; i < horizontalFrameLayout.getChildCount(); i++){
            View child = horizontalFrameLayout.getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            if (layoutParams.position == viewNo) {
                return child;
            }
        }
        return null;
    }
    public BaseAdapter getAdapter() {
        return adapter;
    }
    public int getCachedPageCount() {
        return cachedPageCount;
    }
    public FrameLayout getHorizontalFrameLayout() {
        return horizontalFrameLayout;
    }
    public RecycleBin getMRecycler() {
        return mRecycler;
    }
    /**
     * 指定したviewNoのviewを取得する
     * viewが存在しない場合は作成する
     */
    public void initializeView(int _viewNo) throws IndexOutOfBoundsException {
        // A view already present for the page is kept only while its stored id equals the
        // adapter's current id for that page; otherwise it is removed and rebuilt.
        View oldView = this.findViewByPageNo(_viewNo);
        if(oldView != null){
            if (((LayoutParams) oldView.getLayoutParams()).id == adapter.getItemId(_viewNo)) {
                // Pages more than one away from the current page are kept but hidden. For example,
                // with current page 5, views 4 to 6 are shown and view 7 is hidden.
                if(Math.abs(_viewNo - this.getPageNo()) > 1){
                    oldView.setVisibility(View.INVISIBLE);
                }else{
                    oldView.setVisibility(View.VISIBLE);
                }
                return;
            }
            
            removeChildView(oldView);
        }

        View child = this.obtainView(_viewNo, null);

        if (child == null) return;
        
        // A view reused from transient state may already sit in the frame, so it is added only
        // when its parent differs.
        if(child.getParent() != this.horizontalFrameLayout){
            this.horizontalFrameLayout.addView(child);
        }

        // 画像のLayout位置を調整
        this.layoutView(child);
        
        if(Math.abs(_viewNo - this.getPageNo()) > 1){
            child.setVisibility(View.INVISIBLE);
        }else{
            child.setVisibility(View.VISIBLE);
        }
    }
    /**
     * forwardまでviewがなければ作成
     */
    public void initializeViewsRange(int _viewNo, int _forwardViewCount, int _backViewCount) {
        // Builds outward from the centre, nearest pages first, alternating forward and back. For
        // example, viewNo 0 with forward 4 and back 3 creates pages 0 to 4 and skips negative
        // indexes.
        this.initializeView(_viewNo);
        for(int i = 1; i <= Math.max(_forwardViewCount, _backViewCount); i++){
            if(i <= _forwardViewCount && _viewNo + i < this.getPageCount()){
                this.initializeView(_viewNo+i);
            }
            if(i <= _backViewCount && _viewNo - i >= 0){
                this.initializeView(_viewNo-i);
            }
        }
    }
    
    /**
     * viewの座標・サイズ変更
     */
    public void layoutView(View oldView) {
        // Every page takes the full display size, so the frame width set in reLayoutViews holds
        // exactly reLayoutPosMax - reLayoutPosMin pages.
        int screenWidth = PrcmDisplay.getWidth(this.getContext());
        int screenHeight = PrcmDisplay.getHeight(this.getContext());
        
        LayoutParams layoutParams = (LayoutParams) oldView.getLayoutParams();
        // Offsets are relative to the window start. For example, position 105, reLayoutPosMin 5
        // and width 1080 give a left margin of 108000.
        int left = (layoutParams.position - this.reLayoutPosMin) * screenWidth;
        
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        layoutParams.setMargins(left, 0, 0, 0);
        oldView.setLayoutParams(layoutParams);
    }
    /*
     * (非 Javadoc)
     * @see jp.lanmezo.android.prcm.view.HSView#moveLeftPage()
     */
    @Override
    public void moveLeftPage(){
        // After the superclass moves the page, the window leans backward, the direction of travel.
        // With cachedPageCount 8, backView is ceil(7/2)+1 = 5 and forwardView is 8-1-5 = 2.
        super.moveLeftPage();
        
        int backView = Math.max((int) Math.ceil((cachedPageCount - 1) / 2.0) + 1, 0);
        int forwardView = cachedPageCount - 1 - backView;
        this.initializeViewsRange(this.getPageNo(), forwardView, backView);
        this.recycleOffscreenViews(this.getPageNo(), forwardView, backView);
    }
    /*
     * (非 Javadoc)
     * @see jp.lanmezo.android.prcm.view.HSView#moveRightPage()
     */
    @Override
    public void moveRightPage(){
        super.moveRightPage();
        
        // Mirror of moveLeftPage: with cachedPageCount 8 this keeps 5 pages ahead and 2 behind.
        int forwardView = Math.max((int) Math.ceil((cachedPageCount - 1) / 2.0) + 1, 0);
        int backView = cachedPageCount - 1 - forwardView;
        this.initializeViewsRange(this.getPageNo(), forwardView, backView);
        this.recycleOffscreenViews(this.getPageNo(), forwardView, backView);
    }
    /**
     * 再レイアウトを行う
     * width位置変更
     * 画像リサイクル
     */
    public void reLayoutViews(){
        int screenWidth = PrcmDisplay.getWidth(this.getContext());
        
        // The window starts up to 100 pages before the current page and holds at most 1048575 /
        // screenWidth pages (integer division), so the frame is at most 1048575 pixels wide. For
        // example, page 250 of 1000 at width 1080 gives min 150 and max 150 + min(850, 970) =
        // 1000.
        this.reLayoutPosMin = Math.max(this.getPageNo() - 100, 0);
        this.reLayoutPosMax = this.reLayoutPosMin + Math.min(getPageCount()-this.reLayoutPosMin, (int)Math.floor(1048575 / screenWidth));

        ViewGroup.LayoutParams layoutParams = horizontalFrameLayout.getLayoutParams();
        // In the example above, 850 pages times 1080 gives 918000.
        int listWidth = (this.reLayoutPosMax - this.reLayoutPosMin) * screenWidth;
        if (layoutParams.width != listWidth) {
            layoutParams.width = listWidth;
            horizontalFrameLayout.setLayoutParams(layoutParams);
            
            // The scroll offset depends on the new width being measured. The posted runnable
            // therefore re-posts itself to the UI thread handler until getMeasuredWidth() is
            // non-zero, then re-scrolls to the current page.
            final PrcmImageFlickViewV2 v = this;
            // layoutの反映を待ちたい
            context.getUiThreadHandler().post(new Runnable() {
                public void run() {
                    if (getMeasuredWidth() == 0) {
                        context.getUiThreadHandler().post(this);
                        return;
                    }
                    // pos位置スクロール
                    v.scrollToPage(v.getPageNo());
                }
            });
        }
        // With stable ids, children whose stored id no longer matches the adapter are dropped
        // without being scrapped, and the rest are repositioned against the new reLayoutPosMin.
        // Without stable ids, every child goes to the scrap pool and must be rebuilt.
        if (this.mHasStableIds) {
            for (int i = horizontalFrameLayout.getChildCount()-1; i >= 0 ;i --) {
                View child = horizontalFrameLayout.getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.id != this.adapter.getItemId(lp.position)) {
                    removeChildViewAt(i);
                    continue;
                }
                layoutView(child);
            }
        } else {
            this.recycleAllChildViews();
        }
    }
    /**
     * 全てのviewを削除する
     */
    public void removeAllViews(){
        // Clears the frame's children directly, without passing them to RecycleBin, so none of
        // them are reused.
        horizontalFrameLayout.removeAllViews();
    }
    /**
     * 指定したviewを削除する
     */
    public void removeChildView(View view) {
        horizontalFrameLayout.removeView(view);
    }
    
    /**
     * The index refers to the frame's children, not to this view's.
     */
    public void removeChildViewAt(int index) {
        horizontalFrameLayout.removeViewAt(index);
    }
    /**
     * 指定したposition位置のpageをトップ位置へ移動する
     */
    public void scrollToPage(int _pageNo){
        // The page-change callback receives the target and previous page numbers. When the page is
        // unchanged, only the scroll offset is reapplied, with no re-layout and no callback.
        int beforePageNo = this.getPageNo();

        if (this.getPageNo() != _pageNo) {
            // The page number is set first, so reLayoutViews builds the window around the target.
            this.setPageNo(_pageNo);
            // topウィジェット変更
            reLayoutViews();
            this.scrollTo((_pageNo - reLayoutPosMin) * this.getMeasuredWidth(), 0);
            
            this.callPageChangeRunnable(_pageNo, beforePageNo);
        } else {
            this.scrollTo((_pageNo - reLayoutPosMin) * this.getMeasuredWidth(), 0);
        }
        
        // backView is passed as the forward count and forwardView as the back count. With
        // cachedPageCount 8, the window is therefore 4 pages ahead (ceil(7/2)) and 3 behind
        // (floor(7/2)).
        int forwardView = (int) Math.floor((this.cachedPageCount - 1) / 2.0);
        int backView =(int) Math.ceil((this.cachedPageCount - 1) / 2.0);
        this.initializeViewsRange(_pageNo, backView, forwardView);
        this.recycleOffscreenViews(_pageNo, backView, forwardView);
    }
    /**
     * アダプター設定
     */
    public void setAdapter(BaseAdapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter's
        // changes reach this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.mObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(this.mObserver);
            // The bin's per-type lists must exist before onChanged, because building and recycling
            // views index them by view type.
            mRecycler.setViewTypeCount(this.adapter.getViewTypeCount());
            this.mHasStableIds = this.adapter.hasStableIds();
            // Calling onChanged directly sets the page count and builds the first window around
            // the current page.
            this.mObserver.onChanged();
        }else{
            // A null adapter only clears the stable-id flag; existing page views stay in the
            // frame.
            this.mHasStableIds = false;
        }
    }
    /**
     * キャッシュの保持page数
     */
    public void setCachedPageCount(int cachedPageCount) {
        this.cachedPageCount = cachedPageCount;
    }
    /**
     * 指定したpage位置にスクロールさせる(スムーズ)
     */
    public void smoothScrollToPage(int toPageNo){
        int beforePageNo = this.getPageNo();
        this.setPageNo(toPageNo);
        
        // When the target lies within two pages of a window edge that is not also an end of the
        // list, the window is rebuilt around the target before scrolling.
        if((this.reLayoutPosMin > 0 && this.getPageNo() < this.reLayoutPosMin+2) || (this.reLayoutPosMax < this.getPageCount() && this.getPageNo() > this.reLayoutPosMax - 2)){
            // After the rebuild, the view jumps to the previous page's offset in the new window,
            // so the smooth scroll below starts from what was on screen. A target outside the new
            // window is reached with scrollToPage instead.
            this.reLayoutViews();
            // 移動先のviewNoが再表示範囲かチェックする
            this.scrollTo((beforePageNo - this.reLayoutPosMin) * this.getMeasuredWidth(), 0);
            if(toPageNo < this.reLayoutPosMin || toPageNo > this.reLayoutPosMax){
                this.scrollToPage(toPageNo);
                return;
            }
        }
        
        // The offset is relative to reLayoutPosMin, matching the page margins set in layoutView.
        this.smoothScrollTo((toPageNo - this.reLayoutPosMin) * this.getMeasuredWidth(), 0);
        if(beforePageNo != toPageNo){
            this.callPageChangeRunnable(toPageNo, beforePageNo);
        }
        
        // 移動先のviewの画像が未初期化の時は初期化する
        this.initializeView(toPageNo);

        // The kept window leans toward the direction of travel, with the same counts as
        // moveLeftPage and moveRightPage. When the page does not change, no range is rebuilt or
        // recycled.
        if(this.getPageNo() < beforePageNo){
            int backView = Math.max((int) Math.ceil((cachedPageCount - 1) / 2.0) + 1, 0);
            int forwardView = cachedPageCount - 1 - backView;
            // backWards方向に保持
            this.initializeViewsRange(this.getPageNo(), forwardView, backView);
            this.recycleOffscreenViews(toPageNo, forwardView, backView);
        }else if(beforePageNo < this.getPageNo()){
            int forwardView = Math.max((int) Math.ceil((cachedPageCount - 1) / 2.0) + 1, 0);
            int backView = cachedPageCount - 1 - forwardView;
            // forward方向に保持
            this.initializeViewsRange(this.getPageNo(), forwardView, backView);
            this.recycleOffscreenViews(toPageNo, forwardView, backView);
        }
    }
    /**
     * 保持するviewの数
     */
    private int cachedPageCount = 8;
    /**
     * Frame params that also carry the adapter position, the view type used by the scrap pool and,
     * with stable ids, the item id; every child of the frame is expected to use them.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        /**
         * 位置
         */
        int position;
        /**
         * ID
         */
        public long id = -1;
        /**
         * viewタイプ
         */
        int viewType;
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
        public LayoutParams(int width, int height) {
            super(width, height);
        }
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
    /**
     * フレーム
     */
    public static class InnerFrameLayout extends FrameLayout{
        /**
         * Accepting only this class's params makes ViewGroup.addView convert any other params
         * through generateLayoutParams, and lets obtainView detect params of another class.
         */
        @Override
        public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
            return p instanceof PrcmImageFlickViewV2.LayoutParams;
        }
        public InnerFrameLayout(Context context, AttributeSet attrs,
                int defStyle) {
            super(context, attrs, defStyle);
        }
        public InnerFrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        public InnerFrameLayout(Context context) {
            super(context);
        }
        @Override
        public PrcmImageFlickViewV2.LayoutParams generateDefaultLayoutParams() {
            return new PrcmImageFlickViewV2.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        @Override
        public PrcmImageFlickViewV2.LayoutParams generateLayoutParams(
                ViewGroup.LayoutParams p) {
            return new PrcmImageFlickViewV2.LayoutParams(p);
        }
        @Override
        public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
            return new PrcmImageFlickViewV2.LayoutParams(this.getContext(), attrs);
        }

    }
    /**
     * view管理
     */
    public class RecycleBin {
        /**
         * Views with transient state, keyed by the adapter position they were removed from; the
         * map is created lazily.
         */
        private SparseArray<View> mTransientStateViews;
        /**
         * One scrap list per view type, indexed by LayoutParams.viewType; null until
         * setViewTypeCount runs.
         */
        private ArrayList<View>[] mScrapViews;
        /**
         * Cap on each scrap list: the largest frame child count seen when scrapping.
         */
        private int mMaxScrap;
        private int mViewTypeCount;
        private RecycleBin() {}
        public void addScrap(View v) {
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            // Views with transient state are not pooled by type. Each is held for its own
            // position, replacing any earlier view stored there, so obtainView returns it for that
            // page only.
            if (ViewCompat.hasTransientState(v)) {
                if (mTransientStateViews == null) {
                    mTransientStateViews = new SparseArray<View>();
                }
                mTransientStateViews.put(lp.position, v);
                return;
            }
            
            // The cap only grows. Once a type's list holds mMaxScrap views, further views of that
            // type are dropped rather than pooled.
            int childCount = horizontalFrameLayout.getChildCount();
            if (childCount > mMaxScrap) {
                mMaxScrap = childCount;
            }
            
            ArrayList<View> scrap = mScrapViews[lp.viewType];
            if (scrap.size() < mMaxScrap) {
                scrap.add(v);
            }
        }
        public void clear() {
            final int typeCount = mViewTypeCount;
            for (int i = 0; i < typeCount; i++) {
                mScrapViews[i].clear();
            }

            if (mTransientStateViews != null) {
                mTransientStateViews.clear();
            }
        }
        public void clearTransientViews() {
            if (mTransientStateViews != null) {
                mTransientStateViews.clear();
            }
        }
        /**
         * Takes the most recently added view of the type, or null when that list is empty.
         */
        public View getScrapView(int type) {
            ArrayList<View> scrap = mScrapViews[type];
            if (scrap.isEmpty()) {
                return null;
            }
            int index = scrap.size() - 1;
            final View r = scrap.get(index);
            scrap.remove(index);
            return r;
        }
        /**
         * Each stored view is returned at most once, because it is removed from the map when
         * found.
         */
        public View popTransientStateView(int position) {
            if (mTransientStateViews == null) {
                return null;
            }

            final View view = mTransientStateViews.get(position);
            if (view != null) {
                mTransientStateViews.remove(position);
            }
            return view;
        }
        public void setViewTypeCount(int viewTypeCount) {
            // A count below one is rejected. An unchanged count keeps the existing scrap; a new
            // count replaces the lists with empty ones, discarding pooled views.
            if (viewTypeCount < 1) {
                throw new IllegalArgumentException(
                        "Must have at least one view type (" + viewTypeCount + " types reported)");
            }
            if (viewTypeCount == mViewTypeCount) {
                return;
            }
            
            @SuppressWarnings("unchecked")
            ArrayList<View>[] scrapViews = new ArrayList[viewTypeCount];
            for (int i = 0; i < viewTypeCount; i++) {
                scrapViews[i] = new ArrayList<View>();
            }
            mViewTypeCount = viewTypeCount;
            mScrapViews = scrapViews;
        }
    }
    /**
     * 再レイアウト対象のviewIndex値が入る
     */
    protected int reLayoutPosMin = 0;
    /**
     * 再レイアウト対象のviewIndex値が入る
     */
    protected int reLayoutPosMax = 0;
    /**
     * ID管理するか
     */
    private boolean mHasStableIds;
    /**
     * コンテキスト
     */
    private final PrcmContextWrapper context;
    /**
     * データの変更監視
     */
    public class AdapterDataSetObserver extends DataSetObserver {
        private AdapterDataSetObserver() {}
        @Override
        public void onChanged() {
            // Refreshes the page count, then rebuilds the window around the current page with the
            // same split as scrollToPage (4 ahead and 3 behind for a count of 8) and recycles the
            // rest.
            setPageCount(adapter.getCount());
            int forwardView = (int) Math.floor((cachedPageCount - 1) / 2.0);
            int backView = (int) Math.ceil((cachedPageCount - 1) / 2.0);
            initializeViewsRange(getPageNo(), backView, forwardView);
            recycleOffscreenViews(getPageNo(), backView, forwardView);
        }
        @Override
        public void onInvalidated() {}
    }
    public PrcmImageFlickViewV2(Context context) {
        super(context);

        // The wrapper supplies the UI thread handler that reLayoutViews posts to; initialize then
        // creates and adds the frame.
        this.context = new PrcmContextWrapper(context);
        this.initialize();
    }
    public PrcmImageFlickViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = new PrcmContextWrapper(context);
        this.initialize();
    }
    public PrcmImageFlickViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = new PrcmContextWrapper(context);
        this.initialize();
    }
}
