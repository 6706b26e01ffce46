/*
 * Asks for confirmation and then removes a talk member through a background API task, with the
 * button showing its progress. A tap opens a yes/no dialog. For an account key, yes queues a
 * TalkMemberBlockApiChannelTask at high priority on the API request channel; for any other key,
 * yes opens the login check screen. The task's callbacks move the button through progress, done
 * and not-done states, toggle the activity's loading overlay and share the isBlocked flag with the
 * click path. setData must supply the talk and user before the first tap.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmTalkActivityInterface;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DialogUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class TalkMemberBlockImageButton extends PrcmStateImageButton{
	/**
	 * Set only through setData; the dialog text and doTask both read these two fields.
	 */
	private TalkDetailResult talkDetail;
	private ProfileApiResult user;
	private PrcmContextWrapper contextWrapper;
	/**
	 * Used only to build the login intent when the current access key is not an account key.
	 */
	private PrcmActivityLauncher launcher;
	/**
	 * Called once after a successful block, with this button as the clicked view.
	 */
	private View.OnClickListener onPostExecuteClickListener = null;
	/**
	 * Set when the task is queued and cleared only on failure, so after a successful block every
	 * later tap just closes any open dialog and returns.
	 */
	private boolean isBlocked = false;
	
	/**
	 * Kept so a repeat tap or detaching from the window can close the dialog that is showing.
	 */
	private Dialog confirmDialog;
	public TalkMemberBlockImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		contextWrapper= new PrcmContextWrapper(context);
		initialize();
	}
	public void setOnPostExecuteClickListener(View.OnClickListener listener){
		onPostExecuteClickListener = listener;
	}

	public TalkMemberBlockImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		contextWrapper= new PrcmContextWrapper(context);
		initialize();
	}

	public TalkMemberBlockImageButton(Context context) {
		super(context);
		contextWrapper= new PrcmContextWrapper(context);
		initialize();
	}
	
	/**
	 * Closes any open dialog first, so repeated taps never stack dialogs, then returns early while
	 * a block is queued, running or done.
	 */
	private void confirmClick(){
		if(confirmDialog !=null && confirmDialog.isShowing()){
			confirmDialog.dismiss();
		}
		if(isBlocked)return;
		String msg = null;
		DialogInterface.OnClickListener clickListener = null;
		// Only an ApiAccessKeyForAccount counts as logged in; any other key takes the login
		// branch, which never calls the API.
		if(contextWrapper.getApiAccessKey() instanceof ApiAccessKeyForAccount){
			msg = String.format("%sさんをトークメンバーから外します。\nよろしいですか？", user.getNickName());
			clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					performClickInner();
					
				}
			};
		}else{
			clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getContext().startActivity(launcher.showLoginCheckAndLoginActivityIntent());
				}
			};
			msg = "ブロック機能を利用するにはログインが必要です！ログインしますか？";
		}
		confirmDialog = DialogUtils.showYesNoDialog(getContext(), null, msg, clickListener, null, true,null);
	}
	
	private void initialize(){
		// The layout editor is exempt; at runtime the host must implement
		// PrcmTalkActivityInterface or construction fails.
		if(!isInEditMode()&& !(getContext() instanceof PrcmTalkActivityInterface)){
			throw new IllegalStateException();
		}
		
		launcher = new PrcmActivityLauncher(getContext());

		this.setStateNotDone();
	}
	

	/**
	 * The cast also requires the context to be a PrcmActivityMainV2. This runs from the dialog's
	 * click, so the new Handler is bound to that thread's Looper before it is passed to the task.
	 */
	private void performClickInner(){
		PrcmActivityMainV2 activity = (PrcmActivityMainV2)getContext();
		Handler handler = new Handler();
		ApiChannelTask<Void> task = new TalkMemberBlockApiChannelTask(handler, activity);
		Channel.getApiRequestChannel().putRequest(task,Channel.Priority.HIGH);
	}
	
	/**
	 * An inner class, so its callbacks update this button's state and isBlocked flag directly.
	 */
	public class TalkMemberBlockApiChannelTask extends ApiChannelTask<Void>{
		private final PrcmActivityMainV2 activity;
		public TalkMemberBlockApiChannelTask(Handler handler, PrcmActivityMainV2 activity) {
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
			// Clearing the flag lets the user tap again and retry after a failure.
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
			// Throws if setData was never called, and the exception reaches onException.
			TalkApi.block(contextWrapper.getApiAccessKey(), talkDetail.getTalkId(), user.getViewUserId());
			return null;
		}

		@Override
		public void onFinish(Void nil) throws Channel.RetryTaskDelayedSignal {
			activity.hideOverlappedContentLoadingView();
			setStateDone();
			// Falls back to a message without a name when the nickname is null.
			String msg = user.getNickName()!=null ? String.format("%sさんをトークメンバーから外しました", user.getNickName()) :"トークメンバーから外しました";
			PrcmToast.show(getContext(), msg);
			
			if(onPostExecuteClickListener !=null){
				onPostExecuteClickListener.onClick(TalkMemberBlockImageButton.this);
			}

			// FireBase logging
			FirebaseUtils.logEvent(getContext(), "talk_block_add");

			AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), null, "talk", "block_add", null, null);
		}
		@Override
		public String getKey() {
			// A fixed string, so the tasks from every instance of this button share one key.
			return "TalkMemberBlockImageButton.performClickInner";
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
