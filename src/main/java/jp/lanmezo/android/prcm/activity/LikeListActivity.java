/*
 * Shows the list of likes for one picture in a fragment, with a small thumbnail of the picture in
 * the title bar and the like count in the title. The launching intent must carry a likes-list
 * result, a picture detail or a picture id. onNewIntent picks the fragment's argument from these
 * extras and puts a new LikeListFragment in the container. It resolves the thumbnail in the order
 * picture detail, picture id, then the picture id from the likes-list request. A bare id starts
 * MyAsyncTaskPictureDetailResult, which fetches the detail in the background and hands it to the
 * detail overload of setThumbnail.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.security.InvalidParameterException;
import java.text.NumberFormat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.list.LikeListResultV2;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.task.MyAsyncTask;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.PictureView;
import jp.lanmezo.android.prcm.view.fragment.LikeListFragment;

public class LikeListActivity extends PrcmActivityMainV2 {
	/**
	 * These are the intent extra keys; an intent carrying none of them makes onNewIntent throw.
	 */
	public static final String INTENT_EXTRA_LIKES_LIST = "likes_list";
	public static final String INTENT_EXTRA_PICTURE = "picture";
	public static final String INTENT_EXTRA_GAZO_ID = "gazo_id";

	@Override
	public String getAnalyticsScreenName() {
		return "Image Like";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_list);

		float density = PrcmDisplay.getRelativeDensity(getContext());

		setTitle("いいね"); // 画面のタイトル

		// タイトルバーに画像を表示させる
		{
			LinearLayout titlebarTextLayout = (LinearLayout) _findViewById(R.id.titlebar_text_layout);
			PictureView pictureView = new PictureView(getContext());
			// The id lets setThumbnail and the async task find this view again through
			// _findViewById.
			pictureView.setId(R.id.titlebar_picture); // 後で取得するためにIDを付与
			pictureView.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);

			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
			lllp.rightMargin = (int) (density * 4);
			lllp.topMargin = lllp.bottomMargin = (int) (density * 2);

			// Inserting at index 0 puts the thumbnail in front of the title text.
			titlebarTextLayout.addView(pictureView, 0, lllp);
		}

		// savedInstanceStateがnullのときのみIntentを読み込む
		if(savedInstanceState == null) {
			// フラグメント設置
			// onNewIntentに投げる
			onNewIntent(getIntent());
		} else {
			// 復元されたフラグメントにコールバックを再設定し、サムネイルを再表示する
			Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			// The restored fragment gets a new callback so that count updates rewrite this
			// activity's title.
			if(restored instanceof LikeListFragment) {
				((LikeListFragment) restored).setCallback(createLikeListCallback());
			}
			// On restore no fragment is replaced, so the restored list stays. Only the thumbnail
			// is rebuilt from the intent, using the same priority as onNewIntent.
			Intent intent = getIntent();
			if(intent.hasExtra(INTENT_EXTRA_PICTURE)) {
				PictureDetailResult pictureDetailResult = intent.getParcelableExtra(INTENT_EXTRA_PICTURE);
				setThumbnail(pictureDetailResult);
			} else if(intent.hasExtra(INTENT_EXTRA_GAZO_ID)) {
				// The 0L default is returned only when the extra is not stored as a long.
				setThumbnail(intent.getLongExtra(INTENT_EXTRA_GAZO_ID, 0L));
			} else if(intent.hasExtra(INTENT_EXTRA_LIKES_LIST)) {
				LikeListResultV2 likeListResultV2 = intent.getParcelableExtra(INTENT_EXTRA_LIKES_LIST);
				setThumbnail(likeListResultV2.getRequest().getGazoId());
			}
		}
	}

	private LikeListFragment.LikeListFragmentCallback createLikeListCallback() {
		return new LikeListFragment.LikeListFragmentCallback() {
			@Override
			public void onListChage(int totalCount) {
				// The count is formatted with the default locale's grouping; for example, 12345 in
				// a locale that groups with commas gives "いいね(12,345)".
				setTitle(String.format("いいね(%s)", NumberFormat.getInstance().format(totalCount)));
			}
		};
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Each call builds a new fragment, and the replace below swaps it in place of the current
		// one.
		LikeListFragment fragment = new LikeListFragment();
    	fragment.setCallback(createLikeListCallback());

		// LikeListResultV2が設定されている
		if(intent.hasExtra(INTENT_EXTRA_LIKES_LIST)) {
			// サムネイルはPictureDetailResult、画像ID、リクエストの画像IDの順に探す
			LikeListResultV2 likeListResultV2 = intent.getParcelableExtra(INTENT_EXTRA_LIKES_LIST);
			// The likes list takes priority as the fragment argument, but the thumbnail still
			// prefers a picture detail or id when one is present.
			fragment.setLikeListArgument(likeListResultV2);
			if(intent.hasExtra(INTENT_EXTRA_PICTURE)) {
				PictureDetailResult pictureDetailResult = intent.getParcelableExtra(INTENT_EXTRA_PICTURE);
				setThumbnail(pictureDetailResult);
			} else if(intent.hasExtra(INTENT_EXTRA_GAZO_ID)) {
				long gazoId = intent.getLongExtra(INTENT_EXTRA_GAZO_ID, 0L);
				setThumbnail(gazoId);
			} else {
				setThumbnail(likeListResultV2.getRequest().getGazoId());
			}
		}
		// PictureDetailResultが設定されている
		else if(intent.hasExtra(INTENT_EXTRA_PICTURE)) {
			PictureDetailResult pictureDetailResult = intent.getParcelableExtra(INTENT_EXTRA_PICTURE);
			fragment.setGazoIdArgument(pictureDetailResult.getGazoId());
			setThumbnail(pictureDetailResult);
		} else if(intent.hasExtra(INTENT_EXTRA_GAZO_ID)) {
			long gazoId = intent.getLongExtra(INTENT_EXTRA_GAZO_ID, 0L);
			fragment.setGazoIdArgument(gazoId);
			setThumbnail(gazoId);
		} else {
			// With no recognised extra the exception propagates; when this is reached from
			// onCreate, the launch fails.
			throw new InvalidParameterException();
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, fragment);
		// 状態保存後でもコミットできるようにする
		fragmentTransaction.commitAllowingStateLoss();

		super.onNewIntent(intent);
	}


	/**
	 * サムネイル表示
	 */
	private void setThumbnail(PictureDetailResult pictureDetailResult) {
		final PictureView pictureView = (PictureView) _findViewById(R.id.titlebar_picture);
		// The view is made visible first so that a GONE state left by an earlier failed load is
		// undone.
		pictureView.setVisibility(View.VISIBLE); // 一旦出す

		try {
			// 小サイズのサムネイルを設定
			pictureView.setImagePrcmThumbnail(pictureDetailResult.getThumbnails().small.getUrl());
		} catch (ApiResultReducedException | NullPointerException e) {
			Log.printStackTrace(e);
			// PrcmApiResultがないのか、SmallThumbnailがないのか、その他nullか
			pictureView.setVisibility(View.GONE); // 非表示にする
		}
	}

	/**
	 * サムネイル読込
	 */
	private void setThumbnail(long gazoId) {
		// A new task is created per call, since each one carries its own picture id.
		MyAsyncTaskPictureDetailResult myAsyncTaskPictureDetailResult = new MyAsyncTaskPictureDetailResult(gazoId);
		myAsyncTaskPictureDetailResult.execute();
	}

	public class MyAsyncTaskPictureDetailResult extends MyAsyncTask<PictureDetailResult> {
		private final long gazoId;

		public MyAsyncTaskPictureDetailResult(long gazoId) {
			this.gazoId = gazoId;
		}

		@Override
		public void __onPreExecute() {
			final PictureView pictureView = (PictureView) _findViewById(R.id.titlebar_picture);
			// The loading state stays until either __onPostExecute or __onError replaces it.
			pictureView.showLoading();
		}

		@Override
		public PictureDetailResult __doInBackground() throws Throwable {
			// This runs off the main thread and uses the activity's current API access key.
			return PictureApi.get(getApiAccessKey(), this.gazoId);
		}

		@Override
		public void __onPostExecute(PictureDetailResult result) {
			// This runs on the UI thread and reuses the detail overload, which also hides the view
			// if the result has no small thumbnail.
			setThumbnail(result);
		}

		@Override
		public void __onError(Throwable e) {
			Log.printStackTrace(e);
			final PictureView pictureView = (PictureView) _findViewById(R.id.titlebar_picture);
			// Any failure during the fetch hides the thumbnail, leaving only the title text.
			pictureView.setVisibility(View.GONE); // 非表示にする
		}
	}

}
