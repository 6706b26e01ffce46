/*
 * Shows the followed albums as a single-column list with swipe refresh, and opens an album's
 * detail screen when a row is tapped. When that screen finishes with RESULT_FIRST_USER, the list
 * reloads. Scrolling posts EventBus events that hide the footer navigation on downward scrolls and
 * show it on upward ones. The adapter has one listener, so every row is a
 * FollowedAlbumListRowLayout. Each row hides the follower count and update date, then shows a date
 * derived from its first picture's creation time.
 */
package jp.lanmezo.android.prcm.view.fragment;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.AlbumDetailActivity;
import jp.lanmezo.android.prcm.activity.FollowAlbumListActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.adapter.ListResultRecyclerAdapterV2;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.AlbumFollowListResultV2;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.AlbumListRowLayout;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

public class FolloweeListFragment
        extends ListResultGridFragment<AlbumDetailResult, AlbumFollowListResultV2> {
    /**
     * Generated once at class load through PrcmActivityV2.generateViewId and matched against the
     * request code in onActivityResult.
     */
    private static final int REQUEST_CODE_ALBUM_DETAIL;

    /**
     * Both event objects are built once per fragment and reposted on each scroll instead of being
     * allocated per scroll callback.
     */
    FollowAlbumListActivity.ShowHideFooterNavigationEvent showFooterNavigationEvent;
    FollowAlbumListActivity.ShowHideFooterNavigationEvent hideFooterNavigationEvent;

    static {
        REQUEST_CODE_ALBUM_DETAIL = PrcmActivityV2.generateViewId();
    }

    public FolloweeListFragment() {
        super();

        showFooterNavigationEvent = new FollowAlbumListActivity.ShowHideFooterNavigationEvent(true);
        hideFooterNavigationEvent = new FollowAlbumListActivity.ShowHideFooterNavigationEvent(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the album detail request finishing with RESULT_FIRST_USER triggers a reload; any
        // other code or result passes straight through.
        if (requestCode == REQUEST_CODE_ALBUM_DETAIL) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                reload();
            }
        }

        // Super runs in every case, so the base class still receives results for its own requests.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public AlbumFollowListResultV2 onCreateListResult() {
        return new AlbumFollowListResultV2(getApiAccessKey());
    }

    @Override
    public RecyclerView.Adapter createAdapter(AlbumFollowListResultV2 albumListResult) {return new FollowsAdapter(getContext(), albumListResult);}

    @Override
    public RecyclerView onCreateGridView(Bundle savedInstanceState) {
        // A span count of 1 lays the grid out as a single vertical column.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        final RecyclerView gridView = new RecyclerView(getContext());
        gridView.setLayoutManager(layoutManager);

        // The same manager is also registered with the base class, not only with the view.
        setLayoutManager(layoutManager);
        return gridView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before calling super so the flag is in place while the base class builds the view.
        setEnableSwipeRefresh(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onGridScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onGridScrolled(recyclerView, dx, dy);
        // Positive dy means the content moved toward later items, for example dy 12 posts the hide
        // event; dy below zero posts the show event; dy of 0 posts nothing.
        if (dy > 0) {
            EventBus.getDefault().post(this.hideFooterNavigationEvent);
        } else {
            if (dy < 0) {
                EventBus.getDefault().post(this.showFooterNavigationEvent);
            }
        }
    }

    @Override
    public void onListChanged() {
        super.onListChanged();
        // After the base class handles the change, the adapter is told to rebind its rows.
        this.getListResultAdapter().notifyListChanged();
    }

    @Override
    public void reload() {
        super.reload();
        getListResultAdapter().notifyListChanged();
        // Each reload also records an impression event named timeline_album_list.
        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("timeline_album_list");
    }

    public class FollowsAdapter
            extends ListResultRecyclerAdapterV2<AlbumFollowListResultV2, AlbumDetailResult> {
        public FollowsAdapter(Context context, AlbumFollowListResultV2 listResult) {
            super(context, listResult);

            addListener(new ViewListener<AlbumDetailResult>() {

                @Override
                public boolean onTestViewType(int viewType) {
                    // Accepts every view type, so this listener creates and binds all rows.
                    return true;
                }

                @Override
                public FollowedAlbumListRowLayout onCreateView() {
                    return new FollowedAlbumListRowLayout(FolloweeListFragment.this.getContext());
                }

                @Override
                public void onBind(View view, final AlbumDetailResult albumDetail, final int position) {
                    FollowedAlbumListRowLayout layout = (FollowedAlbumListRowLayout) view;
                    layout.setAlbumDetail(albumDetail);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The album is fetched at click time from the current result list
                            // using the position captured at bind; if none is found no screen
                            // opens.
                            AlbumDetailResult albumDetail = FolloweeListFragment.this.getResultList().getAt(position);
                            if (albumDetail != null) {
                                startActivityForResult(
                                        getActivityLauncher().showAlbumDetailIntent(albumDetail, AlbumDetailActivity.FromScreen.TIMELINE),
                                        REQUEST_CODE_ALBUM_DETAIL
                                );
                            }
                            // The click event is logged even when no album was found for the
                            // position.
                            TreasureDataUtils.getInstance(FolloweeListFragment.this.getContext()).uploadEventsToActivity("click_timeline_album_list");
                        }
                    });

                }
            });
        }
    }

    public static class FollowedAlbumListRowLayout extends AlbumListRowLayout {
        public FollowedAlbumListRowLayout(Context context) {
            super(context);
        }

        @Override
        public void setAlbumDetail(AlbumDetailResult albumDetail) {
            // The base class fills the row first, then these three views are hidden; only
            // setPictures can make updated_at visible again.
            super.setAlbumDetail(albumDetail);

            {
                findViewById(R.id.follower_count_label).setVisibility(View.GONE);
                findViewById(R.id.follower_count).setVisibility(View.GONE);
                findViewById(R.id.updated_at).setVisibility(View.GONE);
            }
        }

        @Override
        public void setPictures(int[] ids, AlbumPicturesResult album) {
            super.setPictures(ids, album);

            {
                // An album with zero pictures leaves updated_at hidden.
                if (album.getCount() != 0) {

                    PictureDetailResult picture = album.getAt(0);
                    final TextView textViewDate = (TextView) findViewById(R.id.updated_at);
                    String picCreatedAt = picture.getCreatedAt();

                    // 日付を変換
                    try {
                        Date date = DateUtil.toDate(picCreatedAt);
                        // One week in milliseconds: 7*24*60*60*1000 = 604,800,000, which fits in
                        // int arithmetic below Integer.MAX_VALUE, passed to DateUtil.toScreen as
                        // its span.
                        final long WEEK = 7 * 24 * 60 * 60 * 1000;
                        try {
                            textViewDate.setText(DateUtil.toScreen(date, WEEK, getContext()));
                        } catch (IllegalArgumentException e) {
                            // If toScreen rejects the date, the text falls back to a
                            // year/month/day pattern formatted in the default locale.
                            Log.printStackTrace(e);

                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                            textViewDate.setText(sdf.format(date));
                        }
                        textViewDate.setVisibility(View.VISIBLE);
                    } catch (ParseException e) {
                        // A creation date that DateUtil.toDate cannot parse leaves updated_at not
                        // made visible and hides the textViewDate view.
                        findViewById(R.id.textViewDate).setVisibility(View.GONE);
                    }

                }
            }
        }
    }
}
