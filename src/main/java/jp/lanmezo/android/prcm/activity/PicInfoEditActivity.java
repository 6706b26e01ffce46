/*
 * Lets the user edit a picture's title, caption and tags, or delete the picture, and reports the
 * outcome to the caller through the activity result. The picture detail comes from an intent extra
 * on first launch, or from the saved state on recreation, and fills the three fields. The text
 * watchers flag the form as dirty, which reveals the apply button. Apply builds update parameters
 * and runs the update task, while delete first asks for confirmation in a dialog and then runs the
 * delete task. Each task ends through the parent's finish, so it keeps its own result instead of
 * the cancel that this class's finish sets.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.api.data.PictureInfoUpdatePutParams;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.task.ApiAsyncTask;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.view.PictureView;

public class PicInfoEditActivity extends PrcmActivityMainV2 {
	public static final String INTENT_EXTRA_PICTURE_DETAIL = "picture_detail";

	public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;
	/**
	 * Android reserves -1, 0 and 1 (RESULT_OK, RESULT_CANCELED, RESULT_FIRST_USER), so 2 and 3
	 * stay distinct from the built-in codes.
	 */
	public static final int RESULT_RELOAD = 2;
	public static final int RESULT_DELETED = 3;

	private static final String SAVEKEY_PICTURE = "picture";
	private static final String SAVEKEY_DIRTY = "dirty";
	private static final String SAVEKEY_TITLE = "title";
	private static final String SAVEKEY_CAPTION = "caption";
	private static final String SAVEKEY_TAGS = "tags";

	/**
	 * onOk compares against this id to recognise the delete confirmation.
	 */
	private static final int DIALOG_ID_CONFIRM = generateViewId();

	private PictureDetailResult picture;
	/**
	 * Saved and restored with the instance state; it drives only the visibility of the apply
	 * button.
	 */
	boolean isDirty = false;

	public class ApplyBtnOnClickListener implements View.OnClickListener {
		private ApplyBtnOnClickListener() {}

		@Override
		public void onClick(View v) {
			// Hides the soft keyboard of the focused view, if any, before the save starts.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			saveChanges();
		}
	}

	public class TextWatcherTitle implements TextWatcher {
		private TextWatcherTitle() {}

		@Override
		public void afterTextChanged(Editable s) {
			// Typing only ever sets the flag, so nothing clears it here: editing "cat" to "cats"
			// and back to "cat" leaves the form dirty.
			if (!picture.getTitle().equals(s.toString())) dirty();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}

	public class TextWatcherCaption implements TextWatcher {
		private TextWatcherCaption() {}

		@Override
		public void afterTextChanged(Editable s) {
			// getCaption can throw when the caption is absent from the result.
			try {
				if (!picture.getCaption().equals(s.toString())) dirty();
			} catch (ApiResultReducedException e) {
				Log.printStackTrace(e);
				dirty(); // キャプションが無ければ差分もあるものとみなす
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}

	public class TextWatcherTags implements TextWatcher {
		private TextWatcherTags() {}

		@Override
		public void afterTextChanged(Editable s) {
			// Tags are not compared with the picture, so any edit counts as a change.
			dirty();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}

	/**
	 * Returns whether the flag actually changed: from dirty it returns true, and when already
	 * clean it returns false.
	 */
	private boolean clean() {
		final boolean old = this.isDirty;
		this.isDirty = false;
		findViewById(R.id.apply_btn_layout).setVisibility(View.GONE);
		return this.isDirty != old;
	}

	private boolean dirty() {
		final boolean old = this.isDirty;
		this.isDirty = true;
		findViewById(R.id.apply_btn_layout).setVisibility(View.VISIBLE);
		return this.isDirty != old;
	}

	private void saveChanges() {
		// Each line of the tags box is one tag. An empty box sends no tags, and more than 10 lines
		// aborts with an alert before any request is made.
		final PictureInfoUpdatePutParams pp = new PictureInfoUpdatePutParams(this.picture.getGazoId());
		pp.setTitle(((EditText)_findViewById(R.id.title)).getText().toString());
		pp.setCaption(((EditText)_findViewById(R.id.caption)).getText().toString());
		final EditText tagsBox = (EditText)_findViewById(R.id.tags);
		if (StringUtils.isNotEmpty(tagsBox.getText().toString())) {
			// split drops trailing empty strings but keeps inner ones, so "a\n\nb" counts as 3
			// tags, while "a\n" counts as 1.
			final String tagsText[] = tagsBox.getText().toString().split("\n");
			if (tagsText.length > 10) {
				showAlertDialog("タグは10個までしか設定できません！");
				return;
			}
			pp.setTags(tagsText);
		}
		new ApiAsyncTaskPictureUpdate(pp).execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v2_img_info);
		setTitle("画像情報変更");

		// Scales the margins by display density: at a ratio of 2, the right margin is 8px and the
		// top and bottom margins are 4px.
		final float dsratio = PrcmDisplay.getRelativeDensity(getPrcmContext());
		final View applyBtn = findViewById(R.id.apply_btn);
		// Without the apply button the screen cannot save, so the activity records the error and
		// closes.
		if (applyBtn == null) {
			CrashlyticsUtils.recordException(new NullPointerException());
			Log.printStackTrace(new NullPointerException());
			finish();
			return;
		}
		applyBtn.setOnClickListener(new ApplyBtnOnClickListener());

		// タイトルバーにサムネイルを表示する
		final LinearLayout titlebar = (LinearLayout)_findViewById(R.id.titlebar_text_layout);
		// The thumbnail view goes in front of the title-bar text with the id titlebar_picture, and
		// it must exist before onNewIntent looks it up by that id.
		final PictureView pv = new PictureView(getPrcmContext());
		pv.setId(R.id.titlebar_picture);
		final LinearLayout.LayoutParams lp
			= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.rightMargin = (int) (4 * dsratio);
		lp.topMargin = lp.bottomMargin = (int) (2 * dsratio);
		titlebar.addView(pv, 0, lp);

		// Recreation restores the raw field texts rather than the picture's values, so unsaved
		// edits survive.
		if (savedInstanceState == null) {
			onNewIntent(getIntent());
		} else {
			this.picture = savedInstanceState.getParcelable(SAVEKEY_PICTURE);
			this.isDirty = savedInstanceState.getBoolean(SAVEKEY_DIRTY);
			((EditText)_findViewById(R.id.title)).setText(savedInstanceState.getString(SAVEKEY_TITLE));
			((EditText)_findViewById(R.id.caption)).setText(savedInstanceState.getString(SAVEKEY_CAPTION));
			((EditText)_findViewById(R.id.tags)).setText(savedInstanceState.getString(SAVEKEY_TAGS));
		}

		((EditText)_findViewById(R.id.title)).addTextChangedListener(new TextWatcherTitle());
		((EditText)_findViewById(R.id.caption)).addTextChangedListener(new TextWatcherCaption());
		((EditText)_findViewById(R.id.tags)).addTextChangedListener(new TextWatcherTags());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// An intent without the extra leaves the current picture and fields untouched.
		if (intent.hasExtra(INTENT_EXTRA_PICTURE_DETAIL)) {
			this.picture = intent.getParcelableExtra(INTENT_EXTRA_PICTURE_DETAIL);

			// The form is reset to clean before the fields are filled from the new picture.
			clean();

			final PictureView titlebarPageturner = (PictureView)_findViewById(R.id.titlebar_picture);
			titlebarPageturner.setVisibility(View.VISIBLE);
			try {
				titlebarPageturner.setImagePrcmThumbnail(picture.getThumbnails().small);
			} catch (ApiResultReducedException e) {
				Log.printStackTrace(e);
				// A missing thumbnail hides the view instead of leaving it empty.
				titlebarPageturner.setVisibility(View.GONE);
			}

			((EditText)_findViewById(R.id.title)).setText(this.picture.getTitle());
			final EditText caption = (EditText)_findViewById(R.id.caption);
			try {
				caption.setText(this.picture.getCaption());
			} catch (ApiResultReducedException e) {
				Log.printStackTrace(e);
				caption.setText("");
			}
			final EditText tags = (EditText)_findViewById(R.id.tags);
			try {
				final StringBuilder sb = new StringBuilder();
				// Joins the tags one per line, skipping nulls, and trim removes the final newline:
				// ["a", null, "b"] becomes "a\nb", the same format saveChanges splits.
				for (String tag : picture.getTags()) {
					if (tag == null) continue;

					sb.append(tag);
					sb.append("\n");
				}
				tags.setText(sb.toString().trim());
			} catch (ApiResultReducedException e) {
				Log.printStackTrace(e);
				tags.setText("");
			}
		}
	}

	@Override
	public void finish() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		// Any plain close, including back, reports a cancel. The update and delete tasks call the
		// parent's finish directly to report their own result.
		setResult(RESULT_CANCELED);

		super.finish();
	}

	public void onClickPicDeleteBtn(View v) {
		final PrcmDialogFragment df = new PrcmOkCancelDialog();
		df.setMessage(
				"この画像を削除しますか？\n" +
				"画像を削除すると、自分を含めた全てのユーザーから閲覧できなくなり、" +
				"画像に付いたコメントなども全て削除されます。\n" +
				"画像の削除には時間がかかる場合があります。\n\n" +
				"本当に画像を削除しますか？");
		// Confirming the dialog reaches onOk with DIALOG_ID_CONFIRM.
		showDialog(df, DIALOG_ID_CONFIRM, "dialog");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The picture, dirty flag and current field texts are saved so onCreate can rebuild the
		// form without the intent.
		outState.putParcelable(SAVEKEY_PICTURE, this.picture);
		outState.putBoolean(SAVEKEY_DIRTY, this.isDirty);
		outState.putString(SAVEKEY_TITLE, ((EditText)_findViewById(R.id.title)).getText().toString());
		outState.putString(SAVEKEY_CAPTION, ((EditText)_findViewById(R.id.caption)).getText().toString());
		outState.putString(SAVEKEY_TAGS, ((EditText)_findViewById(R.id.tags)).getText().toString());
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Image Info Edit";
	}

	@Override
	public void onOk(int id, PrcmDialogFragment dialog) {
		if (id == DIALOG_ID_CONFIRM) {
			// The deletion runs only after the user confirms.
			new ApiAsyncTaskPictureDelete().execute();
		}
	}

	/**
	 * Shows the loading overlay, sends the update with the account's API access key in the
	 * background, and on failure removes the overlay and shows the error. An authorization failure
	 * is handled the same way as any other error.
	 */
	public class ApiAsyncTaskPictureUpdate extends ApiAsyncTask<Void> {
		private final PictureInfoUpdatePutParams params;

		public ApiAsyncTaskPictureUpdate(PictureInfoUpdatePutParams params) {
			this.params = params;
		}

		@Override
		public void __onPreExecute() {
			showOverlapContentLoadingView(R.id.loading_layout);
		}
		@Override
		public Void __doInBackground() throws Throwable {
			PictureApi.update(Preferences.getApiAccessKeyForAccount(getPrcmContext()), this.params);
			return null;
		}
		@Override
		public void __onException(Exception e) {
			hideOverlappedContentLoadingView();
			PicInfoEditActivity.this.showErrorAlertDialog(e);
		}
		@Override
		public void __onAuthorizationRequired(AuthorizationRequiredException e) {
			__onException(e);
		}
		@Override
		public void __onPostExecute(Void result) {
			// The parent's finish is used so this class's finish does not overwrite RESULT_RELOAD
			// with RESULT_CANCELED.
			setResult(RESULT_RELOAD);
			PicInfoEditActivity.super.finish();
		}
	}

	public class ApiAsyncTaskPictureDelete extends ApiAsyncTask<Void> {
		private ApiAsyncTaskPictureDelete() {}

		@Override
		public void __onPreExecute() {
			showOverlapContentLoadingView(R.id.loading_layout);
		}
		@Override
		public Void __doInBackground() throws Throwable {
			PictureApi.delete(Preferences.getApiAccessKeyForAccount(getApplicationContext()), picture.getGazoId());
			// Drops the deleted picture from the detail cache so it is not served again.
			PictureDetailResult.cache.remove(picture); // キャッシュクリア
			return null;
		}
		@Override
		public void __onException(Exception e) {
			hideOverlappedContentLoadingView();
			PicInfoEditActivity.this.showErrorAlertDialog(e);
		}
		@Override
		public void __onAuthorizationRequired(AuthorizationRequiredException e) {
			__onException(e);
		}
		@Override
		public void __onPostExecute(Void result) {
			PrcmToast.showLong(PicInfoEditActivity.this.getPrcmContext(), String.format("%sを削除しました", picture.getTitle()));
			// Clears the recorded activity stack, opens the my-page screen, and reports
			// RESULT_DELETED to the caller.
			PrcmActivityV2.activityStack.clear();
			((PrcmActivityV2)PicInfoEditActivity.this).startActivity(((PrcmActivityV2)PicInfoEditActivity.this).getActivityLauncher().showMypageActivityIntent());
			PicInfoEditActivity.this.setResult(RESULT_DELETED);
			PicInfoEditActivity.super.finish();
		}
	}
}
