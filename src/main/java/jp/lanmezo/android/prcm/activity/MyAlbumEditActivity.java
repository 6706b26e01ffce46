/*
 * Lets the user rename an album or delete it, working from an AlbumDetailResult that comes in an
 * intent extra or is restored from saved state. When the typed title differs from the album's
 * stored title, the screen is marked dirty and the apply button layout appears. Tapping apply
 * hides the keyboard and, if the title is non-empty, queues an update task on the API request
 * channel. Deletion needs OK on two confirmation dialogs in a row before a delete task is queued.
 * Each task sets its own result code on success and finishes, and on failure hides the loading
 * overlay and shows an error dialog.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.api.AlbumApi;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class MyAlbumEditActivity extends PrcmActivityMainV2 {

	public static final String	INTENT_EXTRA_ALBUM_DETAIL	= "album_detail";

	/**
	 * Result codes for the caller: 2 after a successful title update, 3 after a deletion, so it
	 * can tell the two outcomes apart.
	 */
	public static final int		RESULT_RELOAD				= 2;
	public static final int		RESULT_DELETED				= 3;

	/**
	 * Both IDs are generated once at class load, and onOk compares against them to tell the first
	 * confirmation from the second.
	 */
	private static final int	DIALOG_ID_CONFIRM_1			= PrcmActivityV2.generateViewId();
	private static final int	DIALOG_ID_CONFIRM_2			= PrcmActivityV2.generateViewId();

	private static final String	SAVE_KEY_TITLE				= "title";

	/**
	 * True while the field's title differs from the loaded album's title; only dirty() and clean()
	 * change it, and only clean() resets it.
	 */
	private boolean				isDirty						= false;
	private AlbumDetailResult	album;

	public class TextWatcherEditTextTitle implements TextWatcher {

		private TextWatcherEditTextTitle() {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text equal to the stored title does nothing, so typing the original title back
			// leaves the screen dirty and the apply button visible.
			if (!album.getTitle().equals(s.toString())) {
				dirty();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	public class ApplyBtnOnClickListener implements View.OnClickListener {

		private ApplyBtnOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			saveChanges();
		}
	}

	public class AlbumInfoUpdateApiChannelTask extends ApiChannelTask<Void> {
		private final String title;

		/**
		 * The title is fixed when the task is built, so edits made while the request is queued are
		 * not sent.
		 */
		public AlbumInfoUpdateApiChannelTask(Handler handler, String newTitle) {
			super(handler);

			this.title = newTitle;
		}

		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
			onException(e);
		}

		@Override
		public void onException(Exception e) {
			hideOverlappedContentLoadingView();
			showErrorAlertDialog(e);
		}

		@Override
		public void onQueued() {
			super.onQueued();
			showOverlapContentLoadingView(R.id.loading_layout);
		}

		@Override
		public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			// The update addresses the album by its sys id and sends the account's API access key
			// with the new title.
			AlbumApi.infoUpdate(Preferences.getApiAccessKeyForAccount(getApplicationContext()), album.getSysId(), title);
			return null;
		}

		@Override
		public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
			setResult(RESULT_RELOAD);
			finish();
		}

		@Override
		public String getKey() {
			return "MyAlbumEditActivity.saveChanges";
		}

	}

	public class AlbumDeleteApiChannelTask extends ApiChannelTask<Void> {
		public AlbumDeleteApiChannelTask(Handler handler) {
			super(handler);
		}

		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
			onException(e);
		}

		@Override
		public void onException(Exception e) {
			hideOverlappedContentLoadingView();
			showErrorAlertDialog(e);
		}

		@Override
		public void onQueued() {
			showOverlapContentLoadingView(R.id.loading_layout);
		}

		@Override
		public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			// Deletion addresses the album by its album id, not by the sys id used for the update.
			AlbumApi.delete(Preferences.getApiAccessKeyForAccount(getApplicationContext()), album.getAlbumId());
			return null;
		}

		@Override
		public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
			setResult(RESULT_DELETED);
			finish();
		}

		@Override
		public String getKey() {
			return "MyAlbumEditActivity.onDialogOkClick";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v2_album_setting);

		setTitle("アルバム設定");

		findViewById(R.id.apply_btn).setOnClickListener(new ApplyBtnOnClickListener());
		((EditText) _findViewById(R.id.editTextTitle)).addTextChangedListener(new TextWatcherEditTextTitle());

		// On first creation the launching intent goes through onNewIntent. After recreation the
		// album and the in-progress text come from the bundle instead; if that text differs from
		// the album title, the watcher calls dirty(), so the apply button reappears without the
		// flag itself being saved.
		if (savedInstanceState == null) {
			onNewIntent(getIntent());
		}
		else {
			album = savedInstanceState.getParcelable(INTENT_EXTRA_ALBUM_DETAIL);
			((EditText) _findViewById(R.id.editTextTitle)).setText(savedInstanceState.getString(SAVE_KEY_TITLE));
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Without the extra, the current album and field contents are left as they are.
		if (intent.hasExtra(INTENT_EXTRA_ALBUM_DETAIL)) {
			album = (AlbumDetailResult) intent.getParcelableExtra(INTENT_EXTRA_ALBUM_DETAIL);

			// clean() runs before setText, and the watcher then sees text equal to the album
			// title, so a freshly loaded album starts clean with the apply button hidden.
			clean();
			((EditText) _findViewById(R.id.editTextTitle)).setText(album.getTitle());
		}
	}

	/**
	 * Returns true only if the flag was set before this call, e.g. true then false gives true,
	 * false then false gives false.
	 */
	private boolean clean() {
		// 戻り値により、何か変更されたかどうかを判断可能

		boolean result = isDirty;
		isDirty = false;

		findViewById(R.id.apply_btn_layout).setVisibility(View.GONE);

		return isDirty != result;
	}

	/**
	 * Returns true only on a false-to-true change, mirroring clean().
	 */
	private boolean dirty() {
		// 戻り値により、何か変更されたかどうかを判断可能

		boolean result = isDirty;
		isDirty = true;

		findViewById(R.id.apply_btn_layout).setVisibility(View.VISIBLE);

		return isDirty != result;
	}

	/**
	 * First of two confirmations; nothing is deleted until OK is pressed on the second dialog as
	 * well.
	 */
	public void onClickAlbumDeleteBtn(View v) {
		PrcmDialogFragment confirmDialog = new PrcmOkCancelDialog();
		confirmDialog.setMessage("このアルバムを削除しますがよろしいですか？");
		this.showDialog(confirmDialog, DIALOG_ID_CONFIRM_1, "dialog");
	}

	@Override
	public void onOk(int dialogID, PrcmDialogFragment dialog) {
		// The two checks are independent ifs on distinct IDs, so each OK press takes at most one
		// branch.
		if (dialogID == DIALOG_ID_CONFIRM_1) {
			PrcmDialogFragment confirmDialog = new PrcmOkCancelDialog();
			confirmDialog.setMessage("アルバム内の全ての画像が消えてしまいますが、本当に削除しますか？");
			this.showDialog(confirmDialog, DIALOG_ID_CONFIRM_2, "dialog");
		}
		if (dialogID == DIALOG_ID_CONFIRM_2) {
			Handler handler = new Handler();
			AlbumDeleteApiChannelTask task = new AlbumDeleteApiChannelTask(handler);
			Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Written under the same keys that onCreate reads back when savedInstanceState is
		// non-null.
		outState.putParcelable(INTENT_EXTRA_ALBUM_DETAIL, album);
		outState.putString(SAVE_KEY_TITLE, ((EditText) _findViewById(R.id.editTextTitle)).getText().toString());
	}

	public void saveChanges() {
		String newTitle = ((EditText) _findViewById(R.id.editTextTitle)).getText().toString();
		// An empty title stops here with an alert, so no update task is queued.
		if (TextUtils.isEmpty(newTitle)) {
			showAlertDialog("アルバムのタイトルは必ず設定してください。");
			return;
		}

		// The no-argument Handler is tied to the calling thread's Looper, which is the UI thread
		// when this runs from the apply button's click.
		Handler handler = new Handler();
		AlbumInfoUpdateApiChannelTask task = new AlbumInfoUpdateApiChannelTask(handler, newTitle);
		Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
	}

	@Override
	public String getAnalyticsScreenName() {
		return "My Album Setting";
	}
}
