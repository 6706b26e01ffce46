/*
 * Lets the user pick one collection from a list passed in the intent. It first loads pictures for
 * all collections, then fills the adapter. Tapping a row returns that collection under
 * INTENT_EXTRA_SELECTED_MY_COLLECTION with RESULT_OK and closes the screen.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.adapter.MyColleListAdapter;
import jp.lanmezo.android.prcm.api.data.MyCollectionResult;
import jp.lanmezo.android.prcm.api.ok.MyCollectionApi;

/**
 * マイコレ選択アクティビティ
 */

public class MyCollectionSelectListActivity extends PrcmActivityMainV2 {

    /**
     * Tag passed with the picture-loading API call.
     */
    private static final String API_TAG = "MyColleMenuActivity.getMyCollectionList";
    public static final String INTENT_EXTRA_SELECTED_MY_COLLECTION  = "selected_my_collection";
    /**
     * Key of the input list of collections that callers must supply.
     */
    public static final String INTENT_EXTRA_MY_COLLECTION = "my_collection";

    @BindView(R.id.listView)
    ListView listView;
    private MyColleListAdapter adapter;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycolle_select_list_layout);
        ButterKnife.bind(this);

        setTitle("リストを選択");

        Intent intent = getIntent();
        // Null when the caller did not supply the extra; it is passed on unchanged to the loader.
        ArrayList<MyCollectionResult> myCollectionList = intent.getParcelableArrayListExtra(INTENT_EXTRA_MY_COLLECTION);
        // The adapter stays empty until the picture load completes.
        adapter = new MyColleListAdapter(this.getContext(), R.layout.mycolle_list_item);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 選択されたマイコレを結果として返して終了する
                MyCollectionResult firstItem = (MyCollectionResult) adapter.getItem(position);
                Intent intentFinish = new Intent();
                Bundle bundle = new Bundle();
                // The chosen collection is returned as a Parcelable, the counterpart of the input
                // list.
                bundle.putParcelable(INTENT_EXTRA_SELECTED_MY_COLLECTION,firstItem);
                intentFinish.putExtras(bundle);
                setResult(Activity.RESULT_OK, intentFinish);
                finish();
            }
        });
        this.getMyCollectionPictures(myCollectionList);
    }

    /**
     * マイコレの画像を取得する
     *
     *
     */
    private void getMyCollectionPictures(ArrayList<MyCollectionResult> myCollectionList) {
        // The overlay stays up until onCompletion hides it.
        this.showOverlapContentLoadingView();
        MyCollectionApi.setMultipleCollectionPictures(API_TAG, MyCollectionApi.getPictureLimiter(), myCollectionList, new MyCollectionApi.Callback() {
            @Override
            public void onCompletion() {
                // Gives the adapter the same list object that was passed to the API, then redraws.
                adapter.setList(myCollectionList);
                adapter.notifyDataSetChanged();
                hideOverlappedContentLoadingView();
            }
        });
    }

    @Override
    public String getAnalyticsScreenName() {
        // The screen name is the class's simple name.
        return MyCollectionSelectListActivity.class.getSimpleName();
    }
}
