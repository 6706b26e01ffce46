/*
 * Hosts either the posted-pictures grid or the album list in a single FrameLayout slot and
 * switches between them on EventBus events posted by their headers. Every switch goes through
 * instantiateFragment, which removes the child under a fixed tag and adds a new instance of the
 * requested class with this fragment's own arguments, so both children read the same view user id.
 * The fragment is registered with EventBus only between onResume and onPause, so header events
 * posted while it is paused do not reach it. scrollTop forwards to the current child when that
 * child supports scrolling.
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
import jp.lanmezo.android.prcm.view.fragment.pics.ProfilePostedPicsGridFragment;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

public class ProfilePostedPicsListFragment extends PrcmFragment implements FragmentScrollable {

    private static final String ARG_KEY_VIEW_USER_ID = "view_user_id";
    /**
     * Marks the single current child; both replacing and scrolling look the child up by this tag.
     */
    private static final String TAG = "profile_poat_list";

    public int getViewUserIdArgument() {
        return getIntArgument(ARG_KEY_VIEW_USER_ID);
    }

    public void instantiateAlbumFragment() {
        instantiateFragment(ProfileAlbumListFragment.class);
    }

    public void instantiateFragment(Class<? extends Fragment> fragmentClass) {
        // Passes this fragment's own arguments along, so the child reads the same keys, such as
        // view_user_id.
        instantiateFragment(fragmentClass, getArguments());
    }

    public void instantiatePicsFragment() {
        instantiateFragment(ProfilePostedPicsGridFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext());
        // Child transactions add into this id, so the layout has to carry it before any child is
        // added.
        layout.setId(R.id.profile_post_list_layout);

        // On recreation the child fragment manager restores the previous child, so a new child is
        // added only on first creation.
        if (savedInstanceState == null) {
            instantiatePicsFragment();
        }

        return layout;
    }

    @Subscribe
    public void onEvent(ProfileAlbumListFragment.HeaderView.ProfilePostListPicsTypeButtonClickedEvent event) {
        instantiatePicsFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void scrollTop() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            return;
        }

        // Returns silently when the current child cannot scroll.
        if (fragment instanceof FragmentScrollable == false) {
            return;
        }

        ((FragmentScrollable) fragment).scrollTop();
    }

    public void setViewUserIdArgument(int viewUserId) {
        setIntArgument(ARG_KEY_VIEW_USER_ID, viewUserId);
    }

    public void instantiateFragment(Class<? extends Fragment> fragmentClass, Bundle args) {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment != null) {
            // Removing the old child in the same transaction keeps at most one child under the
            // tag.
            transaction.remove(fragment);
        }

        transaction.add(R.id.profile_post_list_layout,
                Fragment.instantiate(getContext(), fragmentClass.getCanonicalName(), args),
                TAG);
        // Allows the switch even after state has been saved, with the effect that the change may
        // be lost if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Subscribe
    public void onEvent(ProfilePostedPicsGridFragment.HeaderView.ProfilePostListAlbumsTypeButtonClickedEvent event) {
        instantiateAlbumFragment();
    }

}
