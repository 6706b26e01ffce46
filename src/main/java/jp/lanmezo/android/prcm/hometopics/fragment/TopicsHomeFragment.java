/*
 * Fragment that hosts one top-topics page. newInstance stores the page's PageInfo and the shared
 * AllTopicsResult in the arguments Bundle, and onCreateView reads them back into a TopicsRowView
 * linked to the activity's pager. The keys written in newInstance must match the keys read in
 * onCreateView.
 */
package jp.lanmezo.android.prcm.hometopics.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.hometopics.bean.PageInfo;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;
import jp.lanmezo.android.prcm.hometopics.view.TopicsRowView;

/**
 * TopicsのトップのParcmListPics用のFragment.
 * ViewPage#instantiateItem() でContainerにセットする用のListPicsを用意するためのもの.
 */
public class TopicsHomeFragment extends Fragment {

    public static TopicsHomeFragment newInstance(PageInfo pageInfo, AllTopicsResult allTopicsResult) {
        TopicsHomeFragment fragment = new TopicsHomeFragment();

        Bundle args = new Bundle();

        args.putParcelable("pageInfo", pageInfo);
        args.putParcelable("allTopicsResult", allTopicsResult);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * state comes from the arguments Bundle.
     */
    public TopicsHomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TopicsRowView view = new TopicsRowView(getActivity());

        Bundle args = getArguments();
        // Without arguments, the row view is returned with no info and no pager set.
        if (args != null) {
            PageInfo pageInfo = args.getParcelable("pageInfo");
            AllTopicsResult allTopicsResult = args.getParcelable("allTopicsResult");

            view.setInfo(pageInfo, allTopicsResult);
            // ViewPagerはすでにあるものなのでattach
            ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);
            view.setViewPager(pager);
        }//end if

        return view;
    }
}
