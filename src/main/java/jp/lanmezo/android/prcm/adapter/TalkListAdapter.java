/*
 * Turns a talk list result into RecyclerView rows through view listeners registered with the base
 * list adapter. The normal-row listener is always registered. A first-row listener for view type 0
 * is added ahead of it only when the constructor's flag is set, and the ad-aware constructor also
 * fills ad slots from its ad view creator. Timestamp type, owner mark and analytics data are
 * adapter fields read at bind time, so changing them affects rows bound afterwards.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.TalkList;
import jp.lanmezo.android.prcm.api.data.list.base.ListResultV2;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.view.TalkListFirstRowView;
import jp.lanmezo.android.prcm.view.TalkListRowView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridAdViewCreator;

public class TalkListAdapter extends ListResultRecyclerAdapterV2<ListResultV2<TalkDetailResult, ?>, TalkDetailResult> {
    private TalkListRowView.DateType timestampType = TalkListRowView.DateType.UPDATED_AT;
    private AnalyticsUtils.EventTrackInterface analyticsEventTrackData = null;
    private boolean showOwnerMark = false;

    /**
     * Adds the fields the talk list needs to the request parameters, plus the row view's own
     * fields under the talks key.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter parameters) {
        TalkList.addRequiredApiFieldParameters(parameters);
        TalkListRowView.addRequiredApiFieldParameters(parameters.get("talks"));
    }

    /**
     * コンストラクタ
     */
    public TalkListAdapter(Context context, ListResultV2<TalkDetailResult, ?> albumDetailList, boolean showUserMark) {
        super(context, albumDetailList);
        if (showUserMark) {
            this.addListener(createFirstViewListener(context));
        }
        this.addListener(createViewListener(context));
    }

    private ViewListener<TalkDetailResult> createFirstViewListener(final Context context) {
        return new ViewListener<TalkDetailResult>() {
            @Override
            public View onCreateView() {
                return new TalkListFirstRowView(context);
            }

            @Override
            public void onBind(View view, TalkDetailResult item, int position) {
                TalkListFirstRowView rowView = (TalkListFirstRowView) view;
                rowView.setTimestampType(timestampType);
                // Reads the item straight from the list by position instead of using the item
                // argument or getItem.
                rowView.setTalkDetail(getList().getAt(position));
            }

            @Override
            public boolean onTestViewType(int viewType) {
                // Matches only view type 0, while the normal-row listener below accepts every
                // type.
                return viewType == 0;
            }
        };
    }

    /**
     * 通常行のViewListenerを作成する
     */
    private ViewListener<TalkDetailResult> createViewListener(final Context context) {
        return new ViewListener<TalkDetailResult>() {

            @Override
            public TalkListRowView onCreateView() {
                return new TalkListRowView(context);
            }

            @Override
            public void onBind(View view, TalkDetailResult item, int position) {
                TalkListRowView rowView = (TalkListRowView) view;
                rowView.setShowOwnerMark(isShowOwnerMark());
                rowView.setAnalyticsEventTrackData(analyticsEventTrackData);

                rowView.setTalkDetail(getItem(position));
                rowView.setTimestampType(timestampType);

                // positionで広告位置かっていうのを判定する
                if ((position == 0) || isAdPosition(position - 1)) {
                    rowView.showTopLine();
                } else {
                    rowView.hideTopLine();
                }
            }

            @Override
            public boolean onTestViewType(int viewType) {
                return true;
            }
        };
    }

    public AnalyticsUtils.EventTrackInterface getAnalyticsEventTrackData() {
        return analyticsEventTrackData;
    }

    public TalkListRowView.DateType getTimestampType() {
        return timestampType;
    }

    public boolean isShowOwnerMark() {
        return showOwnerMark;
    }

    public void setAnalyticsEventTrackData(AnalyticsUtils.EventTrackInterface analyticsEventTrackData) {
        this.analyticsEventTrackData = analyticsEventTrackData;
    }

    /**
     * Takes effect for rows on their next bind. It is separate from the constructor flag, which
     * only decides whether the first-row listener is registered.
     */
    public void setShowOwnerMark(boolean showUserMark) {
        this.showOwnerMark = showUserMark;
    }

    public void setTimestampType(TalkListRowView.DateType type) {
        this.timestampType = type;
    }

    /**
     * コンストラクタ
     */
    public TalkListAdapter(Context context, ListResultV2<TalkDetailResult, ?> list, boolean showUserMark, GridAdViewCreator adViewCreator) {
        super(context, list, adViewCreator);
        if (showUserMark) {
            this.addListener(createFirstViewListener(context));
        }
        this.addListener(createViewListener(context));
        setAdListener(new AdViewListener() {
            @Override
            public void onBind(RelativeLayout relativeLayout) {
                View adView = getAdViewCreator().getAdView();
                // Clears the recycled container first, so an ad bound earlier is replaced rather
                // than left beside the new one.
                relativeLayout.removeAllViews();
                relativeLayout.addView(adView);
            }
        });
    }
}
