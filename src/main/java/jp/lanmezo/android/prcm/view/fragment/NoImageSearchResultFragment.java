/*
 * Fills an empty image-search result with a list of suggested words. When the view is created, the
 * adapter is attached and the saved search history is sent to the related-word API, asking for at
 * most limit words. If any words come back they are added to the adapter; otherwise a default word
 * list is fetched and added in reverse order. A view event is uploaded in onCreate, and the
 * fragment requires a PrcmActivityMainV2 host.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.adapter.RelatedWordListAdapter;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.WordApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

/**
 * 検索結果が0の場合の関連Fragment
 */
public class NoImageSearchResultFragment extends Fragment {

    private PrcmActivityMainV2 activity;
    /**
     * Maximum number of related words requested.
     */
    private static final int limit = 10;
    @BindView(R.id.related_word_recyler_view)
    RecyclerView listView;
    private RelatedWordListAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity type; the reference
        // is used for the login redirect.
        activity = (PrcmActivityMainV2) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(
                "app_image_grid_empty_recommend_view"
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent. ButterKnife then binds listView from this view, and that must
        // happen before listView is used below.
        View view = inflater.inflate(R.layout.no_image_search_result, null);
        ButterKnife.bind(this, view);
        adapter = new RelatedWordListAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(linearLayoutManager);
        listView.setAdapter(adapter);
        getRelatedWordList(SearchHistoryUtil.getHistoryWords(getContext()));
        return view;
    }

    /** 検索履歴のキーワードを元に関連ワード一覧を取得 */
    private void getRelatedWordList(ArrayList<String> words) {
        // Copies the field into a final local that the anonymous callback captures.
        final PrcmActivityMainV2 mainActivity = activity;
        WordApi.getRelated(words, limit, new ApiWorker.Callback<ArrayList<String>>() {
            @Override
            public void onFinish(ArrayList<String> words) {
                // An empty result falls back to the default word list instead of leaving the list
                // blank.
                if (words.size() > 0) {
                    adapter.addSearches(words);
                    adapter.notifyDataSetChanged();
                } else {
                    getDefaultWordList();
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
                // Sends the user to the login check screen, passing the current activity's intent,
                // and then closes that activity.
                startActivity(mainActivity.getActivityLauncher().showLoginCheckActivityIntent(mainActivity.getIntent()));
                mainActivity.finish();
            }
        });
    }

    /** 関連ワードが無い場合にデフォルトのワード一覧を取得 */
    private void getDefaultWordList() {
        WordApi.getDefaultWordList( new ApiWorker.Callback<ArrayList<String>>() {
            @Override
            public void onFinish(ArrayList<String> words) {
                // Reverses the list in place before adding it; for example, a returned list a, b,
                // c is shown as c, b, a.
                Collections.reverse(words);
                adapter.addSearches(words);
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
        });
    }

}
