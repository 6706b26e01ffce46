/*
 * Builds the page fragment for each tab of a topic's picture pages and finds pages by topic id.
 * The fragment type is chosen from the page's sort category. Both methods rely on the page list,
 * getPageInfo and getCount that BaseTabPagerAdapter supplies.
 */
package jp.lanmezo.android.prcm.hometopics.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;

import java.util.List;

import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.hometopics.bean.PageInfo;
import jp.lanmezo.android.prcm.hometopics.fragment.TopicsPopularPicsGridFragment;
import jp.lanmezo.android.prcm.hometopics.fragment.TopicsSearchPicsGridFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.PicsADGridFragment;

/**
 * トップ以外のPrcmListPicsのアダプター.
 */
public class TopicsGridAdapter extends BaseTabPagerAdapter {

    private static final String TAG = "TopicsGridAdapter";

    /**
     * Uses the activity's support fragment manager, so the page fragments are hosted by the
     * activity itself.
     */
    public TopicsGridAdapter(FragmentActivity activity, List<PageInfo> pageInfoList, ViewPager viewPager) {
        super(activity.getSupportFragmentManager(), pageInfoList, viewPager);
    }

    @Override
    protected Fragment getFragment(int position) {
        PageInfo pageInfo = getPageInfo(position);

        // Stays null for any sort category other than new or popular, and that null is what
        // getFragment returns.
        PicsADGridFragment fragment = null;

        switch (pageInfo.getSortCategory()) {
            case PageInfo.SORT_CATEGORY_NEW: {
                // ApiResultCacheをクリアしておく.
                ApiResultCache.clearAll();

                // The topic's tag_string and the post flag are set on the fragment after
                // newInstance, not through the PageInfo passed to it.
                String searchWord = pageInfo.getTopics().tag_string;
                TopicsSearchPicsGridFragment topicsSearchFragment = TopicsSearchPicsGridFragment.newInstance(pageInfo);
                fragment = topicsSearchFragment;
                topicsSearchFragment.setKeyword(searchWord);
                topicsSearchFragment.setPostOn(false);
                Log.d(TAG, "getFragment() -> categori is topics new.");
                break;
            }
            case PageInfo.SORT_CATEGORY_POPULAR: {
                // ApiResultCacheをクリアしておく.
                ApiResultCache.clearAll();

                TopicsPopularPicsGridFragment topicsPopularFragment = TopicsPopularPicsGridFragment.newInstance(pageInfo);
                fragment = topicsPopularFragment;
                Log.d(TAG, "getFragment() -> category is topics popular.");
                break;
            }
            default:
                break;
        }

        return fragment;
    }

    /**
     * 該当するPageInfoを取得する.
     *
     * @param topicsid 取得するTopics ID.
     * @return 取得できればPageInfoを。取得できなければ最後のPageInfoを、リストが空なら null を返却する.
     */
    public PageInfo getPageInfoByTopicsId(int topicsid) {
        PageInfo pageInfo = null;

        // Walks the pages in order and returns the first one whose topic id, parsed with
        // Integer.parseInt, equals topicsid. A non-numeric id throws NumberFormatException and
        // stops the search.
        if (mPageInfoList != null && getCount() > 0) {
            for (int i = 0; i < getCount(); i++) {
                pageInfo = getPageInfo(i);
                int id = Integer.parseInt(pageInfo.getTopics().id);
                if (topicsid == id) {
                    return pageInfo;
                }//end if
            }//end for
        }//end if

        return pageInfo;
    }//end getPageInfoByTopicsId()

}// end class TopicsGridAdapter
