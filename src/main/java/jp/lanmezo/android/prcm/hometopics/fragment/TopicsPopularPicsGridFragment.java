/*
 * Shows a grid of popular pictures for one topic, with a header view above it and ads mixed in by
 * PicsADGridFragment. newInstance stores the PageInfo in the argument Bundle under "pageInfo". Its
 * topic id, parsed as an integer, is the tag used to create the list result, and the topic is
 * passed on when a picture is opened. The header shares the list result and is refreshed whenever
 * a request starts or the list changes. Grid positions count the header views, so click handlers
 * subtract headerCount() before using a position as a list index.
 */
package jp.lanmezo.android.prcm.hometopics.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.TopicsPopularPicsResultV2;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.hometopics.bean.PageInfo;
import jp.lanmezo.android.prcm.hometopics.view.TopicsGridHeaderView;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.ad.BlendAdStatus;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureAdapter;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.PicsADGridFragment;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.PicsGridFragment;

public class TopicsPopularPicsGridFragment extends PicsADGridFragment<TopicsPopularPicsResultV2> {

  public static TopicsPopularPicsGridFragment newInstance(PageInfo pageInfo) {
    TopicsPopularPicsGridFragment fragment = new TopicsPopularPicsGridFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("pageInfo", pageInfo);
    fragment.setArguments(bundle);

    return fragment;
  }

  /**
   * Only the first header is refreshed. It is cast to TopicsGridHeaderView, the type setSubViews
   * adds, and with no header yet there is nothing to refresh.
   */
  private void notifyDataSetChanged() {
    List<View> headers = getHeaderViews();
    if (!headers.isEmpty()) {
      ((TopicsGridHeaderView)headers.get(0)).notifyDataSetChanged();
    }
  }

  @Override
  public int getLikePlace() {
    return PictureDetailResult.LikePlaceImageGridTopic;
  }

  @Override
  public RecyclerView.Adapter createAdapter(TopicsPopularPicsResultV2 resultList) {
    return new GridPictureAdapter(getContext(), getResultList(), isNeedShowLikeButton(),
      true, this, this);
  }

  @Override
  public void onGridImageClick(View view, int position) {
    // Grid positions include the header views
    int index = position - headerCount();
    // With one header, tapping grid position 3 opens picture 2. A tap on the header gives a
    // negative index and is ignored.
    if (index >= 0) {
      startActivity(getActivityLauncher().showTopicsPopularPicsFlickActivityIntent(getResultList(), index, getPageInfo().getTopics()));
    }
  }

  @Override
  public void onLikeButtonClick(GridPictureView listItem, int position) {
    // Shifts the position by the header count before the base class handles it, the same
    // conversion used in onGridImageClick.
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

  @Override
  public void setSubViews() {
    // The header gets the same PageInfo and result list as the grid. It is refreshed once before
    // being added so it shows the page state right away.
    TopicsGridHeaderView headerView = new TopicsGridHeaderView(getContext());
    PageInfo pageInfo = getArguments().getParcelable("pageInfo");
    headerView.setPageInfo(pageInfo);
    headerView.setResultList((PicturesListResultV2) getResultList());
    headerView.notifyDataSetChanged();
    addHeader(headerView);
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
  public int getScreenTypeForLikeTutorialEvent() {
    return 2;
  }

  @Override
  public boolean setIsNeedShowLikeButton() {
    return true;
  }


  /**
   * Throws IllegalStateException when the fragment has no "pageInfo" argument, for example when it
   * was created without newInstance.
   */
  private PageInfo getPageInfo() {
    PageInfo pageInfo = getArguments().getParcelable("pageInfo");
    if (pageInfo == null) {
      throw new IllegalStateException("PageInfo is not set.");
    }

    return pageInfo;
  }

  /**
   * Builds the request from an empty field set plus the fields the grid requires. The topic id
   * must be a decimal integer string, or parseInt throws NumberFormatException. The new result is
   * also stored in TopicsPopularPicsResultV2.cache so a later restore can use it.
   */
  @Override
  public TopicsPopularPicsResultV2 onCreateListResult() {
    ApiFieldParameterLimiter fields = new ApiFieldParameterLimiter();
    fields.defaultEmpty();
    PicsGridFragment.addRequiredApiFieldParameters(fields);

    PageInfo pageInfo = getPageInfo();
    int tagId = Integer.parseInt(pageInfo.getTopics().id);

    TopicsPopularPicsResultV2 r = new TopicsPopularPicsResultV2(getApiAccessKey(), fields, tagId);
    TopicsPopularPicsResultV2.cache.set(r);
    return r;
  }

  /**
   * With no saved state, the base class creates a fresh result. On restore, the base class result
   * is swapped for what the cache's getNewerNoCheck returns. A ClassCastException during restore
   * is logged, and the code falls back to a fresh result as if there were no saved state.
   */
  @Override
  public TopicsPopularPicsResultV2 onCreateListResult(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return super.onCreateListResult(null);
    }

    try {
      TopicsPopularPicsResultV2 result = super.onCreateListResult(savedInstanceState);
      return TopicsPopularPicsResultV2.cache.getNewerNoCheck(result);
    } catch (ClassCastException e) {
      Log.printStackTrace(e);
    }

    return super.onCreateListResult(null);
  }
}
