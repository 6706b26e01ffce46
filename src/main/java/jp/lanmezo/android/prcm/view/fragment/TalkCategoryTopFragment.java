/*
 * Shows the talks of one category and subcategory, taken from the fragment arguments, in a
 * single-column list with a header that offers two sort orders through a drop-down popup. The
 * field showIndex holds the current sort order and is shared by all the pieces. onCreate restores
 * it from saved state, createAdapter and onCreateListResult read it for the first load, and
 * HeaderView.setActive writes it when the user picks an order. Picking an order clears the list,
 * switches the row date type, relabels the header, reloads with the new index and closes the
 * popup. When a load reports zero results, the list is replaced by a recommendation fragment keyed
 * on the category name.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.TalkCategoryPageInfo;
import jp.lanmezo.android.prcm.adapter.TalkListAdapter;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.TalkCategorySearchListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.TalkCategorySearchListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.ad.BlendAdStatus;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.TalkListRowView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultGridFragment;

public class TalkCategoryTopFragment extends ListResultGridFragment<TalkDetailResult, TalkCategorySearchListResultV2> {

    /**
     * Keys into the fragment arguments bundle, written by the public setters and read back by the
     * matching getters.
     */
    private static final String ARG_KEY_ANALYTICS_EVENT_TRACK_DATA = "analyticsEventTrackData";
    private static final String ARG_KEY_TALK_CATEGORY_PAGE_INFO = "TalkCategoryPageInfo";
    /**
     * Saved-state key for showIndex, written in onSaveInstanceState and read in onCreate.
     */
    public static final String SAVE_KEY_INDEX = "index";
    /**
     * Built once per fragment instance, and getBlendAdStatus hands out this same object every
     * time.
     */
    private final BlendAdStatus blendAdStatus = new BlendAdStatus(0, "ProfitX", null);
    /**
     * Assigned only in createAdapter, and HeaderButtonClickListener dereferences it, so a sort
     * choice works only after the base class has created the adapter.
     */
    private TalkCategoryListAdapter talkCategoryListAdapter;

    // 0: sorted by update time, 1: sorted by creation time
    private int showIndex = 0;

    /**
     * The index is sent as the sort parameter, so 0 and 1 request the two orders the header
     * offers. It reads the category argument, so setTalkCategoryPageInfoArgument must have been
     * called before the first load.
     */
    private TalkCategorySearchListRequestV2 createTalkSearchListRequestV2(final int index) {
        ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter(false);
        // Adds the fields TalkListAdapter needs to the limiter, so the response carries what each
        // row displays.
        TalkListAdapter.addRequiredApiFieldParameters(limiter);

        TalkCategoryPageInfo tcpi = getTalkCategoryPageInfoArgument();
        return new TalkCategorySearchListRequestV2(getApiAccessKey(), tcpi.getCategoryId(), tcpi.getSubCategoryId(), index, limiter);
    }

    @Nullable
    public AnalyticsUtils.EventTrackData getAnalyticsEventTrackDataArgument() {
        return (AnalyticsUtils.EventTrackData) getParcelableArgument(ARG_KEY_ANALYTICS_EVENT_TRACK_DATA);
    }

    public BlendAdStatus getBlendAdStatus() {
        return blendAdStatus;
    }

    /**
     * No null check is made here, and callers dereference the result, so this argument is
     * required.
     */
    public TalkCategoryPageInfo getTalkCategoryPageInfoArgument() {
        return (TalkCategoryPageInfo) getParcelableArgument(ARG_KEY_TALK_CATEGORY_PAGE_INFO);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the sort index before super.onCreate builds the adapter, so the date type and
        // the header label match the index saved before recreation.
        if (savedInstanceState != null) {
            showIndex = savedInstanceState.getInt(SAVE_KEY_INDEX);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public RecyclerView onCreateGridView(Bundle savedInstanceState) {
        // A span count of 1 gives one talk per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);

        RecyclerView gridView = new RecyclerView(getPrcmContext());
        gridView.setLayoutManager(layoutManager);
        // Registers the same manager with the base class as well as with the view, so both work on
        // one layout.
        setLayoutManager(layoutManager);

        return gridView;
    }

    @Override
    public void onListChanged() {
        super.onListChanged();
        // Runs after the base handling so the adapter redraws from the already updated result
        // list.
        getListResultAdapter().notifyListChanged();
    }

    @Override
    public void onRequestSuccess(final SinceListResultInterface<?> resultInterface) {
        super.onRequestSuccess(resultInterface);

        // The total count is read after super has processed the response. The activity check stops
        // a fragment transaction from being started on a host that is gone or closing.
        if (getResultList().getTotalCount() == 0 && getActivity() != null && !getActivity().isFinishing()) {
            // Clears the list views so the recommendation fragment is the only content of the root
            // layout.
            getRootLayout().removeAllViews();

            TalkSearchListEmptyRecommendFragment fragment = new TalkSearchListEmptyRecommendFragment();
            fragment.setKeywordArgument(getTalkCategoryPageInfoArgument().getName());
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(getRootLayout().getId(), fragment);
            // Allows state loss because this callback can arrive after the host has saved its
            // state, when a plain commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super so the index sits beside the base class's saved state under its own
        // key.
        outState.putInt(SAVE_KEY_INDEX, showIndex);
    }

    public void setAnalyticsEventTrackDataArgument(@Nullable final AnalyticsUtils.EventTrackData eventTrackData) {
        setParcelableArgument(ARG_KEY_ANALYTICS_EVENT_TRACK_DATA, eventTrackData);
    }

    @Override
    public void setSubViews() {
        // The header constructor reads showIndex, so its label matches the order that was restored
        // in onCreate.
        addHeader(new HeaderView(getPrcmContext()));
    }

    public void setTalkCategoryPageInfoArgument(final TalkCategoryPageInfo talkCategoryPageInfo) {
        setParcelableArgument(ARG_KEY_TALK_CATEGORY_PAGE_INFO, talkCategoryPageInfo);
    }

    @Override
    public RecyclerView.Adapter createAdapter(final TalkCategorySearchListResultV2 talkSearchListResultV2) {
        talkCategoryListAdapter = new TalkCategoryListAdapter(getPrcmContext(), talkSearchListResultV2);
        // Index 0 shows update times and any other value shows creation times, the same mapping
        // the sort click applies.
        if (showIndex == 0) {
            talkCategoryListAdapter.setTimestampType(TalkListRowView.DateType.UPDATED_AT);
        } else {
            talkCategoryListAdapter.setTimestampType(TalkListRowView.DateType.CREATED_AT);
        }
        return talkCategoryListAdapter;
    }

    @Override
    public TalkCategorySearchListResultV2 onCreateListResult() {
        // The first load requests the current or restored index.
        return new TalkCategorySearchListResultV2(createTalkSearchListRequestV2(showIndex));
    }

    /**
     * An inner class so it can read the fragment's analytics argument, which it applies only when
     * one was set.
     */
    public class TalkCategoryListAdapter extends TalkListAdapter {
        public TalkCategoryListAdapter(final Context context, final TalkCategorySearchListResultV2 result) {
            super(context, result, true);
            final AnalyticsUtils.EventTrackData eventTrackData = getAnalyticsEventTrackDataArgument();
            if (eventTrackData != null) {
                setAnalyticsEventTrackData(eventTrackData);
            }
        }
    }

    public class HeaderView extends LinearLayout {

        /**
         * Created once per header. Each opening of the popup replaces its content view and
         * background.
         */
        private PopupWindow popupWindow;

        public HeaderView(final Context context) {
            super(context);

            inflate(context, R.layout.v2_search_with_talk_category_list_header, this);

            View sortTextLayout = findViewById(R.id.sortTextLayout);
            sortTextLayout.setClickable(true);
            sortTextLayout.setOnClickListener(new HeaderSortLayoutClickListener());

            PrcmViewUtil.setTouchSteteBackgroundColor(sortTextLayout, ContextCompat.getColor(getContext(), R.color.v2_renewal_too_light_gray));

            setActive(showIndex);

            popupWindow = new PopupWindow(getActivity());
            popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // With a background drawable set before showing, a touch outside the popup dismisses
            // it, and focusable lets it take key input such as back.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        }

        /**
         * Writes the fragment's showIndex, so it also decides the sort used by later adapters and
         * by onCreateListResult after recreation.
         */
        public void setActive(final int index) {
            showIndex = index;

            TextView textView = (TextView) findViewById(R.id.sortTextView);
            if (index == 0) {
                textView.setText("更新順");
            } else {
                textView.setText("新着順");
            }
        }

        public class HeaderButtonClickListener implements View.OnClickListener {

            private final int index;

            public HeaderButtonClickListener(final int index) {
                this.index = index;
            }

            @Override
            public void onClick(final View v) {
                // Clears the old results first so rows in the previous order don't stay visible
                // while the new order loads.
                getResultList().clear();

                if (index == 0) {
                    talkCategoryListAdapter.setTimestampType(TalkListRowView.DateType.UPDATED_AT);
                } else {
                    talkCategoryListAdapter.setTimestampType(TalkListRowView.DateType.CREATED_AT);
                }
                // Redraws the current rows with the new date type.
                talkCategoryListAdapter.notifyListChanged();

                setActive(index);
                // Builds the request from this button's index rather than re-reading showIndex,
                // which setActive has just set to the same value.
                getResultList().initialLoad(createTalkSearchListRequestV2(index));

                popupWindow.dismiss();
            }
        }

        public class HeaderSortLayoutClickListener implements View.OnClickListener {
            private HeaderSortLayoutClickListener() {}

            @Override
            public void onClick(final View v) {

                // Inflated fresh on every open. It is measured against the root layout but not
                // attached to it, because the popup becomes its parent.
                LinearLayout popupView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.v2_search_with_talk_category_list_popup_window, getRootLayout(), false);

                RelativeLayout newLayout = (RelativeLayout) popupView.findViewById(R.id.sort_new_layout);
                newLayout.setClickable(true);
                // The sort_new_layout row selects index 0 (update order), and sort_popular_layout
                // below selects index 1.
                newLayout.setOnClickListener(new HeaderButtonClickListener(0));
                PrcmViewUtil.setTouchSteteBackgroundColor(newLayout, ContextCompat.getColor(HeaderView.this.getContext(), R.color.v2_renewal_too_light_gray));

                RelativeLayout popularLayout = (RelativeLayout) popupView.findViewById(R.id.sort_popular_layout);
                popularLayout.setClickable(true);
                popularLayout.setOnClickListener(new HeaderButtonClickListener(1));
                PrcmViewUtil.setTouchSteteBackgroundColor(popularLayout, ContextCompat.getColor(HeaderView.this.getContext(), R.color.v2_renewal_too_light_gray));

                popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(HeaderView.this.getContext(), R.drawable.talk_category_list_popup_window_background));
                popupWindow.setContentView(popupView);

                float px = PrcmDisplay.getRelativeDensity(HeaderView.this.getContext());
                // Shifts the popup up by 5 times the relative density, for example -10 pixels at
                // 2.0, so it slightly overlaps the anchor.
                popupWindow.showAsDropDown(v, 0, -(int) (5 * px));

                // The check mark follows showIndex, so it marks the order currently in effect.
                if (showIndex == 0) {
                    popupView.findViewById(R.id.ic_menu_check_new).setVisibility(View.VISIBLE);
                    popupView.findViewById(R.id.ic_menu_check_popular).setVisibility(View.GONE);
                } else {
                    popupView.findViewById(R.id.ic_menu_check_new).setVisibility(View.GONE);
                    popupView.findViewById(R.id.ic_menu_check_popular).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
