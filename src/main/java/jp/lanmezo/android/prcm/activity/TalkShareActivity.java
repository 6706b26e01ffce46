/*
 * Presents a share sheet for one talk over a translucent background, with options to share through
 * LINE or Twitter, send to followers, or copy the talk's web URL. The talk detail arrives as a
 * parcelable intent extra and is kept in the saved instance state. Each click handler logs the
 * choice to Firebase and analytics, then starts the matching activity, and most handlers close
 * this one. Sharing to followers needs a login and loads the user's profile on the API channel,
 * opening the follower picker only when the follower count is above zero.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.api.ProfileApi;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.ShareUtilV2;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class TalkShareActivity extends PrcmActivityMainV2 {

	@BindView(R.id.line)
	RelativeLayout line;

	@BindView(R.id.twitter)
	RelativeLayout twitter;

	/**
	 * Talk being shared; every click handler dereferences it, so it must be set from the intent or
	 * from saved state before any click.
	 */
	private TalkDetailResult detail = null;

	public final static String INTENT_EXTRA_TALK_DETAIL = "talk_detail";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.v2_talk_share);
		ButterKnife.bind(this);

		// 0x99000000 is ARGB black with alpha 0x99 (153 of 255), so the screen underneath stays
		// partly visible.
		findViewById(R.id.frame_main_root).setBackgroundColor(0x99000000);

		if (savedInstanceState == null) {
			onNewIntent(getIntent());
		} else {
			// On recreation the detail is read from saved state, under the same key that the
			// intent extra uses.
			detail = savedInstanceState.getParcelable(INTENT_EXTRA_TALK_DETAIL);
		}

		if (!ShareUtilV2.isLineApplicationInstalled(getContext())) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		if (!ShareUtilV2.isTwitterApplicationInstalled(getContext())) {
			twitter.setVisibility(View.GONE);
		} else {
			twitter.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing detail fails right away rather than on the first click.
		if (!intent.hasExtra(INTENT_EXTRA_TALK_DETAIL)) {
			throw new InvalidParameterException();
		}
		this.detail = (TalkDetailResult) intent
				.getParcelableExtra(INTENT_EXTRA_TALK_DETAIL);
	}

	@Override
	public void onBackPressed() {
		this.finish();
		// Applied after finish so the sheet closes with a fade-out instead of the default
		// transition.
		overridePendingTransition(R.anim.fixed, R.anim.fadeout);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen in any way, such as starting a share app or pressing home, finishes
		// it; the check avoids calling finish again when it is already finishing.
		if (!this.isFinishing()) {
			this.finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(INTENT_EXTRA_TALK_DETAIL, detail);
	}

	public void onClickTweet(View v) {
		FirebaseUtils.logEvent(this.getContext(), "talk_share_twitter");
		AnalyticsUtils.getInstance(this).trackEvent(this, "talk", "share", "Twitter", detail.getTalkId());
		if (ShareUtilV2.isTwitterApplicationInstalled(getContext())) {
			try {
				// The share intent builder can throw UnsupportedEncodingException, which is
				// reported with a generic dialog while the sheet stays open.
				startActivity(ShareUtilV2.shareTalkByTwitter(detail));
				this.finish();
			} catch (UnsupportedEncodingException e) {
				Log.printStackTrace(e);
				showOkDialog("予期せぬエラーが発生しました。");
			}
		} else {
			showOkDialog("Twitterアプリがインストールされていません。");
		}
	}

	public void onClickLine(View v) {
		FirebaseUtils.logEvent(this.getContext(), "talk_share_line");
		AnalyticsUtils.getInstance(this).trackEvent(this, "talk", "share", "LINE", detail.getTalkId());
		if (ShareUtilV2.isLineApplicationInstalled(getContext())) {
			try {
				startActivity(ShareUtilV2.shareTalkByLine(detail));
				this.finish();
			} catch (UnsupportedEncodingException e) {
				Log.printStackTrace(e);
				showOkDialog("予期せぬエラーが発生しました。");
			}
		} else {
			showOkDialog("LINEアプリがインストールされていません。");
		}
	}

	public void onClickFollower(View v) {
		FirebaseUtils.logEvent(this.getContext(), "talk_share_follower");
		AnalyticsUtils.getInstance(this).trackEvent(this, "talk", "share", "follower", detail.getTalkId());
		// Logged-in users get a profile load at high priority. Anyone else is sent to the register
		// guidance screen, and starting it pauses and therefore finishes this sheet.
		if (getContext().isLoggedIn()) {
			Channel.getApiRequestChannel().putRequest(
					new ProfileGetApiChannelTask(new Handler()),
					Channel.Priority.HIGH);
		} else {
			startActivity(this.getActivityLauncher().showTutorialRegisterGuidanceActivityIntent(
				"ログインが必要です！",
				"チュートリアル - トークシェア",
				"talk_share_follower"
			));
			overridePendingTransition(R.anim.fadein, R.anim.fixed);
		}
	}

	public void onClickCopyLink(View v) {
		FirebaseUtils.logEvent(this.getContext(), "talk_share_url");
		AnalyticsUtils.getInstance(this).trackEvent(this, "talk", "share", "url", detail.getTalkId());
		// Only the talk's web URL is passed to the copy screen, not the whole detail.
		startActivity(getActivityLauncher().showTalkShareCopyUrlActivityIntent(detail.getWebUrlDetail()));
		this.finish();
	}

	public void onClickFinish(View v) {
		this.finish();
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Talk Share";
	}

	public class ProfileGetApiChannelTask extends ApiChannelTask<ProfileApiResult> {

		public ProfileGetApiChannelTask(Handler handler) {
			super(handler);
		}

		@Override
		public String getKey() {
			// The key includes the viewing user's id, so profile loads for different users get
			// different keys.
			return String.format("TalkShare ProfileLoadTask.%d", getApiAccessKey().viewUserId);
		}

		@Override
		public void onQueued() {
			super.onQueued();

			showOverlapContentLoadingView();
		}

		@Override
		public ProfileApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			return ProfileApi.get(getApiAccessKey(), getApiAccessKey().viewUserId);
		}

		@Override
		public void onFinish(ProfileApiResult result) throws Channel.RetryTaskDelayedSignal {
			super.onFinish(result);
			// The overlay shown in onQueued is hidden before any outcome is handled.
			hideOverlappedContentLoadingView();
			try {
				// With zero followers a message is shown and the sheet stays; otherwise the picker
				// gets both the talk detail and the loaded profile. getScores can throw
				// ApiResultReducedException, which is only logged, and the sheet then stays open.
				if(result.getScores().getFollower() == 0) {
					showOkDialog("フォロワーがいません。");
					return;
				}
				startActivity(getActivityLauncher().showTalkShareUserFollowerActivityIntent(detail, result));
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
				finish();
			}
			catch (ApiResultReducedException e) {
				// no scores
				Log.printStackTrace(e);
			}
		}

		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
			// Routed to onException, whose first branch matches this exception type and opens the
			// login check.
			this.onException(e);
		}

		@Override
		public void onException(Exception e) {
			// not logged in
			if(e instanceof AuthorizationRequiredException) {
				startActivity(getActivityLauncher().showLoginCheckActivityIntent());
			}
			// Network error and so on
			else {
				Log.printStackTrace(e);
				showErrorAlertDialogAndFinish(e);
			}
		}
	}

}
