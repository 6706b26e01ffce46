/*
 * Hosts a FolloweeListFragment in a single container and titles the screen. While resumed, it is
 * registered on the default EventBus, so its own ShowHideFooterNavigationEvent type slides the
 * bound footer in or out. Only one footer animation is started at a time.
 */
package jp.lanmezo.android.prcm.activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.fragment.FolloweeListFragment;

import org.greenrobot.eventbus.ThreadMode;

public class FollowAlbumListActivity extends PrcmActivityMainV2 {

    /**
     * Separate from the FavoriteTimelineActivity event of the same name; only events of this
     * nested type reach this activity's handler.
     */
    public static class ShowHideFooterNavigationEvent {
        private boolean visible;

        public ShowHideFooterNavigationEvent(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }
    @BindView(R.id.footer_navigation)
    LinearLayout footerNavigation;
    /**
     * True only between the animation's start and end actions; events arriving during that time
     * are ignored.
     */
    private boolean isFooterNavigationAnimateStarting = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_album_list);
        try {
            // A failed bind finishes the activity before any fragment is added.
            ButterKnife.bind(this);
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
            finish();
            return;
        }
        FolloweeListFragment followeeListFragment = new FolloweeListFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, followeeListFragment);
        // commitAllowingStateLoss commits even if the state has already been saved, so the
        // fragment may be lost on restore instead of an exception being thrown.
        ft.commitAllowingStateLoss();

        setTitle("アルバム更新一覧");
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Feed Album List";
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowHideFooterNavigationEvent event) {
        if (!isFooterNavigationAnimateStarting) {
            // Hiding shifts the footer down by its height and fades it to 0 over 200 ms; showing
            // returns it to 0 and alpha 1.
            float translationY = event.isVisible() ? 0 : footerNavigation.getHeight();
            float alpha = event.isVisible() ? 1 : 0;

            footerNavigation.animate().translationY(translationY).alpha(alpha).setDuration(200).withStartAction(new Runnable() {
                @Override
                public void run() {
                    isFooterNavigationAnimateStarting = true;
                }
            }).withEndAction(new Runnable() {
                @Override
                public void run() {
                    isFooterNavigationAnimateStarting = false;
                }
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause and registering on resume keeps footer events limited to the
        // visible activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
