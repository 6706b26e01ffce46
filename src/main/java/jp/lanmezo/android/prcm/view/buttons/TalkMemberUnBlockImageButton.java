/*
 * Asks for confirmation and then restores a removed talk member through a background API task,
 * with the button showing its progress. Yes in the dialog queues a TalkMemberUnBlockApiChannelTask
 * at high priority on the API request channel. Unlike the block button, there is no login check:
 * the dialog always offers to call the API with the current access key. The task's callbacks set
 * the button's progress, done and not-done states, toggle the activity's loading overlay and share
 * the isBlocked flag with the click path. setData must supply the talk and user before the first
 * tap.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmTalkActivityInterface;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DialogUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class TalkMemberUnBlockImageButton extends PrcmStateImageButton{
	/**
	 * Set only through setData; the dialog text and doTask both read these two fields.
	 */
	private TalkDetailResult talkDetail;
	private ProfileApiResult user;
	private PrcmContextWrapper contextWrapper;
	/**
	 * Called once after a successful restore, with this button as the clicked view.
	 */
	private View.OnClickListener onPostExecuteClickListener = null;
	/**
	 * Set when the restore task is queued and cleared only on failure, so after a successful
	 * restore later taps only close an open dialog.
	 */
	private boolean isBlocked = false;
	
	private Dialog confirmDialog;
	public TalkMemberUnBlockImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		contextWrapper= new PrcmContextWrapper(context);
		initialize();
	}
	public void setOnPostExecuteClickListener(View.OnClickListener listener){
		onPostExecuteClickListener = listener;
	}

	public TalkMemberUnBlockImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		contextWrapper= new PrcmContextWrapper(context);
		initialize();
	}

	public TalkMemberUnBlockImageButton(Context context) {
		super(context);
		contextWrapper= new PrcmContextWrapper(context);
		initialize();
	}
	
	/**
	 * Closes any dialog that is showing, then stops while a restore is queued, running or done.
	 */
	private void confirmClick(){
		if(confirmDialog !=null && confirmDialog.isShowing()){
			confirmDialog.dismiss();
		}
		if(isBlocked)return;
		
		String msg = null;
		DialogInterface.OnClickListener clickListener = null;
		// Calls user.getNickName() directly, so a tap before setData throws.
		msg = String.format("%sさんをトークメンバーに戻します。\nよろしいですか？", user.getNickName());
		clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				performClickInner();
				
			}
		};
		confirmDialog = DialogUtils.showYesNoDialog(getContext(), null, msg, clickListener, null, true,null);
	}
	
	private void initialize(){
		// The layout editor is exempt; at runtime the host must implement
		// PrcmTalkActivityInterface.
		if(!isInEditMode()&& !(getContext() instanceof PrcmTalkActivityInterface)){
			throw new IllegalStateException();
		}
		
		this.setStateNotDone();
	}
	

	/**
	 * The cast also requires a PrcmActivityMainV2 context. The Handler is created on the
	 * dialog-click thread and passed to the task.
	 */
	private void performClickInner(){
		PrcmActivityMainV2 activity = (PrcmActivityMainV2)getContext();
		Handler handler = new Handler();
		ApiChannelTask<Void> task = new TalkMemberUnBlockApiChannelTask(handler, activity);
		Channel.getApiRequestChannel().putRequest(task,Channel.Priority.HIGH);
	}
	
	public class TalkMemberUnBlockApiChannelTask extends ApiChannelTask<Void>{
		private final PrcmActivityMainV2 activity;
		public TalkMemberUnBlockApiChannelTask(Handler handler, PrcmActivityMainV2 activity) {
			super(handler);
			this.activity = activity;
		}
		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e){
			activity.hideOverlappedContentLoadingView();
			onException(e);
			
		}
		@Override
		public void onException(Exception e){
			activity.hideOverlappedContentLoadingView();
			// Re-enables taps so the user can retry.
			isBlocked = false;
			setStateNotDone();
			if(getContext() instanceof PrcmActivityInterfaceV2){
				((PrcmActivityInterfaceV2)getContext()).showErrorAlertDialog(e);
			}
			
		}

		@Override
		public void onQueued() {
			isBlocked = true;;
			setStateProgress();
			activity.showOverlapContentLoadingView();
		}
		
		@Override
		public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			// Uses whatever access key is current, with no login check first.
			TalkApi.unblock(contextWrapper.getApiAccessKey(), talkDetail.getTalkId(), user.getViewUserId());
			return null;
		}

		@Override
		public void onFinish(Void nil) throws Channel.RetryTaskDelayedSignal {
			activity.hideOverlappedContentLoadingView();
			setStateDone();
			// Falls back to a message without a name when the nickname is null.
			String msg = user.getNickName()!=null ? String.format("%sさんをトークメンバーに戻しました", user.getNickName()) :"トークメンバーに戻しました";
			PrcmToast.show(getContext(), msg);
			
			if(onPostExecuteClickListener !=null){
				onPostExecuteClickListener.onClick(TalkMemberUnBlockImageButton.this);
			}

			// FireBase logging
			FirebaseUtils.logEvent(getContext(), "talk_block_remove");

			AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), null, "talk", "block_remove", null, null);
		}
		@Override
		public String getKey() {
			return "TalkMemberUnBlockImageButton.performClickInner";
		}
		
	}

	@Override
	public boolean performClick() {
		confirmClick();
		return true;
	}
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(confirmDialog !=null && confirmDialog.isShowing()){
			confirmDialog.dismiss();
		}
	}
	public void setData(TalkDetailResult talkDetail,ProfileApiResult user){
		this.talkDetail = talkDetail;
		this.user = user;
	}
}
