/*
 * Lists talk search results for a keyword in a one-column RecyclerView with ads, built on
 * ListResultAdGridFragment. The first load sorts by update time; updateResultByTabSelected clears
 * the list and reloads it, using the tab index as the sort type. When a load succeeds with a total
 * count of zero, or fails, headers are removed and a TalkSearchListEmptyRecommendFragment for the
 * same keyword replaces the root view. Scrolling posts EventBus events that hide the
 * recommended-word bar when scrolling down and show it again when scrolling up.
 */
package jp.lanmezo.android.prcm.view.fragment;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.adapter.TalkListAdapter;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.TalkSearchListRequestV2;
import jp.lanmezo.android.prcm.api.data.list.TalkSearchListResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.SinceListResultInterface;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.RecommendWordHorizontalScrollView;
import jp.lanmezo.android.prcm.view.TalkListRowView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridAdViewCreator;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.ListResultAdGridFragment;

public class TalkSearchedListFragment extends ListResultAdGridFragment<TalkDetailResult, TalkSearchListResultV2> {

	private static final String ARG_KEY_KEYWORD = "keyword";
	private static final String ARG_KEY_ANALYTICS_EVENT_TRACK_DATA = "analyticsEventTrackData";
	public static final String SAVE_KEY_INDEX = "index";

	/**
	 * A tab index is passed straight through as the sort type, so tab 0 means SORT_TYPE_UPDATE and
	 * tab 1 means SORT_TYPE_NEW.
	 */
	public static final int SORT_TYPE_UPDATE = 0;
	public static final int SORT_TYPE_NEW = 1;

	/**
	 * Written to the saved state under SAVE_KEY_INDEX.
	 */
	private int showIndex = 0;
	/**
	 * Null until createAdapter runs; hasSomeResults checks for that, but updateResultByTabSelected
	 * and onListChanged do not, so they must run after the adapter exists.
	 */
	private TalkSearchedAdapter adapter;
	/**
	 * Both events are built once and posted again on every scroll.
	 */
	private final RecommendWordHorizontalScrollView.RecommendWordLayoutEvent showRecommendWordLayoutEvent = new RecommendWordHorizontalScrollView.RecommendWordLayoutEvent(true);
	private final RecommendWordHorizontalScrollView.RecommendWordLayoutEvent hideRecommendWordLayoutEvent = new RecommendWordHorizontalScrollView.RecommendWordLayoutEvent(false);

	/**
	 * Limits the response to the fields TalkListAdapter needs and searches the keyword from the
	 * arguments.
	 */
	private TalkSearchListRequestV2 createTalkSearchListRequestV2(int sortType) {
		ApiFieldParameterLimiter fieldParameterLimiter = new ApiFieldParameterLimiter(false);
		TalkListAdapter.addRequiredApiFieldParameters(fieldParameterLimiter);
		TalkSearchListRequestV2 request = new TalkSearchListRequestV2(
				getApiAccessKey(),
				getKeywordArgument(),
				sortType,
				fieldParameterLimiter);
		return request;
	}

	@Override
	public RecyclerView.Adapter createAdapter(final TalkSearchListResultV2 resultList) {
		adapter = new TalkSearchedAdapter(getPrcmContext(), resultList, this);
		adapter.setAnalyticsEventTrackData(getAnalyticsEventTrackDataArgument());
		return adapter;
	}

	public boolean hasSomeResults() {
		return adapter != null && adapter.getItemCount() > 0;
	}

	public class TalkSearchedAdapter extends TalkListAdapter {
		private TalkSearchedAdapter(final Context context, final TalkSearchListResultV2 resultList, final GridAdViewCreator adViewCreator) {
			super(context, resultList, false,adViewCreator);
		}
	}

	@Override
	public int getProfitXAdLayoutId() {
		return R.layout.v2_talk_list_row_ad;
	}

	@Override
	public String getProfitXTagId() {
		return "15970";
	}

	@Override
	public String getAdGenerationLocationId() {
		return "25752";
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setEnableSwipeRefresh(true);
	}

	@Override
	public TalkSearchListResultV2 onCreateListResult() {

		return new TalkSearchListResultV2(createTalkSearchListRequestV2(SORT_TYPE_UPDATE));
	}

	/**
	 * タブが変更され、更新されたデータに差し替える
	 *
	 * @param tabIndex タブのインデックス
	 */
	public void updateResultByTabSelected(int tabIndex) {
		// The list is cleared and the adapter notified before the new load starts, so old rows are
		// gone while the reload runs.
		getResultList().clear();
		// Tab 0 shows update times; any other tab shows creation times.
		if (tabIndex == 0) {
			adapter.setTimestampType(TalkListRowView.DateType.UPDATED_AT);
		} else {
			adapter.setTimestampType(TalkListRowView.DateType.CREATED_AT);
		}
		getListResultAdapter().notifyListChanged();
		((TalkSearchListResultV2) getResultList()).initialLoad(createTalkSearchListRequestV2(tabIndex));
	}

	@Override
	public RecyclerView onCreateGridView(final Bundle savedInstanceState) {

		// アップロード
		TreasureDataUtils.getInstance(getPrcmContext()).uploadEventsToActivity("app_view_talk_list");

		// 1列のGridView
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);

		RecyclerView listView = new RecyclerView(getPrcmContext());
		listView.setLayoutManager(gridLayoutManager);
		// The same manager is also registered with the base class.
		setLayoutManager(gridLayoutManager);

		return listView;
	}

	/**
	 * Headers are removed first so none stay above the empty view. commitAllowingStateLoss lets
	 * this run from a request callback even after the state has been saved, at the cost of the
	 * transaction possibly not being restored.
	 */
	private void showEmptyFramgent() {

		// HeaderViewを消す
		for (View headerView : getHeaderViews()) {
			removeHeader(headerView);
		}

		// Empty用のFragmentを表示する
		TalkSearchListEmptyRecommendFragment talkSearchListEmptyRecommendFragment = new TalkSearchListEmptyRecommendFragment();
		talkSearchListEmptyRecommendFragment.setKeywordArgument(getKeywordArgument());
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(GridFragment.ROOT_VIEW_ID, talkSearchListEmptyRecommendFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onGridScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
		super.onGridScrolled(recyclerView, dx, dy);

		// dy > 0 hides the bar and dy < 0 shows it; dy == 0 posts nothing.
		if (dy > 0) {
			EventBus.getDefault().post(hideRecommendWordLayoutEvent);
		} else if (dy < 0) {
			EventBus.getDefault().post(showRecommendWordLayoutEvent);
		}
	}

	@Override
	public void onListChanged() {
		super.onListChanged();

		// The base class is updated first, then the adapter is told so it redraws.
		adapter.notifyListChanged();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(SAVE_KEY_INDEX, showIndex);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		AnalyticsUtils.getInstance().trackPageView(getPrcmContext(), "Talk List");
	}

	@Override
	public void reload() {
		super.reload();
		FragmentActivity activity = this.getActivity();
		// The novel banner impression is sent only when the host is a SearchPicsScrollActivity.
		if (activity != null && activity instanceof SearchPicsScrollActivity) {
			((SearchPicsScrollActivity) getActivity()).sendNovelBannerImpEventIfNeeded();
		}

	}

	@Override
	public void onRequestSuccess(SinceListResultInterface<?> sinceListResultInterface) {

		Activity activity = this.getActivity();
		// A null or destroyed activity stops the method before super, so no result is applied
		// after the screen has gone.
		if (activity == null) {
			return;
		}

		if (activity.isDestroyed()) {
			return;
		}

		super.onRequestSuccess(sinceListResultInterface);

		// ０件の場合
		if (getResultList().getTotalCount() == 0) {
			showEmptyFramgent();
		} else {
			return;
		}

		if (!(activity instanceof SearchPicsScrollActivity)) {
			return;
		}

		((SearchPicsScrollActivity) activity).hideSortRelativeLayoutOfTalk();
	}

	@Override
	public void onRequestError(Throwable error) {
		// Once the fragment is detached nothing happens; otherwise every error also shows the
		// empty fragment.
		if(!isAdded()){
			return;
		}

		super.onRequestError(error);
		showEmptyFramgent();
	}

	public void setKeywordArgument(final String keyword) {
		setStringArgument(ARG_KEY_KEYWORD, keyword);
	}

	public String getKeywordArgument() {
		return getStringArgument(ARG_KEY_KEYWORD);
	}

	@Nullable
	public AnalyticsUtils.EventTrackData getAnalyticsEventTrackDataArgument() {
		return (AnalyticsUtils.EventTrackData) getParcelableArgument(ARG_KEY_ANALYTICS_EVENT_TRACK_DATA);
	}

	public void setAnalyticsEventTrackDataArgument(@Nullable final AnalyticsUtils.EventTrackData eventTrackData) {
		setParcelableArgument(ARG_KEY_ANALYTICS_EVENT_TRACK_DATA, eventTrackData);
	}
}
