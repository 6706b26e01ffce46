/*
 * Lists the user's my-collection lists so a picture, whose id arrives as a long intent extra, can
 * be added to one of them. onCreate binds views, sets up the adapter and fetches the collection
 * list. That list reaches the adapter only after a second request loads the collections' pictures,
 * and one loading overlay covers both requests. Tapping a row adds the picture to that collection,
 * re-requests the picture detail without using the reply, shows a toast and finishes with
 * RESULT_OK. A button opens the create screen, and a RESULT_OK from it reloads the list.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.adapter.MyColleListAdapter;
import jp.lanmezo.android.prcm.api.data.MyCollectionResult;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.MyCollectionListResult;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.MyCollectionApi;
import jp.lanmezo.android.prcm.api.ok.PictureApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class MyColleMenuActivity extends PrcmActivityMainV2 {

	/**
	 * One tag is shared by every request this screen makes.
	 */
	private static final String	API_TAG							= "MyColleMenuActivity.getMyCollectionList";
	/**
	 * Generated once at class load and matched in onActivityResult.
	 */
	private static final int	REQUEST_CODE_CREATE_MY_COLLE	= PrcmActivityV2.generateViewId();

	public static final String	INTENT_EXTRA_GAZO_ID			= "gazo_id";

	@BindView(R.id.listView)
	ListView					listView;

	private MyColleListAdapter	adapter;
	/**
	 * Falls back to 0 when the launching intent carries no picture id.
	 */
	private long				gazoId;

	private void getMyCollectionList() {
		MyCollectionApi.getCollections(API_TAG, MyCollectionApi.getLimiter(), getApiAccessKey().viewUserId, new ApiWorker.Callback<MyCollectionListResult>() {

			@Override
			public void onAuthorizationRequired(final AuthorizationRequiredException e) {
				// Both failure paths of the list fetch use the same dialog-and-finish call, unlike
				// the add request below, which only shows the error.
				showErrorAlertDialogAndFinish(e);
			}

			@Override
			public void onException(Exception e) {
				showErrorAlertDialogAndFinish(e);
			}

			@Override
			public void onQueued() {
				showOverlapContentLoadingView();
			}

			@Override
			public void onFinish(final MyCollectionListResult result) {
				// The overlay from onQueued stays up through this second request; only
				// onCompletion fills the adapter and hides it.
				MyCollectionApi.setMultipleCollectionPictures(API_TAG, MyCollectionApi.getPictureLimiter(), result.getObjects(), new MyCollectionApi.Callback() {
					@Override
					public void onCompletion() {
						adapter.setList(result.getObjects());
						adapter.notifyDataSetChanged();
						hideOverlappedContentLoadingView();
					}
				});
			}

		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mycolle_list_menu);
		ButterKnife.bind(this);

		gazoId = getIntent().getLongExtra(INTENT_EXTRA_GAZO_ID, 0);

		adapter = new MyColleListAdapter(getContext(), R.layout.mycolle_list_item);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final MyCollectionResult myCollection = (MyCollectionResult) adapter.getItem(position);

				MyCollectionApi.add(API_TAG, myCollection.getId(), gazoId, new ApiWorker.Callback<Void>() {
					@Override
					public void onAuthorizationRequired(final AuthorizationRequiredException e) {
						// A failed add keeps the screen open with the list intact, so another
						// collection can be tried.
						showErrorAlertDialog(e);
						hideOverlappedContentLoadingView();
					}

					@Override
					public void onException(Exception e) {
						showErrorAlertDialog(e);
						hideOverlappedContentLoadingView();
					}

					@Override
					public void onQueued() {
						showOverlapContentLoadingView();
					}

					@Override
					public void onFinish(final Void result) {
						// 画像詳細を取得し直す（レスポンスは使用しない）
						PictureApi.get(API_TAG, gazoId, new ApiWorker.Callback<PictureDetailResult>() {
							@Override
							public void onAuthorizationRequired(AuthorizationRequiredException e) {
							}
							
							@Override
							public void onException(Exception e) {
							}
							
							@Override
							public void onQueued() {
							}
							
							@Override
							public void onFinish(PictureDetailResult result) {
							}
						});

						// For a collection titled "A", the toast reads three lines, with 「A」 on
						// the middle line.
						String message = String.format("マイコレ\n「%s」\nに追加しました", myCollection.getTitle());
						PrcmToast.show(getContext(), message);

						hideOverlappedContentLoadingView();
						setResult(RESULT_OK);
						finish();
					}
				});

			}
		});

		// Runs last because onCompletion writes to the adapter created above.
		getMyCollectionList();
	}

	public void onClickAddMyColleBtn(final View v) {
		TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("img_flick_mycolle_create");

		final Intent intent = getActivityLauncher().showMyColleSaveActivityIntent();
		startActivityForResult(intent, REQUEST_CODE_CREATE_MY_COLLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_CREATE_MY_COLLE) {
			if (resultCode == RESULT_OK) {
				// マイコレ作成後、リロード
				getMyCollectionList();
			}
		}

		// super is called after this screen's own handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the close animation on every finish path, including the background tap and a
		// successful add.
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}

	public void tapBackgroundToClose(final View v) {
		finish();
	}

	@Override
	public String getAnalyticsScreenName() {
		return "My Collection Menu";
	}
}
