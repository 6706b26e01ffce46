/*
 * Shows the favourites timeline as a two-page ViewPager, with an image grid at TAB_GRID and a
 * detail list at TAB_DETAIL, inside a TabLayout. onCreate builds the pager and can open the tab
 * named by an intent extra. Each page selection saves the tab index to preferences and goes
 * through sendImpEvent for analytics. Between onResume and onPause the activity is registered on
 * the default EventBus, so ShowHideFooterNavigationEvent posts slide the footer in or out.
 * onResume also stamps the last-shown time, clears the badge flag, and, when logged in, asks the
 * server to reset the updated count.
 */
package jp.lanmezo.android.prcm.activity;

import org.greenrobot.eventbus.EventBus;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityIsSingleton;
import jp.lanmezo.android.prcm.activity.basic.ActivityNeedLogin;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.adapter.TimelineFragmentPagerAdapter;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.TimelineApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.fragment.TimelineDetailListFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.FavoritePicsGridFragment;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class FavoriteTimelineActivity extends PrcmActivityMainV2 implements ActivityIsSingleton, ActivityNeedLogin, View.OnClickListener {

    /**
     * Posts a reload of both tabs to run 1800 ms after the click, without blocking the thread that
     * delivers it. The casts assume TAB_GRID holds a FavoritePicsGridFragment and TAB_DETAIL
     * holds a TimelineDetailListFragment.
     */
    @Override
    public void onClick(View v) {
        // Reloads both timeline tabs after a short delay
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                // adapter and viewPager stay null when onCreate returned early, so a delayed run
                // after that does nothing.
                if (adapter != null && viewPager != null) {
                    ((FavoritePicsGridFragment) adapter.findFragmentByPosition(viewPager, TAB_GRID)).reload();
                    ((TimelineDetailListFragment) adapter.findFragmentByPosition(viewPager, TAB_DETAIL)).reload();
                }
            }
        }, 1800);
    }

    /**
     * Carries the wanted footer visibility; it is only delivered while the activity is registered,
     * between onResume and onPause.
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

    /**
     * Intent extra holding the page index to open; it is read as an int and passed straight to
     * setCurrentItem.
     */
    public static final String INTENT_EXTRA_SHOW_TAB = "show_tab";
    /**
     * Pager positions, also used with findFragmentByPosition; the casts elsewhere rely on position
     * 0 being the grid fragment and position 1 the detail fragment.
     */
    public static final int TAB_GRID = 0;
    public static final int TAB_DETAIL = 1;
    private TimelineFragmentPagerAdapter adapter;
    private ViewPager viewPager;
    @BindView(R.id.footer_navigation)
    LinearLayout footerNavigation;
    /**
     * Set by the animation's start action and cleared by its end action; while true, new footer
     * events are dropped, not queued.
     */
    private boolean isFooterNavigationAnimateStarting = false;
    /**
     * Page-view name sent for the grid tab; it is a static non-final field, so any code can change
     * it for every instance.
     */
    public static String TAB_GRID_SCREEN = "Feed Image Grid";
    /**
     * Gate for sendImpEvent: false until the first impression has been sent with isFirstEvent
     * true.
     */
    public boolean alreadySendFirstImpEvent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline);
        try {
            // If binding fails, the activity finishes and returns, so adapter and viewPager are
            // never set.
            ButterKnife.bind(this);
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
            finish();
            return;
        }

        setTitle("タイムライン");
        setNavigationIconStateTimeline(true);

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.timeline_main);
        // A missing root layout is reported to Crashlytics as a non-fatal exception before
        // finishing.
        if (mainLayout == null) {
            CrashlyticsUtils.recordException(new RuntimeException("FavoriteTimelineActivity onCreate() mainLayout is null."));
            finish();
            return;
        }

        adapter = new TimelineFragmentPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores 0 for position 0 and 1 for any other position, so the saved value stays
                // in the range of the two tabs.
                Preferences.addInt(getContext(), "pref_last_show_timeline_tab_index", position == 0 ? 0 : 1);
                // Page changes always pass isFirstEvent false, which sendImpEvent lets through
                // only after the first impression has been sent.
                sendImpEvent(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager has just created the tabs from the adapter, so the custom view for
        // the detail tab can only be set after it.
        TabLayout.Tab tab = tabLayout.getTabAt(TAB_DETAIL);
        tab.setCustomView(getLayoutInflater().inflate(R.layout.timeline_detail_tab, null));
        TextView detail = (TextView) tab.getCustomView().findViewById(R.id.textViewDetail);

        if (getIntent().hasExtra(INTENT_EXTRA_SHOW_TAB)) {
            // Only read when the extra is present; without it the pager stays on its default first
            // page.
            int tabIndex = getIntent().getIntExtra(INTENT_EXTRA_SHOW_TAB, 0);
            viewPager.setCurrentItem(tabIndex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowHideFooterNavigationEvent event) {
        if (!isFooterNavigationAnimateStarting) {
            // Showing moves the footer back to 0; hiding moves it down by its own height, e.g. a
            // height of 150 px gives translationY 150, and fades it to alpha 0 over 200 ms.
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
        // Matches the register in onResume, so footer events are not handled while the activity is
        // paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // The timestamp and the cleared badge flag are written before super.onResume and before
        // any network call.
        Preferences.setLastShowTimelineTimestamp(getContext());
        Preferences.addBool(getContext(), "pref_timeline_notification_badge_flag", false);
        super.onResume();
        EventBus.getDefault().register(this);

        // Logged-out users skip the server reset; registration with EventBus has already happened.
        if (!getContext().isLoggedIn()) {
            return;
        }
        // Success and queueing are ignored; both failure callbacks only log the stack trace.
        TimelineApi.resetTimelineUpdatedCount(new ApiWorker.Callback<Void>() {
            @Override
            public void onFinish(Void aVoid) {
            }

            @Override
            public void onException(Exception e) {
                Log.printStackTrace(e);
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
                Log.printStackTrace(e);
            }

            @Override
            public void onQueued() {
            }
        });
    }

    /**
     * Sends one impression for the current page. The check isFirstEvent !=
     * alreadySendFirstImpEvent passes for true only before the first send, and for false only
     * after it. For example, true then false both send, but false first is dropped. A call only
     * sends when position is the current page. If that page's fragment has a
     * noUserSearchResultFragment, only "timeline_empty" is uploaded and no page view is tracked.
     */
    public void sendImpEvent(int position, boolean isFirstEvent) {
        if (isFirstEvent != alreadySendFirstImpEvent) {
            if (viewPager != null && viewPager.getCurrentItem() == position) {
                alreadySendFirstImpEvent = true;

                if (viewPager.getCurrentItem() == TAB_GRID) {
                    if (((FavoritePicsGridFragment) adapter.findFragmentByPosition(viewPager, TAB_GRID)).noUserSearchResultFragment == null) {
                        AnalyticsUtils.getInstance().trackPageView(getContext(), TAB_GRID_SCREEN);
                        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("timeline_grid");
                    } else {
                        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("timeline_empty");
                    }
                } else {
                    if (((TimelineDetailListFragment) adapter.findFragmentByPosition(viewPager, TAB_DETAIL)).noUserSearchResultFragment == null) {
                        AnalyticsUtils.getInstance().trackPageView(getContext(), "timeline_detail");
                        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("timeline_detail");
                    } else {
                        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("timeline_empty");
                    }
                }
            }
        }
    }

    /**
     * Returns no screen name; the page views this activity sends go through sendImpEvent.
     */
    @Override
    public String getAnalyticsScreenName() {
        return null;
    }
}
