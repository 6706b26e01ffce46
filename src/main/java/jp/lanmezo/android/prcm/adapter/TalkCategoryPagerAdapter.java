/*
 * Builds the page list for a talk category's looping pager and creates one fragment per page. The
 * constructor fixes the pages once: an ALL page with sub-category 0, then one page per
 * sub-category in the map's iteration order, numbered from 0. Lookups by pager position go through
 * the superclass's fake-to-real position mapping before indexing the page list.
 */
package jp.lanmezo.android.prcm.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Map;

import jp.lanmezo.android.prcm.api.data.TalkCategoryResult;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.view.fragment.TalkCategoryTopFragment;

public class TalkCategoryPagerAdapter extends LoopFragmentStatePagerAdapter {
    private final ArrayList<TalkCategoryPageInfo> mPageInfoList = new ArrayList<>();

    public TalkCategoryPagerAdapter(FragmentManager fragmentManager, TalkCategoryResult result) {
        super(fragmentManager);

        // 常に先頭にsubCategoryIdが0のページを配置する
        {
            TalkCategoryPageInfo info = new TalkCategoryPageInfo();
            info.setCategoryId(result.getId());
            info.setSubCategoryId(0);
            info.setName("ALL");
            info.setPageNumber(0);
            mPageInfoList.add(info);
        }

        // Example: sub-categories iterated as {5: A, 9: B} give pages ALL (page 0, sub 0), A (page
        // 1, sub 5) and B (page 2, sub 9).
        int pageNumber = 1;
        // 2つ目以降は通常のカテゴリをTalkCategoryResultの順番のまま並べる
        for (Map.Entry<Integer, String> entry : result.getSubCategories().entrySet()) {
            TalkCategoryPageInfo info = new TalkCategoryPageInfo();
            info.setCategoryId(result.getId());
            info.setSubCategoryId(entry.getKey());
            info.setName(entry.getValue());
            info.setPageNumber(pageNumber++);
            mPageInfoList.add(info);
        }
    }

    @Override
    public Fragment getFragment(Position position) {
        // Makes a new fragment on each call, carrying its page info and fixed Talk Category
        // analytics data.
        Fragment fragment = new TalkCategoryTopFragment();
        ((TalkCategoryTopFragment) fragment).setTalkCategoryPageInfoArgument(getPageInfo(position));
        ((TalkCategoryTopFragment) fragment).setAnalyticsEventTrackDataArgument(
                new AnalyticsUtils.EventTrackData("Talk Category", "home_talk", "", null, null));

        return fragment;
    }

    public TalkCategoryPageInfo getPageInfo(int fakePosition) {
        return getPageInfo(positionFakeToReal(fakePosition));
    }

    public TalkCategoryPageInfo getPageInfoBySubCategoryId(int subCategoryId) {
        TalkCategoryPageInfo talkCategoryPageInfo = null;

        // Each i is passed to getPageInfo(int), which maps it through positionFakeToReal. If no
        // page matches, the result is the page from the last step of the loop rather than null.
        if (mPageInfoList != null && getRealCount() > 0) {
            for (int i = 0; i < getRealCount(); i++) {
                talkCategoryPageInfo = getPageInfo(i);
                if (subCategoryId == talkCategoryPageInfo.getSubCategoryId()) {
                    break;
                }
            }
        }
        return talkCategoryPageInfo;
    }

    @Override
    public String getPageTitle(Position position) {
        return getPageInfo(position).getName();
    }

    @Override
    public int getRealCount() {
        return mPageInfoList.size();
    }

    public TalkCategoryPageInfo getPageInfo(Position position) {
        return mPageInfoList.get(position.real);
    }
}
