/*
 * Shows the pictures of one album, chosen by the album_uid argument, in a picture grid with a
 * count header and like buttons. Two optional impression event names come from the arguments. They
 * are sent on refresh and on image click when they are not empty. The first load starts in
 * onViewCreated unless a request is already running, and a restored instance swaps its saved
 * result for the newer cached list. Adapter positions include header rows, so the click handlers
 * subtract headerCount before indexing the result list.
 */
package jp.lanmezo.android.prcm.view.fragment.pics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.AlbumPicsResultV2;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureAdapter;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.PicsGridFragment;

/**
 * アルバム全体一覧(アルバム詳細)
 */
//アルバム全体の投稿ページ
public class AlbumPicsGridFragment
        extends PicsGridFragment<AlbumPicsResultV2> {

    public String getAlbumUid() {
        return getStringArgument("album_uid");
    }

    /**
     * Event name sent on each image click; an empty name skips the upload.
     */
    public String getTdEventNameGridImageClickAppImpressions() {
        return getStringArgument("tdEventNameGridImageClickAppImpressions");
    }

    //アルバム全体の投稿ページのIMP
    public String getTdEventNameAlbumDetailAppImpressions() {
        // Event name sent after each refresh; an empty name skips the upload.
        return getStringArgument("tdEventNameAlbumDetailAppImpressions");
    }

    /**
     * The album id is read when onCreateListResult builds its request, so it must be set before
     * the list is created.
     */
    public void setAlbumUid(String album_uid) {
        setStringArgument("album_uid", album_uid);
    }

    public void setTdEventNameGridImageClickAppImpressions(String event_name) {
        setStringArgument("tdEventNameGridImageClickAppImpressions", event_name);
    }

    public void setTdEventNameAlbumDetailAppImpressions(String event_name) {
        setStringArgument("tdEventNameAlbumDetailAppImpressions", event_name);
    }

    public boolean setIsNeedShowLikeButton() {
        return true;//ライクボタンを表示する
    }

    public int getLikePlace() {
        return PictureDetailResult.LikePlaceGridAlbum;//アルバム一覧
    }

    @Override
    public int getScreenTypeForLikeTutorialEvent() {
        return 6;
    }

    @Override
    public RecyclerView.Adapter createAdapter(AlbumPicsResultV2 _result) {
        // Built over getResultList() rather than the _result parameter.
        GridPictureAdapter adapter = new GridPictureAdapter(getContext(), getResultList(),
                isNeedShowLikeButton(), false, this);
        return adapter;
    }

    /**
     * A fresh start builds a new request. On restore, the result rebuilt by the base class from
     * the bundle is swapped for the newer cached copy via getNewerNoCheck.
     */
    public AlbumPicsResultV2 onCreateListResult(Bundle _savedInstanceState) {
        if (_savedInstanceState == null)
            return onCreateListResult();

        AlbumPicsResultV2 tmpResult = super.onCreateListResult(_savedInstanceState);
        return AlbumPicsResultV2.cache.getNewerNoCheck(tmpResult);
    }

    @Override
    public AlbumPicsResultV2 onCreateListResult() {
        // The limiter starts empty through defaultEmpty, and only the fields this grid requires
        // are added.
        ApiFieldParameterLimiter apiFieldParameterLimiter = new ApiFieldParameterLimiter();
        apiFieldParameterLimiter.defaultEmpty();
        addRequiredApiFieldParameters(apiFieldParameterLimiter);
        return new AlbumPicsResultV2(getApiAccessKey(),
                apiFieldParameterLimiter,
                getAlbumUid());
    }

    @Override
    public void setSubViews() {
        ListResultGridFragment.ListResultGridHeaderCountView listResultCountNotificationView = new ListResultGridFragment.ListResultGridHeaderCountView(getContext());
        listResultCountNotificationView.setSuffixText("枚");
        // The count starts at the number of locally held items, and the same view is both added as
        // a header and registered as the count notification.
        listResultCountNotificationView.setCount(getResultList().localSize());
        addHeader(listResultCountNotificationView);
        addListResultCountNotification(listResultCountNotificationView);
    }

    @Override
    public void onLikeButtonClick(GridPictureView _clickedView, int _clickedIndex) {
        // Adapter positions count header rows. With one header, clicked position 3 becomes list
        // index 2.
        int clickedLocalIndex = _clickedIndex - headerCount();
        super.onLikeButtonClick(_clickedView, clickedLocalIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs forceChangeLikedFlag after super.onPause each time the fragment pauses.
        forceChangeLikedFlag();
    }

    @Override
    public void onViewCreated(View _view, Bundle _savedInstanceState) {
        super.onViewCreated(_view, _savedInstanceState);

        // Skips starting a second load while a request is already in flight, for example after the
        // view is recreated.
        if (getResultList().isApiRequesting())
            return;
        getResultList().initialLoad(true);

    }

    public void onRefresh() {
        super.onRefresh();
        //td mobile event
        String event_name = getTdEventNameAlbumDetailAppImpressions();
        // An empty name skips only the upload; the refresh has already happened.
        if (!StringUtils.isNotEmpty(event_name))
            return;

        TreasureDataUtils.getInstance(getContext()).uploadImpEvent(event_name);
    }

    public void onGridImageClick(View _clickedView, int _clickedIndex) {
        // Same header offset as in onLikeButtonClick: with one header, position 1 maps to index 0.
        int clickedLocalIndex = _clickedIndex - headerCount();
        PictureDetailResult getResultList_clickedIndex =
                getResultList().getAt(clickedLocalIndex);
        // Temporary entries are not opened. A null entry, or an ApiResultReducedException from
        // getFlags that is only logged, lets the click go on to the flick screen.
        try {
            if (getResultList_clickedIndex != null &&
                    getResultList_clickedIndex.getFlags().isTemporary)
                return;
        } catch (ApiResultReducedException aExc) {
            Log.printStackTrace(aExc);
        }

        String event_name = getTdEventNameGridImageClickAppImpressions();
        if (StringUtils.isNotEmpty(event_name))
            TreasureDataUtils.getInstance(getContext()).uploadImpEvent(event_name);

        // The flick screen receives the whole list together with the index that excludes headers.
        Intent intent = getActivityLauncher().showAlbumPicsFlickActivityIntent(getResultList(), clickedLocalIndex);
        startActivity(intent);
    }
}
