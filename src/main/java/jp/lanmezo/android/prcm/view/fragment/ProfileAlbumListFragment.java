/*
 * Shows a user's albums as a one-column grid under a header that displays the album count.
 * createAdapter uses a list passed in the arguments if there is one; otherwise it calls reload,
 * which queues a low-priority API task on the shared request channel. The task's onFinish stores
 * the list, updates the header count, removes the loading footer and refreshes the adapter. The
 * adapter reads the fragment's albumDetailList on every call, so it stays empty until that field
 * is set. The header's button posts an EventBus event, which a containing fragment uses to switch
 * to the posted pictures view.
 */
package jp.lanmezo.android.prcm.view.fragment;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import jp.lanmezo.android.prcm.api.AlbumApi;
import jp.lanmezo.android.prcm.api.data.AlbumDetailList;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.view.AlbumListRowLayout;
import jp.lanmezo.android.prcm.view.ListHeaderWithTypeSwitchAndCountView;
import jp.lanmezo.android.prcm.view.ListLoadingMessageView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class ProfileAlbumListFragment extends GridFragment {

    private static final String PARAM_EXTRA_PROFILE = "profile";
    private static final String PARAM_EXTRA_VIEW_USER_ID = "view_user_id";
    private static final String PARAM_EXTRA_ALBUM_LIST = "album_detail_list";

    /**
     * Null until createAdapter copies in the album-list argument or the fetch task's onFinish
     * stores its result; the adapter methods treat null as an empty list.
     */
    private AlbumDetailList albumDetailList = null;

    private HeaderView headerView;
    /**
     * Created lazily once and then reused, so addFooter and removeFooter always get the same view
     * instance.
     */
    private View loadingView;

    private View getListLoadingView() {
        if (loadingView == null) {
            loadingView = new ListLoadingMessageView(getContext());
        }
        return loadingView;
    }

    private void hideLoadingView() {
        removeFooter(getListLoadingView());
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // The view user id defaults to -1 when unset, so a missing, zero or negative id fails here
        // before any fetch is queued.
        if (getViewUserIdArgument() <= 0) {
            throw new IllegalArgumentException("viewUserId must be set.");
        }

        AlbumDetailList albumList = getAlbumListArgument();
        // Without a prepared list a fetch is queued; with one, the list is used directly and no
        // request is made.
        if (albumList == null) {
            reload();
        } else {
            albumDetailList = albumList;
        }
        return new AlbumListAdapter();
    }

    public AlbumDetailList getAlbumDetailList() {
        return albumDetailList;
    }

    public AlbumDetailList getAlbumListArgument() {
        return (AlbumDetailList) getParcelableArgument(PARAM_EXTRA_ALBUM_LIST);
    }

    public ProfileApiResult getUser() {
        return (ProfileApiResult) getParcelableArgument(PARAM_EXTRA_PROFILE);
    }

    public int getViewUserIdArgument() {
        return getIntArgument(PARAM_EXTRA_VIEW_USER_ID, -1);
    }

    public void notifyListChanged() {
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public RecyclerView onCreateGridView(Bundle savedInstanceState) {
        RecyclerView recycle = new RecyclerView(getContext());
        // A span count of 1 gives one album row per line.
        recycle.setLayoutManager(new GridLayoutManager(getContext(), 1));

        return recycle;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public final void reload() {
        // new Handler() binds to the calling thread's Looper, so reload must be called on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        final AlbumListAlbumsChannelTask task = new AlbumListAlbumsChannelTask(handler);
        // The task's getKey returns a fixed string, so every reload is queued under the same key.
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }

    public void setAlbumList(AlbumDetailList albumList) {
        setParcelableArgument(PARAM_EXTRA_ALBUM_LIST, albumList);
    }

    @Override
    public void setSubViews() {
        headerView = new HeaderView(getContext());

        // The count is set here only when a list is already present; otherwise onFinish sets it
        // after the fetch.
        if (albumDetailList != null) {
            headerView.setCountText(albumDetailList.size());
        }
        addHeader(headerView);

        // The loading footer is added only while a fetch is pending, and stays until the task
        // finishes, fails, or needs login. Each of those paths removes it.
        if (albumDetailList == null) {
            addFooter(getListLoadingView());
        }
    }

    public void setUser(ProfileApiResult user) {
        setParcelableArgument(PARAM_EXTRA_PROFILE, user);
    }

    public void setViewUserIdArgument(int viewUserId) {
        setIntArgument(PARAM_EXTRA_VIEW_USER_ID, viewUserId);
    }

    public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListViewHolder> {

        /**
         * Captures one album, so that a click opens that album's detail screen through the
         * activity launcher.
         */
        public class AlbumListRowLayoutOnClickListener implements View.OnClickListener {
            private final AlbumDetailResult album;

            public AlbumListRowLayoutOnClickListener(AlbumDetailResult album) {
                this.album = album;
            }

            @Override
            public void onClick(View v) {
                startActivity(getActivityLauncher().showAlbumDetailIntent(album));
            }
        }

        public View getAlbumView(int position, AlbumDetailResult album, View convertView,
                                 ViewGroup parent) {
            AlbumListRowLayout row = new AlbumListRowLayout(getContext());
            row.setAlbumDetail(album);
            row.setClickable(true);
            row.setOnClickListener(new AlbumListRowLayoutOnClickListener(album));
            return row;
        }

        /**
         * Returns null when no list is loaded; getItemCount is 0 in that state, so binding does
         * not reach this case.
         */
        public AlbumDetailResult getItem(int position) {
            if (getAlbumDetailList() == null) {
                return null;
            }
            return getAlbumDetailList().get(position);
        }

        @Override
        public int getItemCount() {
            if (getAlbumDetailList() == null) {
                return 0;
            }
            return getAlbumDetailList().size();
        }

        @Override
        public long getItemId(int position) {
            if (getAlbumDetailList() == null) {
                return 0;
            }
            // The album's sys id serves as the item id; with no list loaded the id is 0.
            return getAlbumDetailList().get(position).getSysId();
        }

        @Override
        public void onBindViewHolder(AlbumListViewHolder viewHolder, int position) {
            AlbumDetailResult item = getItem(position);

            // Rows are recycled, so the album data and the click listener are set again on every
            // bind, replacing those of the album bound before.
            AlbumListRowLayout row = viewHolder.layout;
            row.setAlbumDetail(item);
            row.setClickable(true);
            row.setOnClickListener(new AlbumListRowLayoutOnClickListener(item));
        }

        @Override
        public AlbumListViewHolder onCreateViewHolder(ViewGroup viewHolder, int viewType) {
            return new AlbumListViewHolder(new AlbumListRowLayout(getContext()));
        }

    }

    public class AlbumListViewHolder extends RecyclerView.ViewHolder {
        private final AlbumListRowLayout layout;

        public AlbumListViewHolder(AlbumListRowLayout itemView) {
            super(itemView);
            layout = itemView;
        }

    }

    /**
     * Runs the album request on the API channel and reports back to the fragment; each of the
     * three outcome callbacks removes the loading footer.
     */
    public class AlbumListAlbumsChannelTask extends ApiChannelTask<AlbumDetailList> {

        public AlbumListAlbumsChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public AlbumDetailList doTask()
                throws Channel.RetryTaskDelayedSignal, Exception {
            // A profile argument takes precedence; the numeric view user id is used only when no
            // profile was set.
            if (getUser() != null) {
                return AlbumApi.listAlbums(getApiAccessKey(), getUser());
            } else {
                return AlbumApi.listAlbums(getApiAccessKey(), getViewUserIdArgument());
            }
        }

        @Override
        public void onFinish(AlbumDetailList albumDetailList) throws Channel.RetryTaskDelayedSignal {
            // The result is stored before the header and adapter are updated, because the adapter
            // reads albumDetailList on each call.
            super.onFinish(albumDetailList);
            ProfileAlbumListFragment.this.albumDetailList = albumDetailList;
            // Relies on setSubViews having created headerView before the result arrives.
            headerView.setCountText(albumDetailList.size());
            hideLoadingView();
            notifyListChanged();
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // An authorization failure opens the login check screen instead of showing an error
            // dialog.
            startActivity(getActivityLauncher().showLoginCheckActivityIntent());
            hideLoadingView();
        }

        @Override
        public void onException(Exception e) {
            showErrorAlertDialog(e);
            hideLoadingView();
        }

        @Override
        public String getKey() {
            return "AlbumListFragment.reload";
        }

    }

    /**
     * Header that labels the list and shows two type buttons, with the second one marked active; a
     * click on the bound button posts ProfilePostListPicsTypeButtonClickedEvent.
     */
    public static class HeaderView extends ListHeaderWithTypeSwitchAndCountView {

        public static class ProfilePostListPicsTypeButtonClickedEvent {
            private final View view;

            public ProfilePostListPicsTypeButtonClickedEvent(View view) {
                this.view = view;
            }

            public View getView() {
                return view;
            }
        }

        public HeaderView(Context context) {
            super(context);
        }

        @Override
        public void inflate(Context context) {
            super.inflate(context);
            // The texts are set after the parent has inflated its layout, so the label and button
            // views already exist at this point.
            getCountLabel().setText("アルバム");
            getTypeButton1().setText("投稿画像");
            getTypeButton2().setText("アルバム");
        }

        @Override
        public void init() {
            super.init();
            // The first button is marked inactive and the second active, matching that this header
            // belongs to the album list.
            setViewActive(getTypeButton1(), false);
            setViewActive(getTypeButton2(), true);
        }

        @OnClick
        public void onButton2Click(View view) {
            // Posts to the default EventBus; ProfilePostedPicsListFragment subscribes to this
            // event and swaps in the posted pictures grid.
            EventBus.getDefault().post(new ProfilePostListPicsTypeButtonClickedEvent(view));
        }

    }

}
