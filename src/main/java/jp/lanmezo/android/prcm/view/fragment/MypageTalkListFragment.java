/*
 * Hosts one child list fragment at a time under a fixed tag and switches between the joined-talk
 * list and the view-history list. The view is a bare FrameLayout with a known id, which serves as
 * the container for the child. The joined list is added as soon as the view is created. The
 * fragment subscribes to EventBus only while resumed, and each header-button event replaces the
 * current child. scrollTop is forwarded to whichever child holds the tag.
 */
package jp.lanmezo.android.prcm.view.fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.fragment.basic.FragmentScrollable;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

/**
 * 参加中Talk一覧と閲覧履歴を切り替えて表示するFragment
 */
public class MypageTalkListFragment extends PrcmFragment implements FragmentScrollable {

    private static final String ARG_KEY_VIEW_USER_ID = "view_user_id";
    private static final String TAG = "profile_talk_list";

    public int getViewUserIdArgument() {
        return getIntArgument(ARG_KEY_VIEW_USER_ID);
    }

    public void instantiateFragment(Class<? extends Fragment> clazz) {
        FragmentManager manager = getChildFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();

        // The tag lookup finds the current child, if there is one. Removing it in the same
        // transaction as the add keeps a single child under the tag.
        Fragment fragment = manager.findFragmentByTag(TAG);
        if (fragment != null) {
            // Remove Current Fragment
            transaction.remove(fragment);
        }

        // The child receives this fragment's own arguments, so the viewed user id set through
        // setViewUserIdArgument reaches it.
        fragment = Fragment.instantiate(getContext(), clazz.getCanonicalName(), getArguments());
        transaction.add(R.id.profile_talk_list_layout, fragment, TAG);

        // Allowing state loss lets a switch commit even after state has been saved, but such a
        // change is then not restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext());
        layout.setId(R.id.profile_talk_list_layout);

        // Runs every time the view is created, so a recreated view always starts on the joined
        // list.
        instantiateFragment(MypageTalkJoinedListFragment.class);

        return layout;
    }

    @SuppressWarnings("unused")
    public void setViewUserIdArgument(int viewUserId) {
        setIntArgument(ARG_KEY_VIEW_USER_ID, viewUserId);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(MypageTalkJoinedListFragment.HeaderView.TalkHistoryTypeButtonClickedEvent event) {
        instantiateFragment(MypageTalkHistoryListFragment.class);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(MypageTalkHistoryListFragment.HeaderView.TalkJoinedTypeButtonClickedEvent event) {
        instantiateFragment(MypageTalkJoinedListFragment.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so events posted while the fragment is paused
        // do not switch lists.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void scrollTop() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if(fragment instanceof FragmentScrollable){
            ((FragmentScrollable) fragment).scrollTop();
        }
    }
}
