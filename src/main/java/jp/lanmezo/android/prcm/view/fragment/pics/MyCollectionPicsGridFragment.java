/*
 * Shows the pictures of one user collection, chosen by the collection_id argument, in a grid
 * without like buttons or swipe refresh. The request uses the account key when an auth key is
 * stored, otherwise the view-user key, and is wrapped in a collection pictures request. After each
 * successful load, the total is reported to a MyCollectionDetailActivity host. An empty result or
 * an error swaps in an empty-collection fragment and adjusts that host's views. Clicks translate
 * adapter positions into list indexes and open the flick screen unless the picture is temporary.
 */
package jp.lanmezo.android.prcm.view.fragment.pics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.MyCollectionDetailActivity;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.MyCollectionItemsRequestV2;
import jp.lanmezo.android.prcm.api.data.list.MyCollectionPicsRequestV2;
import jp.lanmezo.android.prcm.api.data.list.MyCollectionPicsResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.api.ok.MyCollectionApi;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.fragment.MyCollectionEmptyFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureAdapter;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.PicsGridFragment;

//マイコレ投稿一覧のページ
public class MyCollectionPicsGridFragment
        extends PicsGridFragment<MyCollectionPicsResultV2> {

    /**
     * Argument key read by getCollectionId, which returns -1 when the argument is absent.
     */
    public static final String ARGUMENTS_MY_COLLECTION_ID = "collection_id";

    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        setEnableSwipeRefresh(false);
    }

    public int getCollectionId() {
        return getIntArgument(ARGUMENTS_MY_COLLECTION_ID, -1);
    }

    public boolean setIsNeedShowLikeButton() {
        return false;//ライクボタンを表示しない
    }

    public int getLikePlace() {
        return 0;
    }

    public RecyclerView.Adapter createAdapter(MyCollectionPicsResultV2 _result) {
        GridPictureAdapter adapter = new GridPictureAdapter(getContext(), getResultList(),
                isNeedShowLikeButton(), false, this);
        return adapter;
    }

    @Override
    public MyCollectionPicsResultV2 onCreateListResult() {
        // The field limiter comes from MyCollectionApi rather than being built here.
        ApiFieldParameterLimiter picture_limiter = MyCollectionApi.getPictureLimiter();
        MyCollectionItemsRequestV2 urlRequestResult;
        // With a stored auth key, the access key is cast to an account key; otherwise the
        // view-user key from Preferences is used.
        if (Preferences.hasAuthApiKey(getContext())) {
            urlRequestResult = new MyCollectionItemsRequestV2((ApiAccessKeyForAccount) getApiAccessKey(),
                    picture_limiter,
                    getCollectionId());
        } else {
            urlRequestResult = new MyCollectionItemsRequestV2(Preferences.getApiAccessKeyForViewUser(getContext()),
                    picture_limiter,
                    getCollectionId());
        }
        // The item request is wrapped in MyCollectionPicsRequestV2 before the result list is
        // built.
        return new MyCollectionPicsResultV2(new MyCollectionPicsRequestV2(urlRequestResult));
    }

    public void onRequestSuccess(SinceListResultInterface<?> _slriface) {
        Activity activity = getActivity();
        // The callback can arrive after the host is gone, so the method stops before the base
        // class handles the result.
        if (activity == null || activity.isDestroyed())
            return;

        super.onRequestSuccess(_slriface);

        // A total of 0 shows the empty fragment, and the count view below is still updated, with
        // 0.
        if (getResultList().getTotalCount() == 0) {
            showEmptyFramgent();
        }

        //refresh picture count view
        if (getActivity() instanceof MyCollectionDetailActivity)
            ((MyCollectionDetailActivity) getActivity()).updateMyCollePictureCountView(getResultList().getTotalCount());
    }

    public void onRequestError(Throwable _error) {
        // Errors that arrive after the fragment is detached are dropped, because the child
        // fragment manager needs an attached fragment.
        if (!isAdded())
            return;

        super.onRequestError(_error);
        showEmptyFramgent();
    }

    private void showEmptyFramgent() {
        // Acts only for a MyCollectionDetailActivity host; with any other host the grid stays as
        // it is.
        if (!(getActivity() instanceof MyCollectionDetailActivity))
            return;

        // The host's error text is made INVISIBLE, so it still keeps its layout space, and the
        // host's setting icon is switched to the no-item state.
        TextView tv = getActivity().findViewById(R.id.error_message_text);
        if (tv != null)
            tv.setVisibility(View.INVISIBLE);

        ((MyCollectionDetailActivity) getActivity()).setSettingIconViewForNoItem();

        // Each call creates a new fragment, and replace swaps out whatever is at the root, so
        // repeated calls leave one placeholder.
        MyCollectionEmptyFragment emptyFragment = new MyCollectionEmptyFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(GridFragment.ROOT_VIEW_ID, emptyFragment);
        transaction.commitAllowingStateLoss();
    }

    public void onGridImageClick(View _clickedView, int _clickedIndex) {
        // Adapter positions count header rows. With one header, position 3 becomes list index 2.
        int clickedLocalIndex = _clickedIndex - headerCount();
        PictureDetailResult getResultList_clickedIndex = getResultList().getAt(clickedLocalIndex);
        // A null entry, or an ApiResultReducedException from getFlags that is only logged, still
        // opens the flick screen; only temporary pictures stop the click.
        try {
            if (getResultList_clickedIndex != null &&
                    getResultList_clickedIndex.getFlags().isTemporary)
                return;
        } catch (ApiResultReducedException aExc) {
            Log.printStackTrace(aExc);
        }

        Intent intent = getActivityLauncher().showMyCollectionPicsFlickActivityIntent(getResultList(), clickedLocalIndex);
        startActivity(intent);
    }
}
