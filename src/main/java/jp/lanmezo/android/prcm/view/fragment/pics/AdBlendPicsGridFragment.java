/*
 * Shows a picture grid with ads mixed into it. onCreateAdapter is final: it always wraps the
 * subclass's body adapter in two BlendAdAdapter layers, unless that adapter already is one. The ad
 * status comes from saved state or from a high-priority channel request. Its callbacks store the
 * status, derive a scroll-cancel rate from it and invalidate the adapter. Taps on ad slots are
 * dropped, and other taps are passed on with image page numbers. A fling that passes more ads than
 * the rate allows is cancelled, and the grid scrolls back.
 */
package jp.lanmezo.android.prcm.view.fragment.pics;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import jp.lanmezo.android.prcm.adapter.BlendAdAdapter;
import jp.lanmezo.android.prcm.api.AdApi;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.util.ad.BlendAdStatus;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.ChannelTask;

public abstract class AdBlendPicsGridFragment<ResultType extends PicturesListResultV2<? extends PicturesListRequestV2>>
        extends PicsGridFragment<ResultType> implements BlendAdAdapter.BlendAdAdapterInterface {
    /**
     * Argument keys for the ad identifiers, stored through the superclass argument helpers; each
     * getter reads the key its setter writes, and getProfitXAdLayoutId has no setter here.
     */
    private static final String ARG_KEY_FIVE_AD_SLOT_ID = "FiveAdSlotId";
    private static final String ARG_KEY_AD_GENERATION_LOCATION_ID = "AdGenerationLocationId";
    private static final String ARG_KEY_NEND_PARAM = "NendParam";
    private static final String ARG_KEY_PROFITX_TAG_ID = "ProfitXTagId";
    private static final String ARG_KEY_PROFITX_AD_LAYOUT_ID = "ProfitXAdLayoutId";

    /**
     * Bundle key for blendAdStatus, so a recreated fragment with a saved status does not request
     * it again.
     */
    private static final String SAVE_KEY_BLEND_AD_STATUS = "blendAdStatus";

    /**
     * Fallback status that ChannelTaskBlendAdStatus.onError applies when the request fails.
     */
    private final BlendAdStatus defaultBlendAdStatus = new BlendAdStatus(0, "AdGeneration", null);

    private BlendAdStatus blendAdStatus = null;

    /**
     * Number of ad slots a fling may pass before it is cancelled; 0 turns the cancel in
     * onGridScrolled off.
     */
    private int adScrollCancelRate = 0;

    private final ChannelTask<BlendAdStatus> blendAdStatusChannelTask = new ChannelTaskBlendAdStatus();

    /**
     * Ad offset recorded when a fling starts, or -1 when none is pending; it is reset to -1 after
     * one cancel, so each fling is cut at most once.
     */
    private int flingStartAdPosition = -1;

    public BlendAdStatus getDefaultBlendAdStatus() {
        return defaultBlendAdStatus;
    }

    @Override
    public BlendAdStatus getBlendAdStatus() {
        return blendAdStatus;
    }

    @Override
    public String getFiveAdSlotId() {
        return super.getStringArgument(ARG_KEY_FIVE_AD_SLOT_ID);
    }

    public void setFiveAdSlotId(String fiveAdSlotId) {
        super.setStringArgument(ARG_KEY_FIVE_AD_SLOT_ID, fiveAdSlotId);
    }

    @Override
    public String getAdGenerationLocationId() {
        return super.getStringArgument(ARG_KEY_AD_GENERATION_LOCATION_ID);
    }

    public void setAdGenerationLocationId(String adgenLocationId) {
        super.setStringArgument(ARG_KEY_AD_GENERATION_LOCATION_ID, adgenLocationId);
    }

    @Override
    public BlendAdAdapter.NendAdParam getNendAdParam() {
        return (BlendAdAdapter.NendAdParam) super.getParcelableArgument(ARG_KEY_NEND_PARAM);
    }

    public void setnNendAdParam(BlendAdAdapter.NendAdParam nendParam) {
        super.setParcelableArgument(ARG_KEY_NEND_PARAM, nendParam);
    }

    @Override
    public String getProfitXTagId() {
        return super.getStringArgument(ARG_KEY_PROFITX_TAG_ID);
    }

    @Override
    public int getProfitXAdLayoutId() {
        return super.getIntArgument(ARG_KEY_PROFITX_AD_LAYOUT_ID);
    }

    /**
     * Stores the status and derives adScrollCancelRate again from params.scroll_cancel.rate; it
     * falls back to 0 when the status, its params or either key is absent. For example, rate 2
     * lets a fling pass two ad slots.
     */
    private void setBlendAdStatus(BlendAdStatus blendAdStatus) {
        this.blendAdStatus = blendAdStatus;

        // 広告での詰めスクロールの設定を行う
        this.adScrollCancelRate = 0;
        if (blendAdStatus != null && blendAdStatus.getParams() != null
                && blendAdStatus.getParams().has("scroll_cancel")
                && blendAdStatus.getParams().get("scroll_cancel").has("rate")) {
            this.adScrollCancelRate = blendAdStatus.getParams().get("scroll_cancel").get("rate").asInt();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            setBlendAdStatus((BlendAdStatus) savedInstanceState.getParcelable(SAVE_KEY_BLEND_AD_STATUS));
        } else {
            // With this class's getter this passes the field itself, still null on a fresh create,
            // so the request below is queued; a subclass that overrides getBlendAdStatus can
            // supply a status here instead.
            setBlendAdStatus(getBlendAdStatus());
        }

        if (blendAdStatus == null) {
            // 取得できなかった場合はリクエストを行う
            Channel.getApiRequestChannel().putRequest(blendAdStatusChannelTask, Channel.Priority.HIGH);
        }
    }

    /**
     * 本文のBaseAdapterの生成
     */
    protected BaseAdapter onCreateBaseAdapter(ResultType list) {
        return super.onCreateAdapter(list);
    }

    /**
     * 本文のBaseAdapterの生成
     */
    protected BaseAdapter onCreateBaseAdapter(Bundle savedInstanceState) {
        return super.onCreateAdapter(savedInstanceState);
    }

    /**
     * 広告アダプタの生成
     */
    protected BlendAdAdapter onCreateBlendAdAdapter(BaseAdapter baseAdapter) {
        // The body adapter is wrapped twice: first with 36, then by an outer adapter with ratio 18
        // and repeat false.
        BlendAdAdapter blendAdAdapter = new BlendAdAdapter(this, baseAdapter, 36);

        // 広告リピートオプション設定
        final int blendRatio = 18;
        BlendAdAdapter.BlendAdOptions options = new BlendAdAdapter.BlendAdOptions();
        options.ratio = blendRatio;
        options.repeat = false;

        return new BlendAdAdapter(this, blendAdAdapter, options);
    }

    @Override
    protected final BaseAdapter onCreateAdapter(ResultType list) {
        // Every adapter path ends in a BlendAdAdapter, which the casts on getBodyAdapter below
        // expect; a body adapter that already is one is not wrapped again.
        BaseAdapter baseAdapter = onCreateBaseAdapter(list);
        if (!(baseAdapter instanceof BlendAdAdapter)) {
            baseAdapter = onCreateBlendAdAdapter(baseAdapter);
        }
        return baseAdapter;
    }

    @Override
    protected final BaseAdapter onCreateAdapter(Bundle savedInstanceState) {
        BaseAdapter baseAdapter = onCreateBaseAdapter(savedInstanceState);
        if (!(baseAdapter instanceof BlendAdAdapter)) {
            baseAdapter = onCreateBlendAdAdapter(baseAdapter);
        }
        return baseAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVE_KEY_BLEND_AD_STATUS, blendAdStatus);
    }

    @Override
    protected final void onGridItemClick(View v, int position, long id) {
        // Taps on ad positions are dropped. Other positions become image page numbers, so
        // onGridImageItemClick sees positions in the picture list without the ad slots.
        if (!((BlendAdAdapter)getBodyAdapter()).isAdPage(position)) {
            onGridImageItemClick(v, ((BlendAdAdapter)getBodyAdapter()).calcImagePageNo(position), id);
        }
    }

    protected void onGridImageItemClick(View v, int position, long id) {
        super.onGridItemClick(v, position, id);
    }

    @Override
    protected boolean onInterceptGridFling(int velocityY) {
        final BlendAdAdapter blendAdAdapter = (BlendAdAdapter)getBodyAdapter();
        int last = getGridView().getLastVisiblePosition();
        // The gap between grid position and image page number counts the non-image slots up to the
        // last visible item; for example, position 40 mapping to image 38 records 2.
        this.flingStartAdPosition = last - blendAdAdapter.calcImagePageNo(last);
        return super.onInterceptGridFling(velocityY);
    }

    @Override
    protected void onGridScrolled(long currentX, long maxX, long currentY, long maxY) {
        // This runs only when a rate is set and a fling was recorded. Once the offset at the first
        // visible item has grown by at least the rate, the fling is stopped.
        if (this.adScrollCancelRate > 0 && flingStartAdPosition >= 0) {
            final BlendAdAdapter blendAdAdapter = (BlendAdAdapter)getBodyAdapter();
            int first = getGridView().getFirstVisiblePosition();
            int current = first - blendAdAdapter.calcImagePageNo(first);

            if (current >= (flingStartAdPosition + this.adScrollCancelRate)) {
                // 位置をリセットして現在の位置までscrollTo
                this.flingStartAdPosition = -1;

                getGridView().cancelFling();
                // Walks back while the item before still has the current offset, and lands on the
                // earliest position with that offset. With first 50, current 3, offset 3 at 49, 48
                // and 47, and offset 2 at 46, scrollTo ends at 47.
                int scrollTo = first;
                while (true) {
                    int previous = scrollTo - 1 - blendAdAdapter.calcImagePageNo(scrollTo -1);
                    if (previous < current) {
                        break;
                    } else {
                        scrollTo--;
                    }
                }
                getGridView().scrollToPosition(scrollTo);

            }
        }
        // Super is called in every case, so the preloading in PicsGridFragment still runs.
        super.onGridScrolled(currentX, maxX, currentY, maxY);
    }

    private class ChannelTaskBlendAdStatus extends ChannelTask<BlendAdStatus> {

        @Override
        public String getKey() {
            return "AdBlendPicsGridFragment.BlendAdStatus.load";
        }

        @Override
        public BlendAdStatus doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Requests the status with the context class's simple name plus the fixed values
            // "grid_blend" and "AdGeneration".
            return AdApi.blendAdStatus(getApiAccessKey(), getContext().getClass().getSimpleName(), "grid_blend", "AdGeneration");
        }

        @Override
        public void onFinish(BlendAdStatus blendAdStatus) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(blendAdStatus);
            setBlendAdStatus(blendAdStatus);
            // Invalidating makes the adapter read the new status, since the grid may already have
            // been drawn while blendAdStatus was null.
            getAdapter().notifyDataSetInvalidated();
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            // On failure the default status is used, so blendAdStatus is non-null after either
            // callback, and a saved-then-recreated fragment skips the request.
            setBlendAdStatus(getDefaultBlendAdStatus());
            getAdapter().notifyDataSetInvalidated();
        }
    }
}
