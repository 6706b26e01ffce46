/*
 * Adapter for the top topics screen. Every tab page is a TopicsHomeFragment built from that page's
 * PageInfo plus one AllTopicsResult shared by all pages.
 */
package jp.lanmezo.android.prcm.hometopics.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.lanmezo.android.prcm.hometopics.bean.PageInfo;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;
import jp.lanmezo.android.prcm.hometopics.fragment.TopicsHomeFragment;

/**
 * トップのPrcmListPics用のアダプター.
 */
public class TopicsHomeAdapter extends BaseTabPagerAdapter {

    /**
     * The same API result is handed to every page fragment; it is set once in the constructor and
     * never replaced.
     */
    private AllTopicsResult allTopicsResult;

    public TopicsHomeAdapter(FragmentManager fragmentManager, List<PageInfo> pageInfoList, ViewPager viewPager, AllTopicsResult allTopicsResult) {
        super(fragmentManager, pageInfoList, viewPager);

        this.allTopicsResult = allTopicsResult;
    }

    @Override
    protected Fragment getFragment(int position) {
        return TopicsHomeFragment.newInstance(getPageInfo(position), allTopicsResult);
    }
}
