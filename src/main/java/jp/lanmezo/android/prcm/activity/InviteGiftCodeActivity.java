/*
 * Shows the logged-in user's invite gift codes in a list, where tapping a row copies its code to
 * the clipboard and tapping the delete icon removes the code after an OK/Cancel confirmation.
 * Loading starts in onNewIntent, which queues a load task on the shared API channel; the task's
 * onFinish stores the result in an instance field and calls initializeView to build the adapter
 * and size the list. That result is parceled on save so a recreated activity can redraw without
 * calling the API again. For deletion, the code's id travels in the dialog's arguments to onOk,
 * which queues a delete task that calls the API and then restarts this activity to redraw the
 * list.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityNeedLogin;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityFrameMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.InviteResultApprovalApi;
import jp.lanmezo.android.prcm.api.data.InviteGiftCode;
import jp.lanmezo.android.prcm.api.data.InviteResultApprovalApiResult;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.android.prcm.worker.Channel.Priority;
import jp.lanmezo.android.prcm.worker.Channel.RetryTaskDelayedSignal;

public class InviteGiftCodeActivity extends PrcmActivityFrameMainV2 implements ActivityNeedLogin {

	private static final String SAVE_KEY_INVITE_RESULT_APPROVAL_API_RESULT = "inviteResultApprovalApiResult";

	/**
	 * Computed once when the class loads; onOk compares incoming dialog ids against it to decide
	 * whether to queue a delete.
	 */
	public final static int DIALOG_ID_CONFIRM_DELETE = generateViewId();

	public static final String ARG_KEY_ID = "id";
	private static final String CLIP_DATA_LAVEL = "inviteGiftCode";

	/**
	 * Stays null until the load task finishes; it is written to and read back from the saved
	 * instance state.
	 */
	InviteResultApprovalApiResult inviteResultApprovalApiResult;

	@BindView(R.id.giftCodeListView) ListView giftCodeListView;
	@BindView(R.id.noGiftCodeTextView) TextView noGiftCodeTextView;
	@BindView(R.id.descriptionLayout) LinearLayout descriptionLayout;

	/**
	 * Built only in initializeView and only when the result has at least one code, so it can be
	 * null.
	 */
	GiftCodeListAdapter adapter;

	@Override
	public String getAnalyticsScreenName() {
		return "Invite Gift Code";
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("コード受け取り");
		setContentView(R.layout.v2_invite_gift_code);

		ButterKnife.bind(this);

		// A fresh start has nothing saved, so the list is fetched from the API.
		if(savedInstanceState == null) {
			onNewIntent(getIntent());
		} else {
			this.inviteResultApprovalApiResult = savedInstanceState.getParcelable(SAVE_KEY_INVITE_RESULT_APPROVAL_API_RESULT);
			// state saved before the first load finished: load again
			if (inviteResultApprovalApiResult == null) {
				onNewIntent(getIntent());
			} else {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The restored result is drawn straight away without a new API request.
				initializeView();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// new Handler() binds to the looper of the calling thread, here the UI thread, and is
		// handed to the task.
		InviteResultApprovalLoadTask task = new InviteResultApprovalLoadTask(new Handler());
		Channel.getApiRequestChannel().putRequest(task, Priority.HIGH);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(SAVE_KEY_INVITE_RESULT_APPROVAL_API_RESULT, inviteResultApprovalApiResult);
	}

	/**
	 * Requires inviteResultApprovalApiResult to be non-null; both callers set it first.
	 */
	private void initializeView() {
		RelativeLayout.LayoutParams descriptionLayoutLayoutParams = (RelativeLayout.LayoutParams) descriptionLayout.getLayoutParams();

		if(inviteResultApprovalApiResult.getLists().size()>0){
			adapter = new GiftCodeListAdapter(this, inviteResultApprovalApiResult.getLists());

			giftCodeListView.setAdapter(adapter);

			// Sums the natural height of every row (measure(0, 0) passes unspecified specs) so the
			// ListView is tall enough to show all rows at once. Example: 3 rows of 100px with a
			// 2px divider give 300 + 2 * 3 = 306px.
			int listHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, giftCodeListView);
				listItem.measure(0, 0);
				listHeight += listItem.getMeasuredHeight();
			}

			RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams) giftCodeListView.getLayoutParams();
			listLayoutParams.height = listHeight + giftCodeListView.getDividerHeight()	* (adapter.getCount());
			giftCodeListView.setLayoutParams(listLayoutParams);

			// The description sits below whichever view is visible, the list or the empty-state
			// text.
			descriptionLayoutLayoutParams.addRule(RelativeLayout.BELOW, R.id.giftCodeListView);
		} else {
			giftCodeListView.setVisibility(View.GONE);
			noGiftCodeTextView.setVisibility(View.VISIBLE);

			descriptionLayoutLayoutParams.addRule(RelativeLayout.BELOW, R.id.noGiftCodeTextView);
		}
		descriptionLayout.setLayoutParams(descriptionLayoutLayoutParams);
	}

	private int getViewUserId() {
		return getApiAccessKey().viewUserId;
	}

	/**
	 * Dialog ids other than the delete confirmation are ignored.
	 */
	@Override
	public void onOk(final int dialogId, PrcmDialogFragment dialog) {
		if(dialogId == DIALOG_ID_CONFIRM_DELETE) {

			ApiChannelTask<Void> task = new InviteResultApprovalDeleteTask(new Handler(), dialog);
			Channel.getApiRequestChannel().putRequest(task, Priority.LOW);
		}
	}

	private final class InviteResultApprovalLoadTask extends ApiChannelTask<InviteResultApprovalApiResult> {

		public InviteResultApprovalLoadTask(Handler handler) {
			super(handler);
		}

		@Override
		public String getKey() {
			// The key embeds the viewing user's id, so user 42 gives
			// "InviteResultApprovalLoadTask.42".
			return String.format("InviteResultApprovalLoadTask.%d", getViewUserId());
		}

		@Override
		public void onQueued() {
			super.onQueued();
			// The loading overlay shown here is hidden again in both onFinish and onException.
			showOverlapContentLoadingView();
		}

		@Override
		public InviteResultApprovalApiResult doTask() throws RetryTaskDelayedSignal, Exception {
			return InviteResultApprovalApi.get(getApiAccessKey());
		}

		@Override
		public void onFinish(InviteResultApprovalApiResult data) throws RetryTaskDelayedSignal {
			super.onFinish(data);

			hideOverlappedContentLoadingView();

			// Storing the result before drawing also means a later onSaveInstanceState will save
			// it.
			inviteResultApprovalApiResult = data;

			initializeView();
		}

		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
			// An authorization failure is handled like any other error: log, hide overlay, show a
			// toast.
			onException(e);
		}

		@Override
		public void onException(Exception e) {
			Log.printStackTrace(e);
			hideOverlappedContentLoadingView();
			PrcmToast.show(InviteGiftCodeActivity.this, "ギフトコードの読み込みに失敗しました");
		}
	}

	private final class InviteResultApprovalDeleteTask extends ApiChannelTask<Void> {
		/**
		 * The confirmation dialog that led here; its integer argument holds the id of the code to
		 * delete.
		 */
		private final PrcmDialogFragment dialog;

		public InviteResultApprovalDeleteTask(Handler handler, PrcmDialogFragment dialog) {
			super(handler);
			this.dialog = dialog;
		}

		@Override
		public String getKey() {
			return String.format("InviteResultApprovalDeleteTask.%d", getViewUserId());
		}

		@Override
		public void onQueued() {
			super.onQueued();
			showOverlapContentLoadingView();
		}

		@Override
		public Void doTask() throws RetryTaskDelayedSignal, Exception {
			// Reads back the id that DeleteIconOnClickListener put into the dialog's arguments.
			int id = dialog.getIntArgument(ARG_KEY_ID);
			InviteResultApprovalApi.delete(getApiAccessKey(), id);
			return null;
		}

		@Override
		public void onFinish(Void result) throws RetryTaskDelayedSignal {
			super.onFinish(result);

			hideOverlappedContentLoadingView();

			// 削除後は再描画
			Intent intent = getActivityLauncher().showInviteGiftCodeActivityIntent();
			// Both overridePendingTransition(0, 0) calls and FLAG_ACTIVITY_NO_ANIMATION suppress
			// transitions, so finishing and restarting looks like an in-place refresh; the new
			// instance has no saved state and reloads the list from the API.
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			overridePendingTransition(0, 0);
			startActivity(intent);
		}

		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
			onException(e);
		}

		@Override
		public void onException(Exception e) {
			Log.printStackTrace(e);
			hideOverlappedContentLoadingView();
			PrcmToast.show(InviteGiftCodeActivity.this, "ギフトコードを削除できませんでした");
		}
	}

	/**
	 * Caches the row's child views; getView stores it as the row view's tag.
	 */
	static class ViewHolder {
		@BindView(R.id.contentLayout) RelativeLayout contentLayout;
		@BindView(R.id.giftCode) TextView giftCode;
		@BindView(R.id.deleteIcon) ImageView deleteIcon;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}


	private class GiftCodeListAdapter extends BaseAdapter {

		LayoutInflater layoutInflater = null;

		List<InviteGiftCode> giftCodeList = null;

		Context context;

		public GiftCodeListAdapter(Context context, List<InviteGiftCode> giftCodeList) {
			this.context = context;
			layoutInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			this.giftCodeList = giftCodeList;
		}

		@Override
		public int getCount() {
			return this.giftCodeList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.giftCodeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			// Viewのデータを取得
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = layoutInflater.inflate(R.layout.v2_invite_gift_code_list_row, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}

			String giftCode = giftCodeList.get(position).getGiftCode();

			viewHolder.giftCode.setText(giftCode);
			// Fresh listeners are set on every call so a recycled row never keeps the code or id
			// of the position it showed before.
			viewHolder.contentLayout.setOnClickListener(new GiftCodeOnClickListener(context, giftCode));
			viewHolder.deleteIcon.setOnClickListener(new DeleteIconOnClickListener(giftCodeList.get(position)));

			return convertView;
		}

		private class DeleteIconOnClickListener implements OnClickListener {

			private final InviteGiftCode inviteGiftCode;

			public DeleteIconOnClickListener(InviteGiftCode inviteGiftCode) {
				this.inviteGiftCode = inviteGiftCode;
			}

			@Override
			public void onClick(View v) {
				PrcmOkCancelDialog dialog = new PrcmOkCancelDialog();
				dialog.setDialogId(DIALOG_ID_CONFIRM_DELETE);
				// The id rides in the dialog's arguments rather than in a field so that onOk can
				// read it back from the dialog it receives.
				dialog.setIntArgument(ARG_KEY_ID, inviteGiftCode.getId());
				dialog.setMessage(String.format("一度削除すると再発行はできませんのでご注意ください。\n\n%s\n\nこのギフトコードを削除しますか？", inviteGiftCode.getGiftCode()));
				showDialog(dialog, DIALOG_ID_CONFIRM_DELETE, "confirm_unblock_dialog");
			}
		}

		private class GiftCodeOnClickListener implements OnClickListener {

			private final Context context;
			private final String giftCode;

			public GiftCodeOnClickListener(Context context, String giftCode) {
				this.context = context;
				this.giftCode = giftCode;
			}

			@Override
			public void onClick(View v) {
				// The analytics event is recorded before the copy is made.
				AnalyticsUtils.getInstance(getActivity()).trackEvent(getActivity(), "friend_invite", "click_gift_code_copy", null, null);

				ClipboardManager clipboardManager =
				(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// The code is copied as a plain-text clip under the CLIP_DATA_LAVEL label.
				ClipData clipData = ClipData.newPlainText(CLIP_DATA_LAVEL, giftCode);
				clipboardManager.setPrimaryClip(clipData);

				PrcmToast.show(context, String.format("%sをコピーしました", giftCode));
			}
		}
	}
}
