/*
 * Full-screen picture viewer for one image search result, opened from either the new or the
 * popular results grid. The result list comes from a static cache, using the key carried in the
 * intent's `result_list` parcel. `onCreate` loads an interstitial ad and notes which grid opened
 * the viewer, which decides the page view sent on back. Each time the picture info updates, a view
 * count task runs and the search keyword is saved. Pausing forces the liked flag on the current
 * picture, and taps on the description or the poster send tracking events.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.lanmezo.android.prcm.activity.basic.PrcmFlickActivityV2;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.SearchPicsResultV2;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

import net.nend.android.NendAdInterstitial;

/**
 * 画像フリックシーン。
 */
public final class SearchPicsFlickActivity extends PrcmFlickActivityV2<SearchPicsResultV2> {

  /**
   * This records which grid opened the viewer, so the back press can report a page view for that
   * grid.
   */
  public enum FromType {
    PICS_NEW, PICS_POPULAR
  }

  public static final String INTENT_EXTRA_FROM_TYPE = "from_type";
  private FromType fromType;

  /**
   * If no origin extra was passed, `fromType` stays null and the back press sends no page view.
   */
  private void sendBackPressedGaScreen() {
    if (fromType == null) {
      return;
    }
    switch (fromType) {
      case PICS_NEW:
        AnalyticsUtils.getInstance().trackPageView(getContext(), "Image Search Result Grid");
        break;
      case PICS_POPULAR:
        AnalyticsUtils.getInstance().trackPageView(getContext(), "Image Search Result Grid Popular");
        break;
    }
  }

  @Override
  public void onBackPressed() {
    sendBackPressedGaScreen();
    super.onBackPressed();
  }
  
  @Override
  public void onResume() {
    super.onResume();
  }
  
  @Override
  public void onPause() {
    super.onPause();
    // The picture at the current page may be absent, so it is null-checked before its liked flag
    // is forced.
    PictureDetailResult pictureDetailResult = getResultList().getAt(flickView.getImagePageNo());
    if (pictureDetailResult != null) {
      pictureDetailResult.forceChangeLikedFlagWithPlace();
    }
  }
  
  @Override
  public final String getAnalyticsScreenName() {
    return "Image Search Result Flick";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    NendAdInterstitial.loadAd(getContext(), "YOUR_NEND_API_KEY", 435560);
    
    // The origin extra is optional. Its value must be a `FromType`, otherwise the cast throws.
    if (getIntent().hasExtra(INTENT_EXTRA_FROM_TYPE)) {
      fromType = (FromType) getIntent().getSerializableExtra(INTENT_EXTRA_FROM_TYPE);
    }
  }

  @Override
  public void updatePicInfo() {
    super.updatePicInfo();

    // This runs on every picture update, so each page shown adds a view count and saves the
    // keyword again.
    execIncreaseImageViewCountTask();
    saveSearchHistoryOnFling(getResultList().getRequest().getKeyword());
  }

  @Override
  public void onClickDescription(View view) {
    PictureDetailResult pictureDetailResult =
        getResultList().getAt(flickView.getImagePageNo());
    String keyword = getResultList().getRequest().getKeyword();
    if (pictureDetailResult != null) {
      // The detail screen opens only if a picture exists at the current page, but the tap event is
      // uploaded either way.
      startActivity(getActivityLauncher().showPicDetailActivityIntent(pictureDetailResult, keyword));
    }
    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("img_flick_detail_button");
  }

  @Override
  public void onClickUserProfileLayout(View view) {
    super.onClickUserProfileLayout(view);
    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("img_flick_post_user");
  }

  @Override
  public SearchPicsResultV2 onCreateListResult(Intent intent) {
    // Only the cache key is read from the parcel. The list itself is taken from
    // `SearchPicsResultV2.cache`.
    SearchPicsResultV2 paramListResult = getIntent().getParcelableExtra("result_list");
    return SearchPicsResultV2.cache.get(paramListResult.getApiResultCacheKey());
  }

  @Override
  public SearchPicsResultV2 onCreateListResult() {
    IllegalArgumentException illegalArgumentException = new IllegalArgumentException("call this activity with ListResult intent");
    Log.printStackTrace(illegalArgumentException);
    CrashlyticsUtils.recordException(illegalArgumentException);
    return null;
  }
}
