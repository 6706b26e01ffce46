/*
 * Shows a modal with up to three follow suggestions, seeded by the user's latest search history
 * word. `onCreate` closes the modal at once if there is no history word or if the list view was
 * not bound. Otherwise it logs an impression, attaches an empty adapter and starts a user search.
 * The search callback fills the adapter with users who can be followed and are neither followed
 * nor blocked. Errors, including authorization failures, show an error dialog. Closing through
 * `onClickClose` finishes the activity and records a close event.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.adapter.RecommendUserAdapter;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.list.UserList;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.UserApi;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.util.UserSearchResultSortType;

/**
 * ユーザープロフィールユーザーおすすめモーダル・ウィンドウ。
 */

public class RecommendUserListModalActivity extends PrcmActivityMainV2 {

  /**
   * This is the cap on suggestions shown: the result loop stops as soon as this many users pass
   * the filter.
   */
  private static final int RECOMMEND_USER_MUST_SHOW_COUNT = 3;
  public static final int INTERVAL_FOLLOW_COUNT = 3;

  /**
   * The binding looks this view up with plain `findViewById`, so it can be null after
   * `ButterKnife.bind`. That is why `onCreate` checks it.
   */
  @BindView(R.id.listView)
  ListView listView;

  @Override
  public String getAnalyticsScreenName() {
    return "Recommend User List Modal";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.recommend_user_list_modal);
    ButterKnife.bind(this);
    // Only the first entry of the returned list is used, as the search query below.
    ArrayList<String> userSearchHistoryList =
        SearchHistoryUtil.getHistoryWords(getContext(), 1);
    // With no history word there is nothing to search for. The activity then records a
    // NullPointerException and closes before any tracking or API call.
    if (userSearchHistoryList.size() <= 0) {
      NullPointerException nullPointerException =
          new NullPointerException("SearchHistoryUtil.getHistoryWords is null.");
      Log.printStackTrace(nullPointerException);
      CrashlyticsUtils.recordException(nullPointerException);
      finish();
      return;
    }
    TreasureDataUtils.getInstance(getContext()).uploadImpEvent("prof_recommend", "", "");
    final RecommendUserAdapter adapter =
        new RecommendUserAdapter(getContext(), UserSearchResultSortType.PROFILE_RECOMMEND_USER);
    if (listView == null) {
      NullPointerException nullPointerException =
          new NullPointerException("RecommendUserListModalActivity.listView is null.");
      Log.printStackTrace(nullPointerException);
      CrashlyticsUtils.recordException(nullPointerException);
      finish();
      return;
    }
    // The adapter is attached empty and filled only when the search finishes.
    listView.setAdapter(adapter);
    UserApi.searchUsersForRecommendUsers(userSearchHistoryList.get(0), new ApiWorker.Callback<UserList>() {
      @Override
      public void onFinish(UserList userList) {
        ArrayList<ProfileApiResult> recommendUserList = new ArrayList<ProfileApiResult>();
        // For example, with five results where the second is already followed and the rest
        // qualify, the list gets the first, third and fourth users, and the loop stops before the
        // fifth.
        for (ProfileApiResult profileApiResult : userList.getUsers()) {
          try {
            if (profileApiResult.isUserFollowable(RecommendUserListModalActivity.this.getContext())
                && !profileApiResult.getFlags().isFollowed()
                && !profileApiResult.getFlags().isBlocked()) {
              recommendUserList.add(profileApiResult);
            }
          }
          catch (ApiResultReducedException apiResultReducedException) {
            Log.printStackTrace(apiResultReducedException);
          }
          // The count is checked after every user, including skipped ones, so the loop ends right
          // after the third match.
          if (recommendUserList.size() >= RECOMMEND_USER_MUST_SHOW_COUNT) {
            break;
          }
        }
        // If no user qualifies, the adapter is given an empty list.
        adapter.setList(recommendUserList);
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onQueued() {

      }

      @Override
      public void onException(Exception unhandledException) {
        Log.printStackTrace(unhandledException);
        RecommendUserListModalActivity.this.showErrorAlertDialog(unhandledException);
      }

      @Override
      public void onAuthorizationRequired(AuthorizationRequiredException triggered) {
        onException(triggered);
      }
    });
  }

  @Optional
  @OnClick
  public void onClickClose(View v) {
    // `finish` only schedules the close, so the close event is still uploaded afterwards.
    super.finish();
    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("close_prof_recommend");
  }
}
