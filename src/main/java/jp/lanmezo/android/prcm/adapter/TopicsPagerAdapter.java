/*
 * Supplies one page per PageInfo to a looping fragment pager, using a Position's real index to
 * read the list. Each page is a TopicsSwitcherFragment that owns a plain FrameLayout and swaps one
 * child grid into it: the search grid for index 0 or the popular grid for any other index. The
 * choice comes from TopicsGridHeaderView.OnChangedEvent, received on the default EventBus between
 * onStart and onStop. The switcher saves its PageInfo, container id and current index, so a
 * recreated page reuses the same container id and does not re-add its default child.
 */
package jp.lanmezo.android.prcm.adapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.hometopics.bean.PageInfo;
import jp.lanmezo.android.prcm.hometopics.fragment.TopicsPopularPicsGridFragment;
import jp.lanmezo.android.prcm.hometopics.fragment.TopicsSearchPicsGridFragment;
import jp.lanmezo.android.prcm.hometopics.view.TopicsGridHeaderView;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

/**
 * トピックスページャーアダプター
 */
public class TopicsPagerAdapter extends LoopFragmentStatePagerAdapter {

    /**
     * List order defines the real positions 0 to size-1, and getRealCount reads its size directly.
     */
    private final List<PageInfo> mPageInfoList;

    /**
     * コンストラクタ
     *
     * @param fragmentManager FragmentManager
     * @param pageInfoList    ページー情報リスト
     */
    public TopicsPagerAdapter(FragmentManager fragmentManager, List<PageInfo> pageInfoList) {
        super(fragmentManager);
        this.mPageInfoList = pageInfoList;
    }

    /**
     * フラグメント取得
     *
     * @param position 位置
     * @return フラグメント
     */
    @Override
    public Fragment getFragment(Position position) {
        // A new switcher is built on every call, and the page info is handed over by setter rather
        // than arguments, so it survives recreation only through the "page_info" key saved in
        // onSaveInstanceState.
        PageInfo pageInfo = getPageInfo(position);
        TopicsSwitcherFragment fragment = new TopicsSwitcherFragment();
        fragment.setPageInfo(pageInfo);
        return fragment;
    }

    /**
     * ページ情報取得
     *
     * @param position 位置
     * @return ページ情報
     */
    public PageInfo getPageInfo(int position) {
        // Converts a pager position with positionFakeToReal before the list is read.
        return getPageInfo(positionFakeToReal(position));
    }

    /**
     * ページ情報取得
     *
     * @param topicsId トピックスID
     * @return ページ情報（見つからない場合は最後のページ情報）
     */
    public PageInfo getPageInfoByTopicsId(int topicsId) {
        PageInfo pageInfo = null;
        if (mPageInfoList == null || getRealCount() <= 0) {
            return null;
        }
        // Each i goes through getPageInfo(int), so it is treated as a pager position and converted
        // with positionFakeToReal.
        for (int i = 0; i < getRealCount(); ++i) {
            pageInfo = getPageInfo(i);
            // The topics id is a string parsed on every comparison, so a non-numeric id throws
            // NumberFormatException out of this method.
            if (topicsId == Integer.parseInt(pageInfo.getTopics().id)) {
                return pageInfo;
            }
        }
        // With no match, pageInfo still holds the last entry read: for ids "3", "5", "8" and
        // topicsId 9, the page for "8" is returned.
        return pageInfo;
    }

    /**
     * ページタイトル取得
     *
     * @param position 位置
     * @return タイトル
     */
    @Override
    public String getPageTitle(Position position) {
        return getPageInfo(position).getTopics().label;
    }

    /**
     * リアル数取得
     *
     * @return リアル数
     */
    @Override
    public int getRealCount() {
        return mPageInfoList.size();
    }

    /**
     * ページ情報取得
     *
     * @param position 位置
     * @return ページー情報
     */
    public PageInfo getPageInfo(Position position) {
        // Uses only position.real, so a looped position must already carry its real index.
        return mPageInfoList.get(position.real);
    }

    /**
     * トピックススイッチフラグメント
     */
    public static final class TopicsSwitcherFragment extends Fragment {

        private FrameLayout rootView;
        private PageInfo pageInfo;
        /**
         * -1 means no child has been shown yet; 0 is the search grid and 1 is the popular grid.
         */
        private int currentPosition = -1;

        /**
         * フラグメント取得
         *
         * @param position 位置
         * @return フラグメント
         */
        public PrcmFragment getItem(int position) {
            // Index 0 gives a search grid keyed by the topic's tag_string with posting turned off;
            // 1 and any other value give the popular grid.
            switch (position) {
                case 0:
                    String searchWord = pageInfo.getTopics().tag_string;
                    TopicsSearchPicsGridFragment fragment =
                            TopicsSearchPicsGridFragment.newInstance(pageInfo);
                    fragment.setKeyword(searchWord);
                    // 写真投稿を無効にする。
                    fragment.setPostOn(false);
                    return fragment;
                case 1:
                default:
                    return TopicsPopularPicsGridFragment.newInstance(pageInfo);
            }
        }

        /**
         * 作成
         *
         * @param savedInstanceState 保持された状態
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (null != savedInstanceState) {
                // Restores the values written in onSaveInstanceState; a restored current_position
                // other than -1 stops setDefaultFragment from replacing the child again.
                pageInfo = savedInstanceState.getParcelable("page_info");
                currentPosition = savedInstanceState.getInt("current_position");
            }
        }

        /**
         * ビュー生成
         *
         * @param inflater           レイアウトインフレーター
         * @param container          コンテナ
         * @param savedInstanceState 保持された状態
         * @return ビュー
         */
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = new FrameLayout(getContext());
            // Reusing the saved id lets the child fragment manager put restored children back into
            // a container with the same id; a fresh page gets a newly generated id.
            if (null != savedInstanceState && savedInstanceState.containsKey("layout_id")) {
                rootView.setId(savedInstanceState.getInt("layout_id"));
            } else {
                rootView.setId(PrcmActivityV2.generateViewId());
            }
            return rootView;
        }

        /**
         * イベント
         *
         * @param event 切り替えイベント
         */
        @Subscribe
        public void onEvent(TopicsGridHeaderView.OnChangedEvent event) {
            // Every started switcher receives the event, and only the one whose page number
            // matches reacts; LEFT maps to 0 (search) and any other button maps to 1.
            if (event.pageInfo.getPageNumber() != pageInfo.getPageNumber()) {
                return;
            }
            int position = event.checked == TopicsGridHeaderView.OnChangedEvent.BUTTONS.LEFT ? 0 : 1;
            switchFragment(position);
        }

        /**
         * 保留中の状態を保存
         *
         * @param outState 保持された状態
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putParcelable("page_info", pageInfo);
            outState.putInt("layout_id", rootView.getId());
            outState.putInt("current_position", currentPosition);
        }

        /**
         * 開始
         */
        @Override
        public void onStart() {
            super.onStart();
            // Registration lasts only while started, and setDefaultFragment runs here, after
            // onCreateView has created rootView, whose id switchFragment needs.
            EventBus.getDefault().register(this);
            setDefaultFragment();
        }

        /**
         * 停止
         */
        @Override
        public void onStop() {
            super.onStop();
            EventBus.getDefault().unregister(this);
        }

        /**
         * デフォルトフラグメント設定
         */
        public void setDefaultFragment() {
            if (currentPosition == -1) {
                switchFragment(0);
            }
        }

        /**
         * ページ情報設定
         *
         * @param pageInfo ページー情報
         */
        public void setPageInfo(PageInfo pageInfo) {
            this.pageInfo = pageInfo;
        }

        /**
         * フラグメント切り替え
         *
         * @param position 位置
         */
        public void switchFragment(int position) {
            // Selecting the index already shown does nothing, so the cache is not cleared and the
            // grid is not rebuilt.
            if (currentPosition == position) {
                return;
            }
            // All cached API results are dropped before the new grid is created.
            ApiResultCache.clearAll();
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(rootView.getId(), getItem(position));
            transaction.commit();
            // The index is recorded right after commit, although commit itself runs the replace
            // asynchronously.
            currentPosition = position;
        }
    }
}
