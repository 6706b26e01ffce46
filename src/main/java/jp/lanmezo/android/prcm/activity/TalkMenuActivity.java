/*
 * Builds the menu of actions for one talk and picks its rows by the viewer's role. Owners get
 * edit, notification settings and member management; members get notification settings, report and
 * leave; everyone else gets only report. Confirmation dialogs come back through onOk, which tells
 * them apart by dialog id and queues a leave or report task on the API request channel. Those
 * tasks show a loading overlay while queued and call the talk API with the account's access key.
 * On success they toast, set RESULT_RELOAD and finish; on failure they hide the overlay and show
 * an error alert.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmLinkListActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmActivityInterfaceV2;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * RESULT_RELOAD equals RESULT_FIRST_USER, the first result code Android leaves to applications.
 * Callers receive it after a successful leave or report, and when the update screen returns its
 * own RESULT_RELOAD.
 */
public class TalkMenuActivity extends PrcmLinkListActivity {
	// extras
	public static final String INTENT_EXTRA_TALK_DETAIL = "talkDetail";

	// result
	public static final int RESULT_RELOAD = RESULT_FIRST_USER;

	// request
	private static final int REQUEST_CODE_TALK_UPDATE = PrcmActivityV2.generateViewId();

	// dialog ids
	private static final int DIALOG_ID_TALK_WARN = PrcmActivityV2.generateViewId();
	/**
	 * These dialog ids, like the request code, are taken from generateViewId once at class load.
	 * onOk uses them to tell the confirmations apart.
	 */
	private static final int DIALOG_ID_NEED_LOGIN = PrcmActivityV2.generateViewId();
	private static final int DIALOG_ID_TALK_LEAVE = PrcmActivityV2.generateViewId();

	// instance variables
	private TalkDetailResult talkDetail;

	//
	// methods
	//

	private boolean isMember() {
		// Treats ApiResultReducedException as not a member, so a reduced detail falls back to the
		// least-privileged menu.
		boolean isMember = false;
		try {
			isMember = talkDetail.getFlags().isMember();
		} catch (ApiResultReducedException e) {
			Log.printStackTrace(e);
			isMember = false;
		}
		return isMember;
	}

	/**
	 * Same fallback as isMember: a reduced detail yields false, so the owner rows are not shown.
	 */
	private boolean isOwner() {
		boolean isOwner = false;
		try {
			isOwner = talkDetail.getFlags().isOwner();
		} catch (ApiResultReducedException e) {
			Log.printStackTrace(e);
			isOwner = false;
		}

		return isOwner;
	}

	//
	// override methods
	//

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only the update screen's RESULT_RELOAD is acted on; it is passed on to this menu's
		// caller, and the menu closes. Any other request or result goes straight to the
		// superclass.
		if (requestCode == REQUEST_CODE_TALK_UPDATE) {
			// the talk was deleted on the update screen
			if (resultCode == TalkUpdateActivity.RESULT_RELOAD) {
				setResult(RESULT_RELOAD);
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the role checks below, because isOwner and isMember dereference
		// talkDetail, which is set only from the intent extra.
		onNewIntent(getIntent());

		setTitle("トークメニュー");

		// Owner is checked first, so an owner also flagged as member still gets the owner rows,
		// which have neither report nor leave.
		if (isOwner()) {
			addRow(new ShowTalkUpdateActivityLinkRowView(this));
			addRowSeparator();
			addRow(new ShowTalkNotificationSettingsActivityLinkRowView(this));
			addRowSeparator();
			addRow(new ShowTalkMemberListActivityLinkRowView(this));
			addRowSeparator();
		} else if (isMember()) {
			addRow(new ShowTalkNotificationSettingsActivityLinkRowView(this));
			addRowSeparator();
			addRow(new ShowReportLinkRowView(this));
			addRowSeparator();
			addRow(new ShowTalkLeaveLinkRowView(this));
			addRowSeparator();
		} else {
			addRow(new ShowReportLinkRowView(this));
			addRowSeparator();
		}
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		// A new intent without the extra keeps the current detail, and the rows built in onCreate
		// are not rebuilt here.
		if (intent.hasExtra(INTENT_EXTRA_TALK_DETAIL)) {
			talkDetail = intent.getParcelableExtra(INTENT_EXTRA_TALK_DETAIL);
		}
	}

	@Override
	public void onOk(final int dialogId, final PrcmDialogFragment prcmDialog) {
		// The task gets the detail held at click time, so a later onNewIntent does not change
		// which talk is left or reported.
		final TalkDetailResult detail = talkDetail;

		if (dialogId == DIALOG_ID_TALK_LEAVE) {
			// new Handler() binds to the looper of the calling thread, here the UI thread, and is
			// handed to the task.
			final Handler handler = new Handler();
			final TalkLeaveApiChannelTask task = new TalkLeaveApiChannelTask(handler, detail);
			Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
		} else if (dialogId == DIALOG_ID_TALK_WARN) {
			final Handler handler = new Handler();
			final TalkReportApiChannelTask task = new TalkReportApiChannelTask(handler, detail);
			Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
		} else if (dialogId == DIALOG_ID_NEED_LOGIN) {
			// Opens the login check flow; no task is queued for this dialog.
			startActivity(getActivityLauncher().showLoginCheckAndLoginActivityIntent());
		}
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Talk Menu";
	}

	//
	// inner classes
	//

	public class ShowTalkLeaveLinkRowView extends RowView {
		public ShowTalkLeaveLinkRowView(final PrcmActivityInterfaceV2 activity) {
			super(activity, "トークを退室する");
		}

		@Override
		public void onClick() {
			final PrcmDialogFragment prcmDialog = new PrcmOkCancelDialog();
			prcmDialog.setMessage("本当にこのトークを退室しますか？");
			TalkMenuActivity.this.showDialog(prcmDialog, DIALOG_ID_TALK_LEAVE, "talk_leave");
		}
	}

	public class ShowReportLinkRowView extends RowView {
		private PrcmContextWrapper prcmContextWrapper;

		public ShowReportLinkRowView(final PrcmActivityInterfaceV2 activity) {
			super(activity, "トーク通報");

			// The context wrapper is captured when the row is built, but login state is checked on
			// each click.
			this.prcmContextWrapper = activity.getPrcmContext();
		}

		@Override
		public void onClick() {
			if (prcmContextWrapper.isLoggedIn()) {
				// ログイン済みなら通報確認ダイアログを表示
				final PrcmDialogFragment prcmDialog = new PrcmOkCancelDialog();
				prcmDialog
						.setMessage("このトークを通報します。\n通報は、誰が見ても不快なトークや、卑猥なトーク、個人情報を掲載しているトークに対して行ってください。\nまた、必ずの対応をお約束するものではありません。\n通報されたトークにつきましては運営事務局で適切に判断し、対処いたします。\n\nこのトークを通報しますか？");
				// OK on this dialog returns to onOk as DIALOG_ID_TALK_WARN, which queues
				// TalkReportApiChannelTask.
				TalkMenuActivity.this.showDialog(prcmDialog, DIALOG_ID_TALK_WARN, "talk_warn_dialog");
			} else {
				// 未ログインなら登録案内画面を表示
				TalkMenuActivity.this.startActivity(TalkMenuActivity.this.getActivityLauncher().showTutorialRegisterGuidanceActivityIntent(
						"通報するにはログインが必要です！", "チュートリアル - トーク通報", "talk_report"));
				TalkMenuActivity.this.overridePendingTransition(jp.lanmezo.android.prcm.R.anim.fadein,
						jp.lanmezo.android.prcm.R.anim.fixed);
			}
		}
	}

	public class ShowTalkMemberListActivityLinkRowView extends LinkRowView {
		public ShowTalkMemberListActivityLinkRowView(final PrcmActivityInterfaceV2 activity) {
			super(activity, "メンバー管理");
		}

		@Override
		public void onClick() {
			TalkMenuActivity.this.startActivity(TalkMenuActivity.this.getActivityLauncher().showTalkMemberListActivityIntent(talkDetail));
		}
	}

	public class ShowTalkNotificationSettingsActivityLinkRowView extends LinkRowView {
		public ShowTalkNotificationSettingsActivityLinkRowView(final PrcmActivityInterfaceV2 activity) {
			super(activity, "トーク通知設定");
		}

		@Override
		public void onClick() {
			TalkMenuActivity.this.startActivity(TalkMenuActivity.this.getActivityLauncher().showTalkNotificationSettingsActivityIntent(
					talkDetail.getTalkId()));
		}
	}

	public class ShowTalkUpdateActivityLinkRowView extends LinkRowView {
		public ShowTalkUpdateActivityLinkRowView(final PrcmActivityInterfaceV2 activity) {
			super(activity, "トーク編集");
		}

		@Override
		public void onClick() {
			// Started for a result so the update screen can close this menu through
			// onActivityResult.
			TalkMenuActivity.this.startActivityForResult(TalkMenuActivity.this.getActivityLauncher().showTalkUpdateActivityIntent(talkDetail), REQUEST_CODE_TALK_UPDATE);
		}
	}

	public class TalkLeaveApiChannelTask extends ApiChannelTask<Void> {
		private final TalkDetailResult talkDetail;

		public TalkLeaveApiChannelTask(Handler handler, TalkDetailResult talkDetail) {
			super(handler);
			this.talkDetail = talkDetail;
		}

		@Override
		public String getKey() {
			// Key built from the talk id; for example, id 42 gives TalkMenuActivity.talkLeave.42.
			return String.format("TalkMenuActivity.talkLeave.%s",
					Long.toString(talkDetail.getTalkId()));
		}

		@Override
		public void onAuthorizationRequired(final AuthorizationRequiredException exception) {
			// Authorization failures get the same handling as any other exception: the overlay is
			// hidden and an error alert is shown.
			onException(exception);
		}

		@Override
		public void onException(final Exception exception) {
			TalkMenuActivity.this.hideOverlappedContentLoadingView();
			TalkMenuActivity.this.showErrorAlertDialog(exception);
		}

		@Override
		public void onQueued() {
			super.onQueued();
			// The overlay shown here is hidden in both onFinish and onException.
			TalkMenuActivity.this.showOverlapContentLoadingView();
		}

		@Override
		public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			// The access key is read from preferences for the current account when the task runs,
			// not when it is built.
			TalkApi.leave(Preferences.getApiAccessKeyForAccount(TalkMenuActivity.this.getPrcmContext()), talkDetail.getTalkId());
			return null;
		}

		@Override
		public void onFinish(final Void result) throws Channel.RetryTaskDelayedSignal {
			super.onFinish(result);

			TalkMenuActivity.this.hideOverlappedContentLoadingView();
			String message = String.format("%sを退室しました", talkDetail.getTitle());
			PrcmToast.show(TalkMenuActivity.this.getPrcmContext(), message);
			// The result is set before finish so the caller receives RESULT_RELOAD.
			TalkMenuActivity.this.setResult(RESULT_RELOAD);
			TalkMenuActivity.this.finish();
		}
	}

	public class TalkReportApiChannelTask extends ApiChannelTask<Void> {
		private final TalkDetailResult talkDetail;

		public TalkReportApiChannelTask(Handler handler, TalkDetailResult talkDetail) {
			super(handler);
			this.talkDetail = talkDetail;
		}

		@Override
		public String getKey() {
			// Separate prefix from the leave task; for example, id 42 gives
			// TalkMenuActivity.talkReport.42, which differs from the leave key for the same talk.
			return String.format("TalkMenuActivity.talkReport.%s",
					Long.toString(talkDetail.getTalkId()));
		}

		@Override
		public void onAuthorizationRequired(final AuthorizationRequiredException exception) {
			onException(exception);
		}

		@Override
		public void onException(final Exception exception) {
			TalkMenuActivity.this.hideOverlappedContentLoadingView();
			TalkMenuActivity.this.showErrorAlertDialog(exception);
		}

		@Override
		public void onQueued() {
			super.onQueued();
			TalkMenuActivity.this.showOverlapContentLoadingView();
		}

		@Override
		public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			// Sends the report with the current account's access key; no response value is used.
			TalkApi.report(Preferences.getApiAccessKeyForAccount(TalkMenuActivity.this.getPrcmContext()), talkDetail.getTalkId());
			return null;
		}

		@Override
		public void onFinish(final Void result) throws Channel.RetryTaskDelayedSignal {
			super.onFinish(result);

			TalkMenuActivity.this.hideOverlappedContentLoadingView();
			String message = String.format("%sを通報しました", talkDetail.getTitle());
			PrcmToast.show(TalkMenuActivity.this.getPrcmContext(), message);
			// Reporting ends the same way as leaving: the caller also gets RESULT_RELOAD and the
			// menu closes.
			TalkMenuActivity.this.setResult(RESULT_RELOAD);
			TalkMenuActivity.this.finish();
		}
	}
}
