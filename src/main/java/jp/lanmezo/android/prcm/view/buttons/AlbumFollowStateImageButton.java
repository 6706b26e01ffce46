/*
 * A follow toggle button for one album. A click goes through performClick's checks (album set,
 * logged-in account, not already in progress, not the user's own album, optional confirmation),
 * then performClickInner queues an AlbumFollowApiChannelTask on the shared API request channel.
 * The task shows progress while queued, follows or unfollows based on the state captured at click
 * time, then re-fetches the album. On success it updates the album, the state and analytics, then
 * calls the post-execute listener; on failure it restores the earlier state. Album changes,
 * including those from the result cache, go through setAlbum.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.api.AlbumApi;
import jp.lanmezo.android.prcm.api.AlbumFollowApi;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DialogUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class AlbumFollowStateImageButton extends PrcmStateImageButton 
	implements ApiResultCache.ApiResultCacheListener<AlbumDetailResult> {

	/**
	 * Null until setAlbum is called; while null, performClick ignores clicks and returns false.
	 */
	private AlbumDetailResult album;
	private PrcmActivityInterfaceV2 activity;
	private PrcmActivityLauncher launcher;
	/**
	 * Called only after a follow or unfollow succeeds, once onFinish has updated the state.
	 */
	private View.OnClickListener onPostExecuteClickListener = null;

	/**
	 * Both confirmation flags default to false, so clicks act at once unless a caller turns them
	 * on.
	 */
	private boolean needConfirmToFollow = false;
	private boolean needConfirmToUnfollow = false;
	/**
	 * Only one confirmation dialog is kept; a new one or detaching from the window dismisses the
	 * one showing.
	 */
	private Dialog confirmDialog;
	/**
	 * Created in initialize, so it posts to the looper of the thread that built the view; setAlbum
	 * applies the state through it.
	 */
	private Handler handler;
	
	public AlbumFollowStateImageButton(Context context) {
		super(context);
		initialize();
	}

	public AlbumFollowStateImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public AlbumFollowStateImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * A Yes answer runs performClickInner. The negative listener is null, so declining only closes
	 * the dialog.
	 */
	private void confirmClick(String message) {

		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}

		confirmDialog = DialogUtils.showYesNoDialog(getContext(), null,
				message, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						performClickInner();
					}
				}, null, true, null);
	}

	/**
	 * Outside the layout editor the context must implement PrcmActivityInterfaceV2, or
	 * construction fails with IllegalStateException.
	 */
	private void initialize() {

		// The layout editor preview has no activity context.
		if (!isInEditMode()) {
			if (! (getContext() instanceof PrcmActivityInterfaceV2)) {
				throw new IllegalStateException();
			}
			activity = (PrcmActivityInterfaceV2)getContext();
			launcher = new PrcmActivityLauncher(getContext());
		}

		handler = new Handler();

		setClickable(true);
		setStateNotDone();
	}

	/**
	 * The current done state is captured before queuing, so a followed album gets unfollowed and
	 * the reverse, even if the state changes later.
	 */
	private void performClickInner() {
		
		boolean stateDone = isStateDone();
		
		final ApiAccessKeyForAccount apiKey = Preferences.getApiAccessKeyForAccount(getContext());
		
		// With no stored account key, the login flow starts and no request is queued.
		if (apiKey == null) {
			getContext().startActivity(launcher.showLoginCheckAndLoginActivityIntent());
			return;
		}
		
		// A Handler created here binds to the calling thread's looper, so the task's callbacks
		// come back on that thread.
		Handler handler = new Handler();
		AlbumFollowApiChannelTask task = new AlbumFollowApiChannelTask(handler, stateDone, apiKey);
		
		Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
		
	}
	
	public AlbumDetailResult getAlbum() {
		return album;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
	}

	/**
	 * Returns false without calling super when no album is set. Otherwise every path ends in
	 * super.performClick, so registered click listeners still run.
	 */
	@Override
	public boolean performClick() {

		if (album == null) {
			return false;
		}

		// A key that is not an account key means the user is not logged in, so the register
		// guidance screen opens instead of following.
		if (!(activity.getApiAccessKey() instanceof ApiAccessKeyForAccount)) {
			Intent intent = launcher.showTutorialRegisterGuidanceActivityIntent("フォローするにはログインが必要です！",
					"チュートリアル - アルバムフォロー", "album_follow");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.fadein, R.anim.fixed);
		} else if (!isStateProgress()) {
			// If the owner is unavailable, owner stays null and the own-album check below is
			// skipped.
			ProfileApiResult owner = null;
			try {
				owner = album.getOwner();
			} catch (ApiResultReducedException e) {
				Log.printStackTrace(e);
			}
			
			// The unfollow confirmation is checked first. The own-album block applies only when
			// following, and compares the account's viewUserId with the owner's.
			if (isStateDone() && needConfirmToUnfollow) {
				confirmClick("本当にフォローを解除しますか？");
			} else if (!isStateDone() && owner != null && activity.getApiAccessKey().viewUserId == owner.getViewUserId()) {
				PrcmToast.show(getContext(), "自分のアルバムをフォローすることは出来ません。");
			} else {
				if (!isStateDone() && needConfirmToFollow) {
					confirmClick("フォローしますか？");
				} else {
					performClickInner();
				}
			}
		}

		return super.performClick();
	}

	/**
	 * The check compares references, so passing the same object again does nothing, even if its
	 * flags changed. The state is set in a posted runnable, so it takes effect after the current
	 * message. If the flags cannot be read, the button falls back to not-done.
	 */
	public void setAlbum(final AlbumDetailResult album) {
		if (this.album == album) {
			return;
		}

		this.album = album;
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (!album.getFlags().isFollowed()) {
						setStateNotDone();
					} else {
						AlbumFollowStateImageButton.this.setStateDone();
						
					}
				} catch (ApiResultReducedException e) {
					Log.printStackTrace(e);
					setStateNotDone();
				}
			}
		});
	}

	public void setNeedConfirmToFollow(boolean needConfirmToFollow) {
		this.needConfirmToFollow = needConfirmToFollow;
	}

	public void setNeedConfirmToUnfollow(boolean needConfirmToUnfollow) {
		this.needConfirmToUnfollow = needConfirmToUnfollow;
	}

	public void setOnPostExecuteClickListener(View.OnClickListener onClickListener) {
		this.onPostExecuteClickListener = onClickListener;
	}

	/**
	 * A result-cache update for the album is handled the same as a direct setAlbum call.
	 */
	@Override
	public void onUpdateApiResultCache(AlbumDetailResult album) {
		setAlbum(album);
	}

	public class AlbumFollowApiChannelTask extends ApiChannelTask<AlbumDetailResult> {

		/**
		 * True means the album was followed when clicked, so doTask unfollows; false means it
		 * follows.
		 */
		private final boolean beforeStateFollowed;
		private final ApiAccessKeyForAccount apiKey;
		
		public AlbumFollowApiChannelTask(Handler handler, boolean beforeStateFollowed, ApiAccessKeyForAccount apiKey) {
			super(handler);
			this.beforeStateFollowed = beforeStateFollowed;
			this.apiKey = apiKey;
		}

		/**
		 * Restores the state from before onQueued switched to progress, then sends the user to log
		 * in.
		 */
		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
			
			if (beforeStateFollowed) {
				AlbumFollowStateImageButton.this.setStateDone();
			} else {
				AlbumFollowStateImageButton.this.setStateNotDone();
			}

			getContext().startActivity(launcher.showLoginCheckAndLoginActivityIntent());
		}

		/**
		 * Same restore as above, then shows the error through the activity.
		 */
		@Override
		public void onException(Exception e) {
			if (beforeStateFollowed) {
				AlbumFollowStateImageButton.this.setStateDone();
			} else {
				AlbumFollowStateImageButton.this.setStateNotDone();
			}

			activity.showErrorAlertDialog(e);
		}

		@Override
		public void onQueued() {
			super.onQueued();
			AlbumFollowStateImageButton.this.setStateProgress();
		}

		/**
		 * Follow and unfollow use the captured account key and the album's sysId. The refetch uses
		 * the activity's current key and the albumId.
		 */
		@Override
		public AlbumDetailResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			
			if (beforeStateFollowed) {
				AlbumFollowApi.unfollow(apiKey, album.getSysId());
			} else {
				AlbumFollowApi.follow(apiKey, album.getSysId());
			}
			
			return AlbumApi.get(activity.getApiAccessKey(), album.getAlbumId());
		}

		@Override
		public void onFinish(AlbumDetailResult result) throws Channel.RetryTaskDelayedSignal {
			super.onFinish(result);
			
			// setAlbum posts a runnable that sets the state again from the new result's flags. It
			// runs after the direct state change below.
			setAlbum(result);
			
			if (beforeStateFollowed) {
				AlbumFollowStateImageButton.this.setStateNotDone();
			} else {
				AlbumFollowStateImageButton.this.setStateDone();

				// Analytics errors are caught and logged, so the post-execute listener still runs.
				try {
					FirebaseUtils.logEvent(getContext(), "mypage_follow_album");
					AnalyticsUtils.getInstance(getContext()).trackEvent(activity, 
							"mypage", "follow_album", result.getAlbumId(), null);
				} catch (Exception e) {
					Log.printStackTrace(e);
				}
			}

			if (onPostExecuteClickListener != null) {
				onPostExecuteClickListener.onClick(AlbumFollowStateImageButton.this);
			}
		}

		@Override
		public String getKey() {
			return "PicDetailActivity.onNewIntent.gazo_id";
		}
		
	}
	
}
