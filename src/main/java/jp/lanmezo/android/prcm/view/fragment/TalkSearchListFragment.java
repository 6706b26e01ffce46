/*
 * Lists talk threads matching a keyword argument in a single-column grid, with ads blended in and
 * a header that switches between two sort orders. showIndex holds the chosen sort. It is restored
 * in onCreate, read when the request and adapter are built, changed by the header buttons, and
 * saved with the instance state. A sort tap clears the list and starts a fresh initial load with a
 * new request. When a search finds nothing, the grid is removed and a recommendation fragment for
 * the same keyword is added in its place.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.adapter.BlendAdAdapter;
import jp.lanmezo.android.prcm.adapter.TalkListAdapter;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.TalkSearchListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.TalkSearchListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.util.ad.BlendAdStatus;
import jp.lanmezo.android.prcm.view.StaggeredGridView;
import jp.lanmezo.android.prcm.view.TalkListRowView;

public class TalkSearchListFragment extends AdBlendListResultGridFragment<TalkDetailResult, TalkSearchListResultV2> {

    // ソート種別（リクエストのソート指定とヘッダーのボタン位置を兼ねる）
    private static final int SORT_BY_UPDATE = 0;
    private static final int SORT_BY_NEW = 1;

	private BlendAdAdapter blendAdAdapter;
    /**
     * Sort index shared by the request, the adapter's date type, the header highlight and the
     * saved state.
     */
    private int showIndex = 0;
    /**
     * The same instance is returned on every getBlendAdStatus call for this fragment.
     */
    private final BlendAdStatus blendAdStatus = new BlendAdStatus(0, "ProfitX", null);
    private FrameLayout frameLayout;
    private Adapter talkListAdapter;

    @Override
    public BlendAdStatus getBlendAdStatus() {
        return blendAdStatus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setEnableSwipeRefresh(true);

        // The id R.id.layout lets onRequestSuccess add the recommendation fragment into this
        // container once the grid is removed.
        frameLayout = new FrameLayout(getContext());
        frameLayout.setId(R.id.layout);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        assert view != null;
        frameLayout.addView(view);
        // Forces a single column, so each talk row spans the full width.
        getGridView().setColumnCount(1);

        // ユーザーアクションDB トーク検索リスト画面閲覧イベント
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_view_talk_list");

        return frameLayout;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // This must be restored before super.onCreate builds the adapter, which takes its
            // date type from showIndex, and before addHeader highlights a button from it.
            showIndex = savedInstanceState.getInt(SAVE_KEY_INDEX);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected StaggeredGridView onCreateGridView(Bundle savedInstanceState) {
        // The header is added before the base class builds the grid, so it is in place when the
        // grid is created.
        addHeader(new HeaderView(getContext()));

        return super.onCreateGridView(savedInstanceState);
    }


    private static final String ARG_KEY_KEYWORD = "keyword";

    public String getKeywordArgument() {
        return getStringArgument(ARG_KEY_KEYWORD);
    }

    public void setKeywordArgument(String keyword) {
        setStringArgument(ARG_KEY_KEYWORD, keyword);
    }

    private static final String ARG_KEY_ANALYTICS_EVENT_TRACK_DATA = "analyticsEventTrackData";

    @Nullable
    public AnalyticsUtils.EventTrackData getAnalyticsEventTrackDataArgument() {
        return (AnalyticsUtils.EventTrackData) getParcelableArgument(ARG_KEY_ANALYTICS_EVENT_TRACK_DATA);
    }

    public void setAnalyticsEventTrackDataArgument(@Nullable AnalyticsUtils.EventTrackData trackData) {
        setParcelableArgument(ARG_KEY_ANALYTICS_EVENT_TRACK_DATA, trackData);
    }


    @Override
    protected BaseAdapter onCreateBaseAdapter(TalkSearchListResultV2 list) {
        talkListAdapter = new Adapter(getContext(), getResultList());
        // For the new-first sort, rows show creation time; otherwise the adapter's own default
        // type is kept.
        if (showIndex == SORT_BY_NEW) {
            talkListAdapter.setTimestampType(TalkListRowView.DateType.CREATED_AT);
        }
        return talkListAdapter;
    }

    @Override
    protected BlendAdAdapter onCreateBlendAdAdapter(BaseAdapter adapter) {
        // The first adapter wraps the talk adapter and the second wraps the first. blendAdAdapter
        // ends up holding the outer one, which getTalkListRowView asks about ad positions.
        BlendAdAdapter.BlendAdOptions options1 = new BlendAdAdapter.BlendAdOptions();
        options1.ratio = 8;
        options1.repeat = true;
        options1.start = 4;
        options1.defaultAdName = "ProfitX";

        blendAdAdapter = new BlendAdAdapter(this, adapter, options1);

        BlendAdAdapter.BlendAdOptions options2 = new BlendAdAdapter.BlendAdOptions();
        options2.ratio = 4;
        options2.repeat = false;
        options2.start = 0;
        options2.defaultAdName = "ProfitX";

        blendAdAdapter = new BlendAdAdapter(this, blendAdAdapter, options2);

        return blendAdAdapter;
    }


    @Override
    protected TalkSearchListResultV2 onCreateListResult() {
        TalkSearchListResultV2 talkListResult = new TalkSearchListResultV2(createTalkSearchListRequestV2(showIndex));

        return talkListResult;
    }


    @Override
    public void onRequestSuccess(SinceListResultInterface<?> result) {

        super.onRequestSuccess(result);

        // Zero results trigger the switch to the recommendation fragment.
        if (getResultList().getTotalCount() == 0) {
            // No transaction is started once the activity is gone or finishing.
            if(getActivity() != null && !getActivity().isFinishing()) {
                frameLayout.removeAllViews();

                TalkSearchListEmptyRecommendFragment fragment = new TalkSearchListEmptyRecommendFragment();
                fragment.setKeywordArgument(getKeywordArgument());
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.add(R.id.layout, fragment);
                // The state-loss variant lets the commit go ahead even if the request finishes
                // after the state has been saved.
                ft.commitAllowingStateLoss();
            }
        }
    }

    private TalkSearchListRequestV2 createTalkSearchListRequestV2(int sortType) {
        // The limiter is filled with the fields TalkListAdapter needs, so each request asks for
        // the fields the rows display.
        ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter(false);
        TalkListAdapter.addRequiredApiFieldParameters(limiter);

        // The keyword comes from the fragment arguments, and sortType is passed straight through
        // as 0 or 1.
        TalkSearchListRequestV2 request = new TalkSearchListRequestV2(getApiAccessKey(), getKeywordArgument(), sortType, limiter);
        return request;
    }

    private class Adapter extends TalkListAdapter {
        public Adapter(Context c, TalkSearchListResultV2 adapterList) {
            super(c, adapterList);
            // When tracking data was passed in, its category and action are set here before it is
            // attached to the adapter.
            AnalyticsUtils.EventTrackData trackData = getAnalyticsEventTrackDataArgument();
            if (trackData != null) {
                trackData.setCategory("talk");
                trackData.setAction("click_talk_list");
                setAnalyticsEventTrackData(trackData);
            }
        }

        @Override
        public TalkListRowView getTalkListRowView(int position, TalkListRowView.DateType dateType, TalkListRowView view) {
            TalkListRowView talkListRowView = super.getTalkListRowView(position, dateType, view);

            // The first row always shows its top line, since nothing is above it.
            if (position == 0){
                talkListRowView.showTopLine();
            }
            // トークのリスト行の前に広告が来るところにも TopBarLine が必要
            else if (blendAdAdapter.isAdPage(blendAdAdapter.calcBlendedPageNo(position) - 1)) {
                talkListRowView.showTopLine();
            }else{
                talkListRowView.hideTopLine();
            }

            return talkListRowView;
        }
    }

    public static final String SAVE_KEY_INDEX = "index";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the sort before the adapter and header read it.
        outState.putInt(SAVE_KEY_INDEX, showIndex);
    }

    private class HeaderView extends LinearLayout {

        public HeaderView(Context context) {
            super(context);

            // The layout is inflated into this LinearLayout, so the findViewById calls below
            // search the header's own views.
            inflate(context, R.layout.v2_search_with_talk_list_header, this);

            View v;
            v = findViewById(R.id.talk_list_sort_button_update);
            v.setClickable(true);

            // リスナーの登録
            v.setOnClickListener(new HeaderButtonClickListener(SORT_BY_UPDATE));

            v = findViewById(R.id.talk_list_sort_button_new);
            v.setClickable(true);

            // リスナーの登録
            v.setOnClickListener(new HeaderButtonClickListener(SORT_BY_NEW));

            // This highlights the restored or default sort when the header is created.
            setActive(showIndex);
        }

        public void setActive(int index) {
            // The shared fragment field is updated as well as the buttons, so later adapter and
            // request builds and saved state follow the header.
            showIndex = index;

            setViewActive(R.id.talk_list_sort_button_update, index == SORT_BY_UPDATE);
            setViewActive(R.id.talk_list_sort_button_new, index == SORT_BY_NEW);
        }

        private void setViewActive(int id, boolean isActive) {
            TextView view = (TextView) findViewById(id);
            if (isActive) {
                view.setTextColor(getResources().getColor(R.color.white));
                view.setBackgroundResource(R.drawable.v2_talk_search_header_button_bg);
            } else {
                view.setTextColor(getResources().getColor(R.color.v2_renewal_font_color));
                // Resource 0 clears the background, leaving only the active button with the
                // highlight.
                view.setBackgroundResource(0);
            }
        }

        // ソート切り替えボタンのリスナー
        private class HeaderButtonClickListener implements View.OnClickListener {
            private final int index;

            public HeaderButtonClickListener(int index) {
                this.index = index;
            }

            @Override
            public void onClick(View v) {
                // The list is cleared and the adapter notified before the new load starts, so the
                // grid empties at once instead of showing rows from the old sort.
                getResultList().clear();
                if (index == SORT_BY_UPDATE) {
                    talkListAdapter.setTimestampType(TalkListRowView.DateType.UPDATED_AT);
                } else {
                    talkListAdapter.setTimestampType(TalkListRowView.DateType.CREATED_AT);
                }
                getAdapter().notifyDataSetChanged();
                setActive(index);
                // initialLoad starts over with a request built for the new sort index.
                getResultList().initialLoad(createTalkSearchListRequestV2(index));
            }
        };
    }

    @Override
    public String getAdGenerationLocationId() {
        return "YOUR_ADGENERATION_LOCATION_ID";
    }

    @Override
    public BlendAdAdapter.NendAdParam getNendAdParam() {
        return new BlendAdAdapter.NendAdParam(0, "YOUR_NEND_API_KEY");
    }

    @Override
    public String getFiveAdSlotId() {
        return null;
    }

    @Override
    public int getProfitXAdLayoutId() {
        return R.layout.v2_talk_list_row_ad;
    }

    @Override
    public String getProfitXTagId() {
        return "YOUR_PROFITX_TAG_ID";
    }
}
