/*
 * Shows pictures one per row, in a grid limited to one column and the screen height. onCreate
 * builds the list result from the subclass, attaches a listener and loads the first page on a
 * fresh create. After a scroll or a successful page, another page is requested if fewer than 50
 * items are loaded past the last visible position. Each list change refreshes the adapter built on
 * that list.
 */
package jp.lanmezo.android.prcm.view.fragment.pics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.ListResultSingleColumnAdapterV2;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.view.fragment.GridFragment;

public abstract class PicsSingleColumnFragment<ResultType extends PicturesListResultV2<? extends PicturesListRequestV2>> extends GridFragment {

    /**
     * Look-ahead for the single column: loading continues while the last visible position plus 50
     * exceeds the loaded count.
     */
    public static final int PRELOAD_OVERHEAD_COUNT = 50;

    private ResultType resultList;
    protected PicsSingleColumnFragment<ResultType>.RequestEventListener requestEventListener = new RequestEventListener();


    public ResultType getResultList() {
        return resultList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list and its listener are set up before super.onCreate, so resultList is ready if
        // superclass code reaches onCreateAdapter.
        resultList = createListResult();
        resultList.addRequestListener(requestEventListener);

        super.onCreate(savedInstanceState);

        // Only a fresh fragment loads the first page; a recreated one skips the request.
        if (savedInstanceState == null) {
            loadNextPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        final float dip = PrcmDisplay.getRelativeDensity(getActivity());

        // Sets one column: a minimum width of 317.25 dip, with items no taller than the display
        // height.
        getGridView().setMinColumnWidth((int) (317.25 * dip));
        getGridView().setMaxColumnHeight(PrcmDisplay.getHeight(getActivity()));
        getGridView().setFillDownOverCount(1);

        return v;
    }

    @Override
    protected BaseAdapter onCreateAdapter(Bundle savedInstanceState) {
        return new ListResultSingleColumnAdapterV2(getActivity(), resultList);
    }

    public abstract ResultType createListResult();

    public class RequestEventListener implements ListResultV2.Listener {

        @Override
        public void onRequestStart() {
        }

        @Override
        public void onRequestSuccess(SinceListResultInterface<?> result) {
            // Runs the same look-ahead as onGridScrolled after each page, so loading continues
            // until 50 items past the view are loaded.
            if (getLastVisiblePosition() + PRELOAD_OVERHEAD_COUNT > resultList.localSize()) {
                resultList.loadNextBySinceId();
            }
        }

        @Override
        public void onRequestError(Throwable exception) {
            if (resultList.localSize() == 0) {
            }
        }

        @Override
        public void onRequestFinish() {
        }

        @Override
        public void onListChanged() {
            // Every list change refreshes the adapter, which reads resultList directly.
            getAdapter().notifyDataSetChanged();

            if (resultList.localSize() == 0) {
            }
        }

        @Override
        public void onRequestAuthorizationRequiredError(AuthorizationRequiredException exception) {
        }
    }

    @Override
    protected void onGridScrolled(long currentX, long maxX, long currentY, long maxY) {
        if (getLastVisiblePosition() + PRELOAD_OVERHEAD_COUNT > resultList.localSize()) {
            resultList.loadNextBySinceId();
        }
        super.onGridScrolled(currentX, maxX, currentY, maxY);
    }

    public final void loadNextPage() {
        resultList.loadNextBySinceId();
    }

}
