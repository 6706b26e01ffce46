/*
 * Fills an empty user-search result with suggested users to follow, each shown with a few album
 * pictures. After the adapter is built, one request fetches up to USERS_LIMIT suggested users, and
 * a separate request fetches up to PICTURES_LIMIT pictures for each user returned. The adapter
 * receives the user list together with a map of pictures keyed by user id. Picture responses are
 * stored in that map and trigger an adapter refresh. If the adapter cannot be built, the view is
 * returned and no suggestions are requested.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.FavoriteTimelineActivity;
import jp.lanmezo.android.prcm.adapter.NoSearchResultSuggestUserAdapter;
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

public class NoUserSearchResultFragment extends Fragment {


    /**
     * Static, so a single map is shared by all instances and outlives each fragment; a later
     * response for the same id replaces the earlier entry.
     */
    private static final HashMap<Integer, AlbumPicturesResult> pictures = new HashMap<>();
    private static final int USERS_LIMIT = 10;
    private static final int PICTURES_LIMIT = 4;
    @BindView(R.id.related_user_recyler_view)
    ListView listView;
    private UserFollowSuggestListAdapter adapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.no_user_search_result, null);
        ButterKnife.bind(this, view);
        // Records an impression of the empty user-search view each time the view is created.
        TreasureDataUtils.getInstance(getContext()).uploadImpEvent(
                "view_user_search_empty",
                "", ""
        );
        try {
            FragmentActivity activity = this.getActivity();
            // The activity is passed only when it is a FavoriteTimelineActivity; otherwise the
            // adapter gets null.
            adapter = new UserFollowSuggestListAdapter(
                    getContext(),
                    activity instanceof FavoriteTimelineActivity ? (FavoriteTimelineActivity) activity : null,
                    NoSearchResultSuggestUserAdapter.class
            );
            listView.setAdapter(adapter);
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            // If the adapter constructor throws either reflective exception, the list has no
            // adapter and no suggestions are fetched.
            return view;
        }

        getUserFollowSuggest();
        return view;
    }

    private void getAlbumPictures(final UserFollowSuggestApiResult user) {
        // The first argument is a string built per user; for example, user id 42 gives
        // ListPicturesApi.albumPics.42.
        ListPicturesApi.albumPics(
                "ListPicturesApi.albumPics." + user.getSysId(),
                user.getSysId(), PICTURES_LIMIT, getLimiter(),
                new ApiWorker.Callback<AlbumPicturesResult>() {
                    @Override
                    public void onFinish(AlbumPicturesResult result) {
                        // Stores the result under the user's id in the shared map, then refreshes
                        // the adapter, which was given that same map.
                        pictures.put(user.getSysId() , result);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onException(Exception e) {

                    }

                    @Override
                    public void onQueued() {

                    }


                    @Override
                    public void onAuthorizationRequired(AuthorizationRequiredException e) {

                    }
                }
        );
    }

    /** APIリクエストパラメータを設定 */
    private ApiFieldParameterLimiter getLimiter() {
        // Builds the field selection for album-picture requests. It starts from defaultEmpty and
        // the fields SearchPicturesResult requires, and under pictures it also asks for the
        // original and m thumbnails and for created_at.
        ApiFieldParameterLimiter limiter = new ApiFieldParameterLimiter();
        limiter.defaultEmpty();
        SearchPicturesResult.addRequiredApiFieldParameters(limiter);
        ApiFieldParameterLimiter pictures = limiter.get("pictures");
        pictures.get("thumbnails").addAll("original");
        pictures.get("thumbnails").addAll("m");
        pictures.addAll("created_at");
        return limiter;
    }

    private void getUserFollowSuggest() {
        AlbumFollowApi.get(
                USERS_LIMIT,
                new ApiWorker.Callback<UserFollowSuggestList>() {
                    @Override
                    public void onFinish(UserFollowSuggestList userFollowSuggestList) {
                        // When the total is zero, neither the picture requests nor setUserList
                        // run.
                        if ( userFollowSuggestList.getTotal() > 0) {
                            // Loops over getCount, the users actually present in this response,
                            // and starts one picture request per user.
                            for (int i = 0; i < userFollowSuggestList.getCount(); i++) {
                                NoUserSearchResultFragment.this.getAlbumPictures(userFollowSuggestList.getAt(i));
                            }
                            // The adapter gets the same map object that the picture callbacks
                            // fill, so results added after this call reach it through
                            // notifyDataSetChanged.
                            adapter.setUserList(userFollowSuggestList, pictures);
                        }
                    }

                    @Override
                    public void onException(Exception e) {

                    }

                    @Override
                    public void onQueued() {

                    }


                    @Override
                    public void onAuthorizationRequired(AuthorizationRequiredException e) {

                    }
                });
    }
}
