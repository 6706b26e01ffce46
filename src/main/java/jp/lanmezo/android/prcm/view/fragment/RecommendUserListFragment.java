/*
 * Shows a short list of suggested users, each with a few of their pictures, embedded inside a
 * parent grid fragment. onCreateView binds the ListView, logs an impression event that depends on
 * the hosting activity, sets up the adapter and requests up to USERS_LIMIT suggestions. A picture
 * request follows for each suggested user. Each result is stored in a static map keyed by the
 * user's sys id and handed to the adapter, and the list refreshes once the number of finished
 * requests, successful or failed, reaches the total. The fragment also reports the pixel height it
 * needs to a PicsGridFragment parent, or zero when there are no suggestions.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.FavoriteTimelineActivity;
import jp.lanmezo.android.prcm.activity.SearchPicsScrollActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.adapter.RecommendUserListAdapter;
import jp.lanmezo.android.prcm.adapter.UserFollowSuggestListAdapter;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.AlbumPicturesResult;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.api.data.UserFollowSuggestApiResult;
import jp.lanmezo.android.prcm.api.data.list.UserFollowSuggestList;
import jp.lanmezo.android.prcm.api.ok.AlbumFollowApi;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.ListPicturesApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.PicsGridFragment;

public class RecommendUserListFragment extends Fragment {

    public static final String FRAGMENT_TAG_RECOMMEND_USER_LIST = "recommendUserList";
    /**
     * おすすめ投稿者表示領域の1行のサイズ(dp)
     */
    public static final int RECOMMEND_USER_VIEW_ROW_HEIGHT_DP = 142;
    /**
     * おすすめ投稿者表示領域のListView分のHeaderサイズ(dp)
     */
    public static final int RECOMMEND_USER_VIEW_HEADER_HEIGHT_DP = 20;
    /**
     * Static, so its results are shared by all instances of this fragment and outlive any one of
     * them; entries are replaced by user sys id.
     */
    private static final HashMap<Integer, AlbumPicturesResult> pictures = new HashMap<Integer, AlbumPicturesResult>();
    /**
     * おすすめ画像を表示するユーザー数
     */
    private static final int USERS_LIMIT = 2;
    /**
     * おすすめ画像の表示数
     */
    private static final int PICTURES_LIMIT = 4;
    @BindView(R.id.related_user_recyler_view)
    ListView listView;
    private UserFollowSuggestListAdapter adapter;
    /**
     * Counts finished picture requests, successes and failures alike, against totalUserCount; both
     * are reset whenever a new suggestion result arrives.
     */
    private int getAlbumPicturesCompleteCount;
    private int totalUserCount;

    private void getAlbumPictures(final UserFollowSuggestList userFollowSuggestList, final UserFollowSuggestApiResult user) {
        // Each user gets its own task text built from the sys id; for example, sys id 42 gives
        // ListPicturesApi.albumPics.42.
        String taskText = "ListPicturesApi.albumPics." + user.getSysId();
        ListPicturesApi.albumPics(taskText, user.getSysId(), PICTURES_LIMIT, getLimiter(), new ApiWorker.Callback<AlbumPicturesResult>() {
            @Override
            public void onFinish(AlbumPicturesResult albumPicturesResult) {
                pictures.put(user.getSysId(), albumPicturesResult);
                // APIでデータを取得した順番に詰めて表示される。全て取得が完了後更新
                adapter.setUserList(userFollowSuggestList, pictures);
                getAlbumPicturesCompleteCount++;
                // The refresh happens only once the completed count equals the total. A failed
                // request also increments the count.
                if (totalUserCount == getAlbumPicturesCompleteCount) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onQueued() {
            }

            @Override
            public void onException(Exception e) {
                getAlbumPicturesCompleteCount++;
                if (totalUserCount == getAlbumPicturesCompleteCount) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
            }
        });
    }

    /**
     * Builds the field filter for the picture request: it starts empty, adds the fields
     * SearchPicturesResult requires, then adds the m thumbnail and created_at under pictures.
     */
    private ApiFieldParameterLimiter getLimiter() {
        ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
        limiter.defaultEmpty();
        SearchPicturesResult.addRequiredApiFieldParameters(limiter);

        ApiFieldParameterLimiter pictureLimiter = limiter.get("pictures");
        ApiFieldParameterLimiter thumbnailLimiter = pictureLimiter.get("thumbnails");
        thumbnailLimiter.addAll("m");
        pictureLimiter.addAll("created_at");
        return limiter;
    }

    private void getUserFollowSuggest() {
        // Only onFinish acts on the result; exceptions and authorization failures leave the list
        // unchanged.
        AlbumFollowApi.get(USERS_LIMIT, new ApiWorker.Callback<UserFollowSuggestList>() {
            @Override
            public void onFinish(UserFollowSuggestList userFollowSuggestList) {
                // 親のFragmentを取得
                Fragment fragment = getParentFragment();
                PicsGridFragment picsGridFragment = null;
                // The parent is optional; heights are reported only when it is a PicsGridFragment.
                if (fragment instanceof PicsGridFragment) {
                    picsGridFragment = ((PicsGridFragment) fragment);
                }
                // 値が0ならViewをGoneにする
                if (userFollowSuggestList.getTotal() > 0) {
                    getAlbumPicturesCompleteCount = 0;
                    totalUserCount = userFollowSuggestList.getTotal();
                    for (int i = 0; i < userFollowSuggestList.getCount(); i++) {
                        getAlbumPictures(userFollowSuggestList, userFollowSuggestList.getAt(i));
                    }
                    // getContext returns null once the fragment is detached, so the height is not
                    // reported if the result arrives after that.
                    if (picsGridFragment != null && getContext() != null) {
                        float ratio = PrcmDisplay.getRelativeDensity(getContext());
                        // The header and the rows are scaled and truncated separately; with ratio
                        // 2 and a total of 2, the header gives 20*2 = 40 and the rows 142*2*2 =
                        // 568, for a height of 608.
                        int allUserSuggestViewHeight = (int) ((float) RECOMMEND_USER_VIEW_HEADER_HEIGHT_DP * ratio) + (int) ((float) RECOMMEND_USER_VIEW_ROW_HEIGHT_DP * ratio * userFollowSuggestList.getTotal());
                        picsGridFragment.setRecommendUserViewHeight(allUserSuggestViewHeight);
                    }
                } else {
                    listView.setVisibility(View.GONE);
                    if (picsGridFragment != null) {
                        picsGridFragment.setRecommendUserViewHeight(0);
                    }
                }

            }

            @Override
            public void onQueued() {
            }

            @Override
            public void onException(Exception e) {
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException e) {
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params on the layout's root are not
        // applied.
        View view = inflater.inflate(R.layout.recommend_user_list, null);
        ButterKnife.bind(this, view);

        // 外部タグ設定
        if (getContext() instanceof SearchPicsScrollActivity) {

            TreasureDataUtils.getInstance(getContext()).uploadImpEvent("search_grid_recommend_user");
        } else if (getContext() instanceof FavoriteTimelineActivity) {
            TreasureDataUtils.getInstance(getContext()).uploadImpEvent("timeline_grid_recommend_user");
        }

        try {
            // The adapter starts without a list, and the picture callbacks supply data through
            // setUserList. If creating the adapter fails, the view is returned without an adapter
            // and no request is made.
            adapter = new UserFollowSuggestListAdapter<>(getContext(), null, RecommendUserListAdapter.class);
            listView.setAdapter(adapter);
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            return view;
        }
        // Requested only after the adapter exists, because the callbacks write into it.
        getUserFollowSuggest();
        return view;
    }

}
