/*
 * Feeds a two-tab pager: the first tab holds the favorite pictures grid and the second the
 * timeline detail list. The tab titles array sets both the page count and the labels.
 */
package jp.lanmezo.android.prcm.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.lanmezo.android.prcm.view.fragment.TimelineDetailListFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.FavoritePicsGridFragment;

public class TimelineFragmentPagerAdapter extends FragmentPagerAdapter {
    private CharSequence[] tabTitles = {"一覧", "詳細"};

    public TimelineFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FavoritePicsGridFragment();
            case 1:
                return new TimelineDetailListFragment();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /**
     * instantiateItem returns the fragment the manager already holds for that position, creating
     * it through getItem only when none exists, so this finds the live page fragment.
     */
    public Fragment findFragmentByPosition(ViewPager pager, int position) {
        return (Fragment) instantiateItem(pager, position);
    }
}
