/*
 * Shows the user's albums in a list so one can be picked as the upload target, and returns the
 * choice to the calling activity. The album list and current album id arrive as intent extras.
 * initView reads them, and initData marks the current album and builds the list adapter. Picking
 * an album ends the screen with that id and the list as its result. Creating a new album opens a
 * creator screen; on success an api task reloads the list and its onFinish rebuilds the adapter,
 * and pressing back then returns the old id with the held list.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.AlbumSelectorAdapter;
import jp.lanmezo.android.prcm.api.AlbumApi;
import jp.lanmezo.android.prcm.api.data.AlbumDetailList;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.listener.OnRecyclerViewItemClick;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.buttons.PrcmStateImageButton;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class ImageUploadAlbumSelectActivity extends PrcmActivityMainV2 {

    /**
     * Intent extra keys; ALBUM_LIST is read on entry and is also written back into every result
     * this screen sets.
     */
    public static final String ALBUM_LIST    = "album_list";
    public static final String SYS_ID        = "sys_id";

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private AlbumDetailList albumList;
    private long sysId;
    /**
     * Set once a new album has been created, which makes back return a result carrying the held
     * list.
     */
    private boolean newAlbumCreated = false;

    private void initView(){
        setTitle("アルバム選択");
        setTitleBarCloseBtnIcon();

        albumList = getIntent().getParcelableExtra(ALBUM_LIST);
        // A missing extra yields 0, which selectAlbum treats as no album selected.
        sysId = getIntent().getLongExtra(SYS_ID, 0);
        Log.e(sysId);
    }

    /**
     * Called from onCreate and again after each reload, so each call reapplies the selection and
     * installs a fresh adapter over the current albumList.
     */
    private void initData(){
        selectAlbum(sysId);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        AlbumSelectorAdapter adapter = new AlbumSelectorAdapter(albumList);
        adapter.setOnRecyclerViewItemClick(new OnRecyclerViewItemClick<AlbumDetailResult>() {
            @Override
            public void onItemClick(View v, AlbumDetailResult data) {
                albumSelectHandler(data);
            }
        });
        adapter.setOnAddNewAlbum(new OnAddNewAlbum() {
            @Override
            public void onAddNewAlbum() {
                Intent intent = getActivityLauncher().showAlbumCreateIntent();
                intent.putExtra("finish_on_end", true);
                // Request code 2 is the one matched in onActivityResult; finish_on_end is passed
                // on to the creation screen.
                startActivityForResult(intent, 2);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets each album's selected flag to whether its sys id equals selectId, and returns early on
     * a null or empty list, which also keeps get(0) below from failing. For example, with no id
     * passed sysId is 0, so unless some album has id 0 none matches and only the first album ends
     * up selected.
     */
    private void selectAlbum(long selectId){
        if (albumList == null || albumList.size() == 0){
            return;
        }

        for (int i=0; i<albumList.size(); i++){
            AlbumDetailResult result = albumList.get(i);
            result.setSelected(result.getSysId() == selectId);
        }

        //未選択の場合は先頭のアルバムを選択する
        if (sysId <= 0){
            albumList.get(0).setSelected(true);
        }
    }

    /**
     * Returns the tapped album's id, boxed as a Long, together with the whole list, and closes the
     * screen.
     */
    private void albumSelectHandler(AlbumDetailResult data){
        Intent intent = new Intent();
        intent.putExtra("image_gallery_selected_id", Long.valueOf(data.getSysId()));
        intent.putExtra(ALBUM_LIST, (Parcelable) albumList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_selector);
        ButterKnife.bind(this);

        // initView must run first, because initData reads the albumList and sysId it loads; both
        // need the recycler view bound just above.
        initView();
        initData();
    }

    @Override
    public void setTitleBarCloseBtnIcon() {
        // The done and not-done states both get the same left-arrow image, each sized 27 by 27 and
        // scaled by the display's relative density.
        PrcmStateImageButton titleBar = (PrcmStateImageButton) _findViewById(R.id.titlebar_back_btn_image);
        titleBar.setNotDoneImageResource(R.drawable.ico_leftarrow);
        titleBar.setDoneImageResource(R.drawable.ico_leftarrow);

        float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
        ViewUtil.setWH(titleBar.getDoneButton(), 27f, 27f, relativeDensity);
        ViewUtil.setWH(titleBar.getNotDoneButton(), 27f, 27f, relativeDensity);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only a successful return from the album creation screen started with code 2 triggers a
        // reload.
        if (reqCode == 2 && resultCode == RESULT_OK) {
            loadAlbumList();
            newAlbumCreated = true;
        }
    }

    @Override
    public void onBackPressed() {
        // With no new album no result is set, so the caller gets the default cancelled result.
        // Otherwise it gets the unchanged sysId, not the new album's id, plus the list as
        // currently held, which is the reloaded one only once the task has finished.
        if (newAlbumCreated) {
            Intent intent = new Intent();
            intent.putExtra("image_gallery_selected_id", sysId);
            intent.putExtra(ALBUM_LIST, (Parcelable) albumList);
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
    }

    private void loadAlbumList(){
        // The Handler binds to the calling thread's looper, here the main thread, because this
        // runs from onActivityResult.
        Handler handler = new Handler();
        AlbumListMyAlbumsApiChannelTask task = new AlbumListMyAlbumsApiChannelTask(handler);
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }

    public class AlbumListMyAlbumsApiChannelTask extends ApiChannelTask<AlbumDetailList> {
        public AlbumListMyAlbumsApiChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public void onQueued() {
            super.onQueued();
        }

        @Override
        public AlbumDetailList doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Fetches the account's albums using the api access key stored for it.
            return AlbumApi.listMyAlbums(Preferences.getApiAccessKeyForAccount(getContext()));
        }

        @Override
        public void onException(Exception e) {
            Log.printStackTrace(e);
            showAlertDialog("アルバムの一覧が取得できませんでした。");
        }

        @Override
        public void onFinish(AlbumDetailList result) throws Channel.RetryTaskDelayedSignal {
            // Replaces the list and rebuilds the adapter; the selection is reapplied from the
            // original sysId.
            albumList = result;
            initData();
        }

        @Override
        public String getKey() {
            return "ImageUploadMultiActivity.loadAlbumList()";
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException exception) {
            // An authorization failure gets the same logged stack trace and alert as any other
            // load error.
            onException(exception);
        }
    }

    public interface OnAddNewAlbum{
        void onAddNewAlbum();
    }

    @Override
    public String getAnalyticsScreenName() {
        return "ImageUploadAlbumSelectActivity";
    }
}
