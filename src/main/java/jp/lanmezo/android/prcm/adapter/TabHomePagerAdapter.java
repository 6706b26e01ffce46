/*
 * Supplies four home tabs to a looping fragment pager. Each tab has a display title, an analytics
 * screen name and a fragment, all looked up by the real index carried in Position. The adapter
 * also remembers the fragment that the pager last made primary.
 */
package jp.lanmezo.android.prcm.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.lanmezo.android.prcm.view.fragment.TabHomeNewsFragment;
import jp.lanmezo.android.prcm.view.fragment.TabHomePicFragment;
import jp.lanmezo.android.prcm.view.fragment.TabHomeQaFragment;
import jp.lanmezo.android.prcm.view.fragment.TabHomeTalkFragment;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

public class TabHomePagerAdapter extends LoopFragmentStatePagerAdapter {

    /**
     * These constants act as indices into both string lists and as the switch cases in
     * getFragment, so all three must stay in the same order.
     */
    public static final int HOME_GAZO = 0;
    public static final int HOME_TALK = 1;
    public static final int HOME_QA = 2;
    public static final int HOME_NEWS = 3;

    /**
     * The lists are filled in double-brace initializers with add(index, value). Entries must be
     * added in ascending index order, or add throws IndexOutOfBoundsException.
     */
    private final static List<String> mItems = new ArrayList<String>() {{
        add(HOME_GAZO, "画像");
        add(HOME_TALK, "トーク");
        add(HOME_QA, "Q&A");
        add(HOME_NEWS, "ニュース");
    }};

    private final static List<String> mItemsScreenName = new ArrayList<String>() {{
        add(HOME_GAZO, "Home");
        add(HOME_TALK, "Talk Top");
        add(HOME_QA, "Home QA");
        add(HOME_NEWS, "Home News List");
    }};

    private Fragment mCurrentFragment;

	public TabHomePagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public int getRealCount() {
		// Four real pages; looping beyond them is left to LoopFragmentStatePagerAdapter, which
		// passes a Position carrying the real index.
		return mItems.size();
	}

	@Override
	public String getPageTitle(Position position) {
		// Returns null only when the list is empty. Otherwise position.real must be between 0 and
		// 3.
		return (mItems.size() == 0) ? null : mItems.get(position.real);
	}
	
    public String getScreenName(Position position) {
        return (mItemsScreenName.size() == 0) ? null : mItemsScreenName.get(position.real);
    }

	@Override
	public Fragment getFragment(Position position) {
	    // A real index outside the four cases returns null.
	    PrcmFragment fragment = null;
        switch(position.real) {
            case HOME_GAZO:
                // A new fragment instance is created on every call.
                fragment = new TabHomePicFragment();
                break;
            case HOME_TALK:
                fragment = new TabHomeTalkFragment();
                break;
            case HOME_QA:
                fragment = new TabHomeQaFragment();
                break;
            case HOME_NEWS:
                fragment = new TabHomeNewsFragment();
                break;
        }
        return fragment;
	}
	
	@Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the object the pager marks as primary. The cast assumes every page object is a
        // Fragment.
        if (mCurrentFragment != object) {
            mCurrentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Get the current fragment
     */
    public Fragment getCurrentFragment() {
        // Returns null until setPrimaryItem has been called at least once.
        return mCurrentFragment;
    }
}
