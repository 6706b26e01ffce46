/*
 * Shows favorite pictures, fetched with the account access key, in a grid with like buttons; the
 * limiter requests only the fields the grid requires. Each successful request records whether the
 * host is a FavoriteTimelineActivity, and only then is the empty placeholder toggled and
 * impression events sent through it. noUserSearchResultFragment also works as the flag for whether
 * the placeholder is showing, so replace and remove each act once per change of state. Scrolling
 * posts footer show and hide events on the default EventBus, and reload clears the host's
 * first-impression flag.
 */
package jp.lanmezo.android.prcm.view.fragment.pics;

import org.greenrobot.eventbus.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.activity.FavoriteTimelineActivity;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.FavoritePicsResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.fragment.NoUserSearchResultFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureAdapter;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.PicsGridFragment;

public class FavoritePicsGridFragment
        extends PicsGridFragment<FavoritePicsResultV2> {

    /**
     * Refreshed at the start of each onRequestSuccess. It is null before the first success or when
     * the host is another activity, which turns the placeholder and event calls into no-ops.
     */
    private FavoriteTimelineActivity activity = null;

    /**
     * The same two events are posted on every scroll; true asks the host to show its footer
     * navigation, false asks it to hide it.
     */
    FavoriteTimelineActivity.ShowHideFooterNavigationEvent showFooterNavigationEvent = new FavoriteTimelineActivity.ShowHideFooterNavigationEvent(true);
    FavoriteTimelineActivity.ShowHideFooterNavigationEvent hideFooterNavigationEvent = new FavoriteTimelineActivity.ShowHideFooterNavigationEvent(false);

    /**
     * Non-null exactly while this class has placed the placeholder; it is reset to null on
     * removal.
     */
    public NoUserSearchResultFragment noUserSearchResultFragment;

    /**
     * Does nothing without a timeline host or without a placeholder. Otherwise it removes the
     * placeholder, clears the field and sends IMP event 0 with false.
     */
    private void removeEmptyFragment() {
        if (activity == null)
            return;

        if (noUserSearchResultFragment == null)
            return;

        getChildFragmentManager().beginTransaction().remove(noUserSearchResultFragment).commitAllowingStateLoss();
        noUserSearchResultFragment = null;

        activity.sendImpEvent(0, false);
    }

    private void replaceEmptyFragment() {
        if (activity == null)
            return;

        // The non-null check stops repeated empty results from stacking new placeholders.
        if (noUserSearchResultFragment != null)
            return;

        noUserSearchResultFragment = new NoUserSearchResultFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(GridFragment.ROOT_VIEW_ID, noUserSearchResultFragment);
        transaction.commitAllowingStateLoss();

        activity.sendImpEvent(0, false);
    }

    public boolean setIsNeedShowLikeButton() {
        return true;//ライクボタンを表示する
    }

    public int getLikePlace() {
        return PictureDetailResult.LikePlaceImageGridTimeline;
    }

    public RecyclerView.Adapter createAdapter(FavoritePicsResultV2 _result) {
        GridPictureAdapter adapter = new GridPictureAdapter(getContext(), getResultList(),
                isNeedShowLikeButton(), false, this, null, this);
        return adapter;
    }

    public FavoritePicsResultV2 onCreateListResult(Bundle _savedInstanceState) {
        // The base result is created in both cases; only on restore is it replaced by the newer
        // cached copy.
        final FavoritePicsResultV2 tmpResult = super.onCreateListResult(_savedInstanceState);
        if (_savedInstanceState != null)
            return FavoritePicsResultV2.cache.getNewerNoCheck(tmpResult);

        return tmpResult;
    }

    @Override
    public FavoritePicsResultV2 onCreateListResult() {
        ApiFieldParameterLimiter apiFieldParameterLimiter = new ApiFieldParameterLimiter();
        apiFieldParameterLimiter.defaultEmpty();
        addRequiredApiFieldParameters(apiFieldParameterLimiter);
        // The cast requires getApiAccessKey to return an account key; any other key type throws
        // ClassCastException.
        return new FavoritePicsResultV2((ApiAccessKeyForAccount) getApiAccessKey(),
                apiFieldParameterLimiter);
    }


    @Override
    public void onRequestSuccess(SinceListResultInterface<?> _slriface) {
        // Only a FavoriteTimelineActivity host gets the IMP events; the unused
        // FavoritePicsScrollActivity host shows the grid without them.
        this.activity = getActivity() instanceof FavoriteTimelineActivity ? (FavoriteTimelineActivity) getActivity() : null;
        // Checked after the host is stored, so a destroyed host still leaves the field set, but
        // nothing else runs.
        if (getActivity() == null || getActivity().isDestroyed())
            return;

        super.onRequestSuccess(_slriface);
        // A total of 0 shows the placeholder, and any other total removes it. When the placeholder
        // state changes, the helper sends event 0 with false before the line below sends it with
        // true.
        if (_slriface.getTotal() == 0) {
            replaceEmptyFragment();
        } else {
            removeEmptyFragment();
        }

        if (this.activity != null) this.activity.sendImpEvent(0, true);
    }

    public void onGridScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onGridScrolled(recyclerView, dx, dy);

        // Positive dy hides the footer, negative dy shows it, and zero posts nothing.
        if (dy > 0)
            EventBus.getDefault().post(hideFooterNavigationEvent);
        else if (dy < 0)
            EventBus.getDefault().post(showFooterNavigationEvent);
    }

    @Override
    public void onPause() {
        super.onPause();

        forceChangeLikedFlag();
    }

    public void onGridImageClick(View _clickedView, int _clickedIndex) {
        // No header offset is subtracted here; the adapter index is used directly, and a null
        // entry ends the click.
        PictureDetailResult getResultList_clickedIndex =
                getResultList().getAt(_clickedIndex);
        if (getResultList_clickedIndex == null)
            return;

        try {
            // An exception from getFlags is only logged, and the click then still opens the flick
            // screen.
            if (getResultList_clickedIndex.getFlags().isTemporary)
                return;
        } catch (ApiResultReducedException aExc) {
            Log.printStackTrace(aExc);
        }

        Intent intent = getActivityLauncher().showFavoriteFlickActivityIntent(getResultList(), _clickedIndex);
        startActivity(intent);
    }

    //再読み込みした時にIMPイベントが送られるように
    @Override
    public void reload() {
        super.reload();

        if (activity == null)
            return;
        // Clearing the flag lets the host send its first IMP event again. This is skipped when no
        // timeline host has been recorded yet.
        activity.alreadySendFirstImpEvent = false;
    }
}
