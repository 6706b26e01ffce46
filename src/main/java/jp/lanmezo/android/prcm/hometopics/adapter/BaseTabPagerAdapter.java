package jp.lanmezo.android.prcm.hometopics.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.lanmezo.android.prcm.hometopics.bean.PageInfo;

/**
 * Pager adapter of the topic tabs (TabPagerView/TabTrackView): one page per PageInfo, in list
 * order. Subclasses build each page's fragment; the tabs move the ViewPager it belongs to.
 */
public abstract class BaseTabPagerAdapter extends FragmentStatePagerAdapter {

    protected final List<PageInfo> mPageInfoList;
    private final ViewPager viewPager;

    public BaseTabPagerAdapter(FragmentManager fragmentManager, List<PageInfo> pageInfoList, ViewPager viewPager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mPageInfoList = pageInfoList;
        this.viewPager = viewPager;
    }

    /**
     * Builds the fragment of the page at position.
     */
    protected abstract Fragment getFragment(int position);

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        return mPageInfoList == null ? 0 : mPageInfoList.size();
    }

    public PageInfo getPageInfo(int position) {
        return mPageInfoList.get(position);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
