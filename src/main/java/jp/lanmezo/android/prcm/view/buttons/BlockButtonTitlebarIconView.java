/*
 * A title-bar icon for reporting or blocking the user given to setUser. setUser queues a channel
 * task that asks the API whether the user is blocked and sets isBlocked and the icon state from
 * the answer. A click opens a menu: report asks for confirmation and shows a toast, and block asks
 * for confirmation and then runs ApiAsyncTaskBlock. Both require an account key; without one, the
 * register guidance screen opens. isBlocked is shared by the menu, the status task and the block
 * task.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.api.BlockApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.task.ApiAsyncTask;
import jp.lanmezo.android.prcm.util.DialogUtils;
import jp.lanmezo.android.prcm.view.TitlebarIconView;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class BlockButtonTitlebarIconView extends TitlebarIconView {

	private ProfileApiResult user;
	/**
	 * Set from the status check, set to true when a block request starts, and reset to false if
	 * the request fails. While true, the menu offers only reporting.
	 */
	private boolean isBlocked = false;
	/**
	 * Holds only the block confirmation dialog; the report dialog is not kept here.
	 */
	private Dialog confirmDialog;
	/**
	 * Supplies the API key used for the login checks and both block API calls.
	 */
	private PrcmContextWrapper contextWrapper;
	private PrcmActivityLauncher launcher;
	
	public BlockButtonTitlebarIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		
		contextWrapper = new PrcmContextWrapper(context);
		launcher = new PrcmActivityLauncher(getContext());		
	} 

	public BlockButtonTitlebarIconView(Context context) {
		super(context);
		setClickable(true);
		
		contextWrapper = new PrcmContextWrapper(context);
		launcher = new PrcmActivityLauncher(getContext());		
	}

	/**
	 * Menu index 0 is report and index 1 is block. When blocked, the list has one entry, so index
	 * 1 cannot be chosen.
	 */
	private void confirmClick(){
		
		String[] items;
		
		if(isBlocked){
			items = new String[] { "通報する" };
		}else{
			items = new String[] { "通報する", "ブロックする" };
		}
		
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialogStyle);
        builder.setItems(items, (dialog, which) -> {
                if (which == 0) { 
                	if (contextWrapper.getApiAccessKey() instanceof ApiAccessKeyForAccount) {
                		
                		DialogUtils.showYesNoDialog(getContext(), null,
        						"このユーザーを通報します。\n本当に通報しますか？", new DialogInterface.OnClickListener() {
        							@Override
        							public void onClick(DialogInterface dialog, int which) {
        								PrcmToast.show(getContext(), "通報しました。");
        							}
        						}, null, true, null);
                	} else {
                		getContext().startActivity(
                				launcher.showTutorialRegisterGuidanceActivityIntent("通報機能を利用するにはログインが必要です！",
                						"チュートリアル - ユーザー通報", "report"));
                		
                		// The transition animation is applied only when the context is an
                		// Activity.
                		if (getContext() instanceof Activity) {
                			((Activity)getContext()).overridePendingTransition(R.anim.fadein, R.anim.fixed);
                		}
                	}
                } else if(which == 1){ 
                	
                	// Any earlier block confirmation is closed before deciding, so at most one is
                	// showing.
                	if (confirmDialog != null && confirmDialog.isShowing()) {
        				confirmDialog.dismiss();
        			}
                	
        			// Guard against blocking an already blocked user.
        			if(isBlocked) return;
        			
        			if (contextWrapper.getApiAccessKey() instanceof ApiAccessKeyForAccount) {
        				confirmDialog = DialogUtils.showYesNoDialog(getContext(), null,
        						"このユーザーをブロックします。\n本当にブロックしますか？", new DialogInterface.OnClickListener() {
        							@Override
        							public void onClick(DialogInterface dialog, int which) {
        								performClickInner();
        							}
        						}, null, true, null);
        			} else {
            			getContext().startActivity(
            					launcher.showTutorialRegisterGuidanceActivityIntent("ブロック機能を利用するにはログインが必要です！",
            							"チュートリアル - ユーザーブロック", "block"));
            			
                		if (getContext() instanceof Activity) {
                			((Activity)getContext()).overridePendingTransition(R.anim.fadein, R.anim.fixed);
                		}
        			}
                }
            })
            .setNegativeButton("キャンセル", (dialog, which) -> dialog.dismiss())
            .show();
	
	}
	
	
	private void performClickInner() {
		new ApiAsyncTaskBlock().execute();
	}
	
	public class ApiAsyncTaskBlock extends ApiAsyncTask<Void>{

		/**
		 * The private constructor means only this view creates block tasks.
		 */
		private ApiAsyncTaskBlock() {
		}

		@Override
		public void __onAuthorizationRequired(AuthorizationRequiredException e) {
			__onException(e);
		}

		/**
		 * Undoes the optimistic state set in __onPreExecute and reports the error, if the context
		 * can show it.
		 */
		@Override
		public void __onException(Exception e) {
			isBlocked = false;
			getIconStateImageButton().setStateNotDone();
			if (getContext() instanceof PrcmActivityInterfaceV2) {
				((PrcmActivityInterfaceV2)getContext()).showErrorAlertDialog(e);
			}
		}

		/**
		 * Marks the user as blocked before the request finishes, so the menu drops the block
		 * option at once.
		 */
		@Override
		public void __onPreExecute() {
			isBlocked = true;
			getIconStateImageButton().setStateProgress();
		}

		/**
		 * Requires setUser to have been called, because user is read here.
		 */
		@Override
		public Void __doInBackground() throws Throwable {
			BlockApi.block(contextWrapper.getApiAccessKey(), user.getViewUserId());
			return null;
		}

		@Override
		public void __onPostExecute(Void result) {
			getIconStateImageButton().setStateDone();
		}
	}

	/**
	 * Status checks are queued at low priority on the shared API channel, with callbacks on the
	 * calling thread's looper.
	 */
	private void updateUserInfo(){
        Handler handler = new Handler();
        BlockConfirmApiChannelTask task = new BlockConfirmApiChannelTask(handler);
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }
	
	@Override
    public PrcmStateImageButton initializeIconStateImagebutton() {
		PrcmStateImageButton stateImageButton = super.initializeIconStateImagebutton();
		
		stateImageButton.setId(R.id.titlebar_block_btn_image);
    	stateImageButton.setNotDoneImageResource(R.drawable.ic_block_off);	
    	stateImageButton.setDoneImageResource(R.drawable.ic_block_on);
    	
		return stateImageButton;
    }

	@Override
	public void initializeView() {
		super.initializeView();
		
		setId(R.id.titlebar_block_btn);
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
	}
	
	@Override
	public boolean performClick() {
		
		confirmClick();
		return true;
	}
	
	/**
	 * Each call queues a new status check for the given user.
	 */
	public void setUser(ProfileApiResult user) {
		this.user = user;
		updateUserInfo();
	}
	
	public class BlockConfirmApiChannelTask extends ApiChannelTask<Boolean> {
		
		public BlockConfirmApiChannelTask(Handler handler) {
			super(handler);
		}

		/**
		 * Failures are ignored, so the icon and isBlocked keep their current values.
		 */
		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
		}

		@Override
		public void onException(Exception e) {
		}

		@Override
		public void onQueued() {
			super.onQueued();
		}

		@Override
		public Boolean doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			return BlockApi.confirm(contextWrapper.getApiAccessKey(), user.getViewUserId());
		}

		@Override
		public void onFinish(Boolean isBlocked) throws Channel.RetryTaskDelayedSignal {
			
			// The result is unboxed here, and it replaces any optimistic value set by the block
			// task.
			BlockButtonTitlebarIconView.this.isBlocked = isBlocked;

			if(BlockButtonTitlebarIconView.this.isBlocked){
				getIconStateImageButton().setStateDone();
			} else {
				getIconStateImageButton().setStateNotDone();
			}
		}

		@Override
		public String getKey() {
			return "BlockButtonTitlebarIconView.updateUserInfo";
		}
	}
	
}
