/*
 * Shows the suggested-users fragment under a titled bar with the back buttons and the timeline
 * area hidden. On a visit where the stored flag is not yet set, it also opens the post-login
 * tutorial. The two click handlers queue low-priority API tasks on the shared request channel.
 * onClick counts followed albums to decide whether the timeline area appears. onClickTimelineBtn
 * fetches favorite pictures, then closes this screen and opens the favorite timeline. Both tasks
 * route authorization failures and other errors to an error dialog.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityFragmentFrameMainV2;
import jp.lanmezo.android.prcm.api.AlbumFollowApi;
import jp.lanmezo.android.prcm.api.ListPicturesApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.list.PicturesResult;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.view.fragment.UserFollowSuggestFragment;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class UserFollowSuggestActivity extends PrcmActivityFragmentFrameMainV2 implements UserFollowSuggestFragment.OnFollowBtnClickListener {

	private static final String USER_FOLLOW_SUGGEST_FRAGMENT_TAG = "user_follow_suggest_fragment";

	@Override
	public String getAnalyticsScreenName() {
		return "User Follow Suggest";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_user_follow_suggest);
		setNavigationIconStateTimeline(true);
		findViewById(R.id.titlebar_back_btn).setVisibility(View.GONE);
		findViewById(R.id.titlebar_back_btn_image).setVisibility(View.GONE);
		findViewById(R.id.timelineLayout).setVisibility(View.GONE);
		setTitle("オススメユーザ");

		// Adds the fragment only on a fresh start, since after recreation the fragment manager
		// restores the one already added.
		if(savedInstanceState == null){
			onNewIntent(this.getIntent());
		}

		// The flag is stored right after the launch, so later visits skip the tutorial.
		if(!Preferences.getBool(getContext(), "after_login_tutorial_shown")) {
			startActivity(new Intent(getContext(), TutorialAfterLoginActivity.class));
			Preferences.addBool(getContext(), "after_login_tutorial_shown", true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		UserFollowSuggestFragment userFollowSuggestFragment = new UserFollowSuggestFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.frameLayoutUserFollowSuggest, userFollowSuggestFragment, USER_FOLLOW_SUGGEST_FRAGMENT_TAG);
		// Allows the commit even when the activity's state has already been saved, accepting that
		// this add may be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// new Handler() binds to the looper of the calling thread, which is the main thread for a
		// click, and is handed to the task.
		Handler handler = new Handler();
		Channel.getApiRequestChannel().putRequest(new AlbumFollowCountApiChannelTask(handler), Channel.Priority.LOW);
	}

	public void onClickTimelineBtn(final View v) {
		Handler handler = new Handler();
		Channel.getApiRequestChannel().putRequest(new ListPicturesFavoritePicsApiChannelTask(handler), Channel.Priority.LOW);
	}

	//##############################################################################
	// アルバムブックマークチェック
	//##############################################################################
	private class AlbumFollowCountApiChannelTask extends ApiChannelTask<Integer> {

		public AlbumFollowCountApiChannelTask(Handler handler) {
			super(handler);
		}

		@Override
		public String getKey() {
			return UserFollowSuggestActivity.class.getSimpleName() + ".onClick";
		}

		@Override
		public void onQueued() {
			super.onQueued();
		}

		@Override
		public Integer doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			return AlbumFollowApi.count(getApiAccessKey());
		}

		@Override
		public void onFinish(Integer result) throws Channel.RetryTaskDelayedSignal {
			// A count of 1 or more shows the timeline area, and 0 or below hides it again.
			if(result > 0){
				findViewById(R.id.timelineLayout).setVisibility(View.VISIBLE);
			}
			else{
				findViewById(R.id.timelineLayout).setVisibility(View.GONE);
			}
		}

		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
			onException(e);
		}

		@Override
		public void onException(Exception e) {
			UserFollowSuggestActivity.this.showErrorAlertDialog(e);
		}
	}

	//##############################################################################
	// 一覧表示用Task
	//##############################################################################
	private class ListPicturesFavoritePicsApiChannelTask extends ApiChannelTask<PicturesResult> {

		public ListPicturesFavoritePicsApiChannelTask(Handler handler) {
			super(handler);
		}

		@Override
		public String getKey() {
			return UserFollowSuggestActivity.class.getSimpleName() + ".onClickTimelineBtn";
		}

		@Override
		public void onQueued() {
			super.onQueued();
			// Covers the content while the request runs. onException removes the cover, while
			// onFinish closes the whole screen instead.
			UserFollowSuggestActivity.this.showOverlapContentLoadingView();
		}

		@Override
		public PicturesResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			PicturesResult result = ListPicturesApi.favoritePics((ApiAccessKeyForAccount) getApiAccessKey(), null, 1);

			if(result.getTotal() == 0){ // 写真数ゼロの場合には、1秒待つ。
				Thread.sleep(1000);
			}

			return result;
		}

		@Override
		public void onFinish(PicturesResult result) throws Channel.RetryTaskDelayedSignal {
			super.onFinish(result);
			// Finishes this screen before opening the favorite timeline, so back from the timeline
			// does not return here.
			finish();
			startActivity(getActivityLauncher().showFavoriteTimelineActivityIntent());
		}

		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
			// Authorization failures get the same dialog as any other error.
			onException(e);
		}

		@Override
		public void onException(Exception e) {
			UserFollowSuggestActivity.this.hideOverlappedContentLoadingView();
			UserFollowSuggestActivity.this.showErrorAlertDialog(e);
		}

	}
}
