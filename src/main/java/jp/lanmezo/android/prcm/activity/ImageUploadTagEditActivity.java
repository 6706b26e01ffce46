/*
 * Lets the user edit an upload's tags as newline-separated text, optionally showing the chosen
 * picture in the title bar. When a nonzero sysId is passed, a background task loads suggested tags
 * into a PostPictureTagsLayout. Tapping a suggested tag adds it to the text or removes it, and
 * every text change recolors each suggested tag by whether it matches a line exactly. Apply
 * returns the text as a result extra unless it has more than 10 lines. The notice modal is
 * launched on create until its stored preference has been set.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.util.Arrays;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.api.AlbumApi;
import jp.lanmezo.android.prcm.api.data.ListTagsResult;
import jp.lanmezo.android.prcm.exception.ApiAccessException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.task.MyAsyncTask;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.view.PostPictureTagsLayout;

public class ImageUploadTagEditActivity extends PrcmActivityMainV2 {
	public class TagEditApplyBtnOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// An empty text skips the count check and is returned as is.
			final String editTextText = editText.getText().toString();
			if(StringUtils.isNotEmpty(editTextText)) {
				// String.split drops trailing empty strings, so "a\nb\n" (as built by addText)
				// counts as 2 tags, but a blank line in the middle still counts as one.
				final String[] editTextTexts = editTextText.split("\n");
				if(editTextTexts.length > 10) {
					//タグは10個までしか設定できません！
					showAlertDialog("タグは10個までしか設定できません！");
																	return;
				}
			}
			final Intent resultIntent = new Intent();
			// The raw text is returned, not the split array, so the caller receives blank lines
			// and duplicates unchanged.
			resultIntent.putExtra(INTENT_EXTRA_PICTURE_EDIT_TEXT_PARAM, editText.getText().toString());
			setResult(RESULT_OK, resultIntent);

			finish();
		}
	}

	public class TextWatcherEditText implements TextWatcher {
		private TextWatcherEditText() {}

		public void afterTextChanged(Editable s) {
			checkTags(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}

	public static final String INTENT_EXTRA_SELECTED_PICTURE_PARAM = "selectedPicture";
	public static final String INTENT_EXTRA_SYS_ID_PARAM = "sysId";
	public static final String INTENT_EXTRA_PICTURE_EDIT_TEXT_PARAM = "editText";

	protected EditText editText;

	private ImageView titleBarImageView;

	@Override
	public void finish() {
		// The null check covers launches without a picture extra, where the view is never looked
		// up.
		if(titleBarImageView != null) {
			titleBarImageView.setImageURI(null);
			titleBarImageView = null;
		}
		super.finish();
	}

	@OnClick public void onEditTextNoticeClick() {
		startActivity(getActivityLauncher().showSimpleWebBrowseActivityIntent("http://photo-community.example/information/240?mode=app", "【重要】タグの使い方について"));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_upload_edit_tag);

		ButterKnife.bind(this);

		final Intent intent = getIntent();
		setTitle("タグ");

		//タイトルバー画像
		final Uri selectedPicture = intent.getParcelableExtra(INTENT_EXTRA_SELECTED_PICTURE_PARAM);
		// Without a picture the title bar image view stays in its layout default state.
		if(selectedPicture != null) {
			titleBarImageView = _findViewById(R.id.titlebar_picture);
			titleBarImageView.setVisibility(View.VISIBLE);

			// If the image fails to load the view is hidden, so no empty frame is left in the
			// title bar.
			Glide.with(getContext()).asDrawable().load(selectedPicture).into(new DrawableImageViewTarget(titleBarImageView){
				@Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
					super.onLoadFailed(errorDrawable);
					titleBarImageView.setVisibility(View.GONE);
				}
			});
		}

		final String editTextText = intent.getStringExtra(INTENT_EXTRA_PICTURE_EDIT_TEXT_PARAM);
		//EditText
		editText = findViewById(R.id.editText);
		// The text is set before the watcher is added, so this initial text does not run checkTags
		// while tagsLayout is still unassigned.
		editText.setText(editTextText);
		editText.addTextChangedListener(new TextWatcherEditText());
		// 編集欄を最後の位置に変更する
		moveLastPosition();

		//apply_btn
		findViewById(R.id.apply_btn).setOnClickListener(new TagEditApplyBtnOnClickListener());

		// A missing extra reads as 0, which skips loading, so the tag area stays empty.
		final int sysId = intent.getIntExtra(INTENT_EXTRA_SYS_ID_PARAM, 0);
		if(sysId != 0) {
			setTags(sysId);
		}

		tagsLayout = _findViewById(R.id.tags);

		// The modal stores true here when its checkbox is ticked, so the key must match the one in
		// ImageUploadTagEditNoticeModalActivity.
		if(Preferences.getBool(getContext(), "pref_show_image_upload_tag_edit_notice_modal") != true) {
			//タグ編集の注意モーダル
			startActivity(getActivityLauncher().getImageUploadTagEditNoticeModalActivityIntent());
		}
	}

	/**
	 * Puts the cursor after the last character so new input and appended tags continue at the end.
	 */
	private void moveLastPosition() {
		final CharSequence cs = editText.getText();
		editText.setSelection(cs.length());
	}

	private PostPictureTagsLayout tagsLayout;

	/**
	 * Each child of tagsLayout is cast to TextView; a tag turns on only if its text equals a whole
	 * line, so surrounding spaces or different case leave it off.
	 */
	private void checkTags(String tagsText) {
		final String[] tagsTextSplit = tagsText.split("\n");
		for(int i = 0; tagsLayout.getChildCount() > i; ++i) {
			final TextView v = (TextView) tagsLayout.getChildAt(i);
			if(Arrays.asList(tagsTextSplit).contains(v.getText())) {
				tagsLayout.changeColorOn(v.getId());
			} else {
				tagsLayout.changeColorOff(v.getId());
			}
		}
	}

	/**
	 * tagsLayout is assigned later in onCreate, but the task's result is delivered afterwards, so
	 * __onPostExecute sees it set.
	 */
	private void setTags(int sysId) {
		new MyAsyncTaskListTagsResult(sysId).execute();
	}

	public class MyAsyncTaskListTagsResult extends MyAsyncTask<ListTagsResult> {
		private final int sysId;

		public MyAsyncTaskListTagsResult(int sysId) {
			super();
			this.sysId = sysId;
		}

		@Override
		public void __onError(Throwable e) {
			// The loading view is hidden on every error; a dialog appears only for an
			// ApiAccessException cause with a result whose status is not 404, and all other
			// failures are silent.
			hideOverlappedContentLoadingView();

			if(e.getCause() instanceof ApiAccessException) {
				final ApiAccessException eAPIAccess = (ApiAccessException) e.getCause();
				if(eAPIAccess.getResult() != null && eAPIAccess.getResult().getStatusCode() != 404) {
					showErrorAlertDialog(e);
				}
			}
		}

		@Override
		public void __onPreExecute() {
			showOverlapContentLoadingView();
		}

		@Override
		public ListTagsResult __doInBackground() throws Throwable {
			return AlbumApi.listTags(getApiAccessKey(), sysId);
		}

		@Override
		public void __onPostExecute(ListTagsResult result) {
			// Old tags are cleared first so repeated loads do not stack, then checkTags colors the
			// new tags against the current text.
			tagsLayout.removeAllViews();
			if(result != null && result.getTagInfoCount() > 0) {
				tagsLayout.addTags(result);
			}
			checkTags(editText.getText().toString());
			//イベントを設定
			tagsLayout.setTagClickListener(new TagsLayoutOnItemClickListener());
			hideOverlappedContentLoadingView();
		}
	}

	public class TagsLayoutOnItemClickListener implements PostPictureTagsLayout.OnItemClickListener {
		private TagsLayoutOnItemClickListener() {}

		/**
		 * checked means the tag is already in the text, so a tap removes it; otherwise it is
		 * appended.
		 */
		public void OnItemClick(jp.lanmezo.android.prcm.view.PostPictureTagsLayout parent, View view, boolean checked) {
			String tag = ((TextView) view).getText().toString();
			if(checked){
				deleteText(tag);
			}else{
				addText(tag);
			}
		}
	}

	public void addText(String str) {
		// The trailing newline keeps the next tag on its own line; the append fires the watcher,
		// which recolors the tags.
		editText.append(str + "\n");
	}

	/**
	 * Rebuilds the text without every line equal to str, so duplicates are removed too; for
	 * "a\nb\na" and "a" the result is "b\n", with each kept line ending in a newline.
	 */
	public void deleteText(String str) {
		StringBuilder s = new StringBuilder();
		for(String line : editText.getText().toString().split("\n")) {
			if(!line.equals(str)) {
				s.append(line);
				s.append("\n");
			}
		}
		editText.setText(s.toString());
	}

	@Override
	public String getAnalyticsScreenName() {
		return "ImageUpload TagEdit";
	}

	/**
	 * Any touch the views do not consume opens the soft keyboard for the edit box and moves the
	 * cursor to the end; returning false leaves the event unhandled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, 0);

		moveLastPosition();
		return false;
	}

}
