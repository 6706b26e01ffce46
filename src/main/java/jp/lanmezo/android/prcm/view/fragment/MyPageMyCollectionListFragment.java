/*
 * Lists the user's my collections on the mypage, with a total count and a create button.
 * getMyCollectionList fetches the collections, shows a loading overlay, sets the count and then
 * loads pictures for every collection; the adapter receives the list only after that second step
 * completes. Logged-out users also get a footer hosting MypageNonLoginFragment. Create and item
 * taps start activities for a result, and an OK result from either triggers a reload.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.adapter.MyPageMyColleListAdapter;
import jp.lanmezo.android.prcm.api.data.MyCollectionResult;
import jp.lanmezo.android.prcm.api.data.list.MyCollectionListResult;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.MyCollectionApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.fragment.basic.FragmentScrollable;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

public class MyPageMyCollectionListFragment extends PrcmFragment implements FragmentScrollable, MyPageMyColleListAdapter.MyColleItemClickListener {

    /**
     * Both request codes make onActivityResult reload the list when the result is OK.
     */
    private static final int REQUEST_CODE_MY_COLLE_CREATE = 1;
    private static final int REQUEST_CODE_MY_COLLE_DETAIL = 2;
    /**
     * The same tag is used for the list request and the picture request.
     */
    private static final String API_TAG = "MyPageMyCollectionListFragment." + "getMyCollectionList";
    private static final String FRAGMENT_TAG = "my_collection_non_login_tag";

    private MyPageMyColleListAdapter adapter;

    @BindView(R.id.listView)
    RecyclerView listView;

    @BindView(R.id.mycolle_list_count)
    TextView mycolleListCount;

    @NonNull
    private LinearLayout getNonLoginLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 100);
        linearLayout.setId(R.id.non_login_fragment);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    /**
     * Uses replace with a fixed tag so a later call swaps the fragment instead of stacking another
     * one.
     */
    private void addNonLoginFragment() {
        final FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment nonLoginFragment = new MypageNonLoginFragment();
        ((MypageNonLoginFragment)nonLoginFragment).setSelectTabType("mycolle_tab");
        transaction.replace(R.id.non_login_fragment, nonLoginFragment, FRAGMENT_TAG);
        transaction.commit();
    }

    private void getMyCollectionList() {
        MyCollectionApi.getCollections(API_TAG, MyCollectionApi.getLimiter(), getApiAccessKey().viewUserId, new ApiWorker.Callback<MyCollectionListResult>() {
            @Override
            public void onException(Exception e) {
                handleException(e);
            }

            @Override
            public void onAuthorizationRequired(AuthorizationRequiredException ex) {
                handleException(ex);
            }

            private void handleException(Exception e) {
                // Shows the error dialog only while attached, since a response can arrive after
                // the fragment leaves.
                if (isAdded()) {
                    showErrorAlertDialogAndFinish(e);
                }
            }

            @Override
            public void onQueued() {
                // Assumes the host is a PrcmActivityMainV2.
                if(getActivity() != null) {
                    ((PrcmActivityMainV2)getActivity()).showOverlapContentLoadingView();
                }
            }

            @Override
            public void onFinish(MyCollectionListResult myCollectionListResult) {
                // The count comes from the result's getCount, not from the size of the returned
                // object list.
                mycolleListCount.setText("全 " + myCollectionListResult.getCount() + "リスト");
                // Fills pictures into the same collection objects before they reach the adapter.
                // The overlay is hidden only in this completion path.
                MyCollectionApi.setMultipleCollectionPictures(API_TAG, MyCollectionApi.getPictureLimiter(), myCollectionListResult.getObjects(), new MyCollectionApi.Callback() {
                    @Override
                    public void onCompletion() {
                        adapter.setList(myCollectionListResult.getObjects());
                        adapter.notifyDataSetChanged();

                        if(getActivity() != null) {
                            ((PrcmActivityMainV2)getActivity()).hideOverlappedContentLoadingView();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new or edited collection reloads both the count and the list.
        if ((requestCode == REQUEST_CODE_MY_COLLE_CREATE || requestCode == REQUEST_CODE_MY_COLLE_DETAIL) && resultCode == Activity.RESULT_OK) {
            getMyCollectionList();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * No id is given here; the generated binding attaches this to myColleCreateBtn.
     */
    @OnClick
    public void onClickMyColleCreateBtn(View v) {
        // The event name depends on whether the user is logged in.
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(getContext().isLoggedIn() ? "prof_mycolle_create" : "no_member_prof_mycolle_create");
        startActivityForResult(getActivityLauncher().showMyColleSaveActivityIntent(), REQUEST_CODE_MY_COLLE_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mycolle_list_in_mypage, container, false);
        // Must bind before listView and mycolleListCount are used.
        ButterKnife.bind(this, v);

        adapter = new MyPageMyColleListAdapter(getContext(), this);

        // Logged-out users get the non-login footer in addition to the list.
        if (!getContext().isLoggedIn()) {
            LinearLayout nonLoginFragmentLayout = getNonLoginLayout();
            addNonLoginFragment();
            adapter.setFooterView(nonLoginFragmentLayout);
        }

        RecyclerView.LayoutManager layout = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layout);
        listView.setAdapter(adapter);

        // Reloads every time the view is created.
        getMyCollectionList();

        return v;
    }

    @Override
    public void onMyColleClicked(View view, int position) {
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(getContext().isLoggedIn() ? "prof_mycolle_list" : "no_member_prof_mycolle_list");
        // The position is an adapter position; the item is looked up through the adapter.
        final MyCollectionResult myColleResult = adapter.getItem(position);
        startActivityForResult(getActivityLauncher().showMyCollectionDetailActivityIntent(myColleResult), REQUEST_CODE_MY_COLLE_DETAIL);
    }

    @Override
    public void scrollTop() {

    }
}
