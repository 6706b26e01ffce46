/*
 * Shows and toggles whether the signed-in account follows another user's profile. The button
 * registers on the shared ProfileApiResult cache for its target profile, and each newer profile
 * the cache delivers sets the done or not-done state and image from the profile's followed flag. A
 * click either opens a tutorial modal, asks for confirmation before unfollowing, refuses a
 * self-follow, or queues a UserFollowApiChannelTask at low priority on the shared API channel.
 * That task shows progress while queued, calls follow or unfollow, refetches the profiles and
 * passes the fresh target back through setTargetProfile, or restores the earlier state on error.
 * Clicks do nothing until setTargetProfile has been called.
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
import jp.lanmezo.android.prcm.activity.LikeListActivity;
import jp.lanmezo.android.prcm.activity.ProfileActivity;
import jp.lanmezo.android.prcm.activity.TalkDetailActivity;
import jp.lanmezo.android.prcm.activity.UserFollowerActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.api.ProfileApi;
import jp.lanmezo.android.prcm.api.UserFollowApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.cache.ApiResultCache;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DialogUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.FollowButtonPlace;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class UserFollowStateImageButton extends PrcmStateImageButton implements ApiResultCache.ApiResultCacheListener<ProfileApiResult> {

	/**
	 * フォローボタンの表示された場所
	 */
	private FollowButtonPlace followButtonPlace = FollowButtonPlace.UNKNOWN;

    /**
     * The unfollow confirmation dialog most recently shown; kept so it can be closed when a new
     * one opens, when a follow finishes, or when the view is detached.
     */
    private Dialog confirmDialog;

    /**
     * Set in initialize from the view's own context; stays null in the layout editor.
     */
    private PrcmActivityInterfaceV2 activity;

    private PrcmActivityLauncher launcher;

	/**
	 * Optional; when set, this user's profile is refetched after each follow or unfollow, and the
	 * fetched result is not used here.
	 */
	private ProfileApiResult myProfile = null;
	private ProfileApiResult targetProfile;

	/**
	 * 完了時の画像
	 */
	private int doneImageResourceId;
	
	/**
	 * 未完了時の画像
	 */
	private int notDoneImageResourceId;
	
	/**
	 * フォロー後、解除後処理
	 */
	private View.OnClickListener onPostExecuteClickListener = null;

    /**
     * When true (the default), clicking while followed opens a confirmation dialog; when false,
     * the unfollow request is queued straight away.
     */
    private boolean needConfirmToUnfollow = true;

    /**
     * Carries one follow or unfollow request; beforeStateFollowed is the state at click time and
     * picks both the API call and the state to restore on error.
     */
    public class UserFollowApiChannelTask extends ApiChannelTask<ProfileApiResult> {
        private final boolean beforeStateFollowed;

        public UserFollowApiChannelTask(final Handler uiThreadHandler, final boolean beforeStateFollowed) {
            super(uiThreadHandler);
            this.beforeStateFollowed = beforeStateFollowed;
        }

        @Override
        public void onAuthorizationRequired(final AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onException(final Exception t) {
            // onQueued switched the button to progress, so the state shown before the click is put
            // back before the error dialog appears.
            if (beforeStateFollowed) {
                setStateDone();
            } else {
                setStateNotDone();
            }
            activity.showErrorAlertDialog(t);
        }

        @Override
        public void onQueued() {
            super.onQueued();
            // Progress makes performClick ignore further clicks until onFinish or onException
            // leaves this state.
            setStateProgress();
        }

        @Override
        public String getKey() {
            return "UserFollowStateImageButton.performClickInner";
        }

        @Override
        public ProfileApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // The unfollow branch logs only to TreasureData; the follow branch logs to
            // TreasureData and Firebase.
            if (beforeStateFollowed) {
                // unfollow
                final String event = followButtonPlace.unfollowTdEventName();
                if (event != "") {
                    TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(event);
                }
                UserFollowApi.unfollow(activity.getApiAccessKey(), targetProfile.getViewUserId());
            } else {
                // *** event logging ***
                final String event = followButtonPlace.followTdEventName();
                TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(event);
                FirebaseUtils.logEvent(getContext(), event);

                // follow
                UserFollowApi.follow(activity.getApiAccessKey(), targetProfile.getViewUserId());
            }

            // The return value is discarded here.
            if (myProfile != null) {
                ProfileApi.get(activity.getApiAccessKey(), myProfile.getViewUserId());
            }
            // The fetched target profile is handed to onFinish, which passes it to
            // setTargetProfile.
            return ProfileApi.get(activity.getApiAccessKey(), targetProfile.getViewUserId());
        }

        @Override
        public void onFinish(final ProfileApiResult data) throws Channel.RetryTaskDelayedSignal {
            // setTargetProfile moves the cache listener to this profile and posts a state and
            // image update from its flags; the direct state calls below take effect at once.
            setTargetProfile(data);
            if (beforeStateFollowed) {
                setStateNotDone();
            } else {
                // Maps the host screen to an analytics label; for a ProfileActivity host the
                // Firebase event is "mypage_follow_prof", and any other host leaves null so no
                // analytics are sent.
                String forScreen = null;	// analytics用の表示画面
                if (activity instanceof ProfileActivity) {
                    forScreen = "follow_prof";
                } else if (activity instanceof UserFollowerActivity) {
                    forScreen = "follow_follower_list";
                } else if (activity instanceof LikeListActivity) {
                    forScreen = "follow_like_list";
                } else if (activity instanceof TalkDetailActivity) {
                    forScreen = "talk_detail";
                }

                if (forScreen != null) {
                    // Analytics failures are only logged, so they cannot stop the button reaching
                    // the done state.
                    try {
                        // *** event logging ***
                        final String firebaseEvent = "mypage_" + forScreen;
                        FirebaseUtils.logEvent(getContext(), firebaseEvent);
                        AnalyticsUtils.getInstance(getContext()).trackEvent(activity, "mypage", "follow", forScreen, null);
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                }

                setStateDone();

                // A confirmation dialog still open when a follow completes is closed.
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }

            // Runs after both follow and unfollow, with this button as the clicked view.
            if (onPostExecuteClickListener != null) {
                onPostExecuteClickListener.onClick(UserFollowStateImageButton.this);
            }
        }
    }

    /**
     * Fetches one user's profile by id and routes it through onUpdateApiResultCache; on error the
     * button falls back to not done.
     */
    public class ProfileGetApiChannelTask extends ApiChannelTask<ProfileApiResult> {
        private final int viewUserId;

        public ProfileGetApiChannelTask(final Handler uiThreadHandler, final int viewUserId) {
            super(uiThreadHandler);
            this.viewUserId = viewUserId;
        }

        @Override
        public void onAuthorizationRequired(final AuthorizationRequiredException e) {
            onException(e);
        }

        @Override
        public void onException(final Exception t) {
            setStateNotDone();
        }

        @Override
        public String getKey() {
            return "UserFollowStateImageButton.reload";
        }

        @Override
        public ProfileApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return ProfileApi.get(activity.getApiAccessKey(), viewUserId);
        }

        @Override
        public void onFinish(final ProfileApiResult data) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(data);
            // Uses the same path as cache notifications, so state and image come from the fetched
            // flags.
            onUpdateApiResultCache(data);
        }
    }

	public UserFollowStateImageButton(Context context) {
		super(context);
		initialize();
	}

	public UserFollowStateImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public UserFollowStateImageButton(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}	

	/**
	 * The host context must implement PrcmActivityInterfaceV2, otherwise construction throws
	 * IllegalStateException; the check is skipped in edit mode. Every button starts not done.
	 */
	private void initialize() {
		if (! isInEditMode()) {
			if (getContext() instanceof PrcmActivityInterfaceV2) {
				activity = (PrcmActivityInterfaceV2) getContext();
			} else {
				throw new IllegalStateException();
			}
		}

        launcher = new PrcmActivityLauncher(getContext());

		setStateNotDone();
	}

	/**
	 * フォローボタン表示場所を設定する。
	 */
	public void setFollowButtonPlace(FollowButtonPlace followButtonPlace) {
		this.followButtonPlace = followButtonPlace;
	}

    public void setNeedConfirmToUnfollow(final boolean needConfirmToUnfollow) {
        this.needConfirmToUnfollow = needConfirmToUnfollow;
    }

	public void setMyProfile(ProfileApiResult profile) {
		this.myProfile = profile;
	}
	
	public ProfileApiResult getMyProfile() {
		return this.myProfile;
	}
	
	/**
	 * Moves the cache listener from the old profile's key to the new profile, then applies the
	 * newest cached version. The targetProfile field itself is assigned in onUpdateApiResultCache,
	 * not here. If the cache reports the entry invalidated, the profile is refetched by view user
	 * id.
	 */
	public void setTargetProfile(ProfileApiResult targetProfile) {
	    if (this.targetProfile != null) {
	        ProfileApiResult.cache.removeListener(this.targetProfile.getApiResultCacheKey(), this);
	    }

	    ProfileApiResult.cache.addListener(targetProfile, this);
	    try {
            onUpdateApiResultCache(ProfileApiResult.cache.getNewer(targetProfile));
        } catch (ApiResultCache.ApiResultCacheInvalidatedException e) {
            Log.printStackTrace(e);
            reload(targetProfile.getViewUserId());
        }
	}
	
	public ProfileApiResult getTargetProfile() {
		return this.targetProfile;
	}
	
	public void setDoneImageResourceId(int resourceId) {
		doneImageResourceId = resourceId;
	}
	
	public void setNotDoneImageResourceId(int resourceId) {
		notDoneImageResourceId = resourceId;
	}
	
	public void setOnPostExecuteClickListener(View.OnClickListener onPostExecuteClickListener) {
		this.onPostExecuteClickListener = onPostExecuteClickListener;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
        // Closes the confirmation dialog so it does not stay open after the button leaves the
        // window.
        if(confirmDialog!=null && confirmDialog.isShowing()){
            confirmDialog.dismiss();
        }
	}

	@Override
	public boolean performClick() {
		// Without a target profile the click is not handled and false is returned.
		if (targetProfile == null) {
			return false;
		}
		
		// A key that is not an ApiAccessKeyForAccount opens the tutorial modal with a fade-in
		// animation instead of following.
		if (activity.getApiAccessKey() instanceof ApiAccessKeyForAccount == false) {
            final Intent i = launcher.getTutorialFollowModalActivity();
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.fadein, R.anim.fixed);  //モーダルの出現

		} else if (isStateProgress()) {
			// プログレス中はクリック拒否
		} else if (isStateDone() && needConfirmToUnfollow) {
			confirmClick("本当にフォローを解除しますか？");
		} else if (!isStateDone() && activity.getApiAccessKey().viewUserId == targetProfile.getViewUserId()) {
			PrcmToast.show(getContext(), "自分をフォローすることは出来ません。");
		} else {
			performClickInner();
		}
		// Reached by every branch except the null-target one, so ordinary click listeners still
		// fire.
		return super.performClick();
	}
	
	private void performClickInner() {
		// The state is read now, before the task's onQueued switches it to progress.
		final boolean beforeStateFollowed = isStateDone();
		// A Handler built without arguments is bound to the calling thread's Looper, and the task
		// receives it as its UI thread handler.
		final Handler uiThreadHandler = new Handler();
		final UserFollowApiChannelTask request = new UserFollowApiChannelTask(uiThreadHandler, beforeStateFollowed);
		Channel.getApiRequestChannel().putRequest(request, Channel.Priority.LOW);
	}

    public void reload(final int viewUserId) {
        final Handler uiThreadHandler = new Handler();
        final ProfileGetApiChannelTask request = new ProfileGetApiChannelTask(uiThreadHandler, viewUserId);
        Channel.getApiRequestChannel().putRequest(request, Channel.Priority.LOW);
    }

	private void confirmClick(String message) {
        if(confirmDialog!=null && confirmDialog.isShowing()){
            confirmDialog.dismiss();
        }
        // OK runs performClickInner; cancel has no listener, so the state is left unchanged.
        confirmDialog = DialogUtils.showConfirmDialog(getContext(), null, message, getContext().getString(R.string.ok), getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    performClickInner();
                }
            }, null, true, null);
	}

    @Override
    public void onUpdateApiResultCache(final ProfileApiResult newData) {
        // The same object already applied is skipped, e.g. setTargetProfile(p) when the cache's
        // newest entry is p itself and p is already the target.
        if (targetProfile == newData) {
            return;
        }
        targetProfile = newData;

        // targetProfile changes immediately, while the view update is posted to the UI thread
        // handler.
        activity.getPrcmContext().getUiThreadHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    // A done image id of zero means none was set: then btn_follow_f4f is used when
                    // isFollow is also true, otherwise btn_follow_on.
                    if (newData.getFlags().isFollowed()) {
                        setStateDone();
                        if (doneImageResourceId != 0) {
                            setDoneImageResource(doneImageResourceId);
                        } else {
                            if (newData.getFlags().isFollow()) {
                                setDoneImageResource(R.drawable.btn_follow_f4f);
                            } else {
                                setDoneImageResource(R.drawable.btn_follow_on);
                            }
                        }
                    } else {
                        setStateNotDone();
                        if (notDoneImageResourceId != 0) {
                            setNotDoneImageResource(notDoneImageResourceId);
                        } else {
                            setNotDoneImageResource(R.drawable.btn_follow);
                        }
                    }
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                    reload(newData.getViewUserId());
                }
            }
        });
    }
}
