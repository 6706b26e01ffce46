/*
 * Shows a grid of keyword search results for a topic page, with a header view and ads mixed in by
 * PicsADGridFragment. The arguments hold the PageInfo under "pageInfo", a "keyword" string and a
 * "post_on" flag. The keyword and flag are set through setKeyword and setPostOn and go into the
 * SearchPicsResultV2 request. The header shares the result list and is refreshed when a request
 * starts or the list changes. createAdapter looks up saved search history for the keyword and can
 * pass its max shown id to the adapter. Grid positions include the header views, so click handlers
 * subtract headerCount().
 */
package jp.lanmezo.android.prcm.hometopics.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.SearchPicsResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.hometopics.bean.PageInfo;
import jp.lanmezo.android.prcm.hometopics.view.TopicsGridHeaderView;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.util.ad.BlendAdStatus;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureAdapter;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.PicsADGridFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.PicsGridFragment;

public class TopicsSearchPicsGridFragment extends PicsADGridFragment<SearchPicsResultV2> {

  public static TopicsSearchPicsGridFragment newInstance(PageInfo pageInfo) {
    TopicsSearchPicsGridFragment fragment = new TopicsSearchPicsGridFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("pageInfo", pageInfo);
    fragment.setArguments(bundle);

    return fragment;
  }

  /**
   * Refreshes only the first header, cast to the TopicsGridHeaderView type that setSubViews adds.
   * If no header has been added yet, it does nothing.
   */
  private void notifyDataSetChanged() {
    List<View> headers = getHeaderViews();
    if (!headers.isEmpty()) {
      ((TopicsGridHeaderView)headers.get(0)).notifyDataSetChanged();
    }
  }

  /**
   * Read from the fragment arguments, so it must be set through setKeyword before
   * onCreateListResult builds the request.
   */
  public String getKeyword() {
    return getStringArgument("keyword");
  }

  @Override
  public int getLikePlace() {
    return PictureDetailResult.LikePlaceImageGridTopic;
  }

  public boolean getPostOn() {
    return getBooleanArgument("post_on");
  }

  @Override
  public void onGridImageClick(View view, int position) {
    // Grid positions include the header views
    int index = position - headerCount();

    // With one header, position 1 maps to result 0. The search flick screen receives the result
    // list, that index and the topic from the "pageInfo" argument.
    if (index >= 0) {
      PrcmActivityLauncher p = new PrcmActivityLauncher(getContext());
      PageInfo pageInfo = this.getArguments().getParcelable("pageInfo");
      startActivity(p.showTopicsSearchFlickActivityIntent(getResultList(), index, pageInfo.getTopics()));
    }
  }

  @Override
  public void onLikeButtonClick(GridPictureView listItem, int position) {
    // Applies the same header offset as onGridImageClick before the base class handles the like.
    super.onLikeButtonClick(listItem, position - headerCount());
  }

  @Override
  public void onListChanged() {
    super.onListChanged();

    notifyDataSetChanged();
  }

  @Override
  public void onPause() {
    super.onPause();

    forceChangeLikedFlag();
  }

  @Override
  public void onRequestStart() {
    super.onRequestStart();

    notifyDataSetChanged();
  }

  public void setKeyword(String value) {
    // Stored in the arguments so getKeyword reads it back when the request is built.
    setStringArgument("keyword", value);
  }

  public void setPostOn(boolean value) {
    // Stored in the arguments alongside the keyword. onCreateListResult reads it back through
    // getPostOn.
    setBooleanArgument("post_on", value);
  }

  @Override
  public void setSubViews() {
    TopicsGridHeaderView headerView = new TopicsGridHeaderView(getContext());
    // Like the popular grid, the header shares the PageInfo and result list, but it also gets
    // analytics event data built from this fragment.
    PageInfo pageInfo = this.getParcelableArgument("pageInfo");
    headerView.setPageInfo(pageInfo);
    headerView.setResultList((PicturesListResultV2) getResultList());
    headerView.setAnalyticsEventTrackData(new AnalyticsUtils.EventTrackData(this));
    headerView.notifyDataSetChanged();
    addHeader(headerView);
  }

  @Override
  public RecyclerView.Adapter createAdapter(SearchPicsResultV2 resultList) {
    // Looks up history by the keyword of the result's own request. The history's max shown id goes
    // to the adapter only when a history exists and that id is positive. With no history or an id
    // of 0, the adapter keeps its default.
    SearchHistoryUtil.History searchHistory = SearchHistoryUtil.findHistory(getContext(), resultList.getRequest().getKeyword());
    RecyclerView.Adapter adapter = new GridPictureAdapter(getContext(), getResultList(), isNeedShowLikeButton(),
      true, this, this);
    if (searchHistory != null && searchHistory.getMaxShownGazoId() > 0) {
      ((GridPictureAdapter)adapter).setMaxShownGazoId(searchHistory.getMaxShownGazoId());
    }
    return adapter;
  }

  @Override
  public BlendAdStatus getBlendAdStatus() {
    return getDefaultBlendAdStatus();
  }

  @Override
  public String getAdGenerationLocationId() {
    return "22112";
  }

  @Override
  public boolean setIsNeedShowLikeButton() {
    return true;
  }

  @Override
  public int getScreenTypeForLikeTutorialEvent() {
    return 2;
  }

  @Override
  public SearchPicsResultV2 onCreateListResult() {
    ApiAccessKey key = getApiAccessKey();
    // Throws when no API access key is set, rather than building a request without one.
    if (key == null) {
      throw new IllegalStateException("Must set api access key.");
    }

    ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
    limiter.defaultEmpty();
    PicsGridFragment.addRequiredApiFieldParameters(limiter);
    // Uses an empty field set plus the grid's required fields, and the keyword and post flag from
    // the arguments. The result is also cached so a restore can use it later.
    SearchPicsResultV2 r = new SearchPicsResultV2(key, limiter, getKeyword(), getPostOn());
    SearchPicsResultV2.cache.set(r);
    return r;
  }

  @Override
  public SearchPicsResultV2 onCreateListResult(Bundle savedInstanceState) {
    // The base class always builds the result first. Only a restore, where savedInstanceState is
    // non-null, goes through the cache's getNewerNoCheck. A ClassCastException is logged, and the
    // code falls back to a fresh result.
    try {
      SearchPicsResultV2 result = super.onCreateListResult(savedInstanceState);
      return savedInstanceState != null ? SearchPicsResultV2.cache.getNewerNoCheck(result) : result;
    } catch (ClassCastException e) {
      Log.printStackTrace(e);
    }

    return super.onCreateListResult(null);
  }
}
