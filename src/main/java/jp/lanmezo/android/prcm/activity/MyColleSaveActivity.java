/*
 * Form that creates a new my-collection list or edits an existing one. A collection id extra that
 * passes isNotEmpty switches to edit mode, which prefills title and caption and changes the screen
 * title. Two watchers keep each field's "count/max" label current as the user types. Apply calls
 * editCollection when the id is present and createCollection otherwise, and both share one
 * callback. On success that callback returns the submitted title and caption as result extras with
 * RESULT_OK and finishes, and finish hides the soft keyboard before closing.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.MyCollectionApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.StringUtils;

public class MyColleSaveActivity extends PrcmActivityMainV2 {

	/**
	 * Input extras; a usable collection id selects edit mode and the other two prefill the fields.
	 */
	public static final String	INTENT_EXTRA_COLLECTION_ID				= "collection_id";
	public static final String	INTENT_EXTRA_TITLE						= "title";
	public static final String	INTENT_EXTRA_CAPTION					= "caption";

	/**
	 * Output extras set on success, holding the text that was submitted.
	 */
	public static final String	INTENT_EXTRA_EDITED_TITLE				= "edited_title";
	public static final String	INTENT_EXTRA_EDITED_CAPTION				= "edited_caption";

	/**
	 * Used as the denominator of the counter labels; for example, 5 characters in the name shows
	 * "5/20".
	 */
	private static int			MAX_TEXT_LENGTH_OF_NAME					= 20;
	private static int			MAX_TEXT_LENGTH_OF_DESCRIPTION			= 400;

	@BindView(R.id.mycolle_list_name_edit_text)
	EditText					myColleListNameEditText;
	@BindView(R.id.mycolle_list_name_text_count)
	TextView					myColleListNameTextCount;
	@BindView(R.id.mycolle_list_caption_edit_text)
	EditText					myColleListCaptionEditText;
	@BindView(R.id.mycolle_list_caption_text_count)
	TextView					myColleListCaptionTextCount;
	@BindView(R.id.apply_btn)
	Button						applyBtn;

	private InputMethodManager	inputMethodManager;
	private RelativeLayout		rootLayout;

	public class MyColleSaveCallback implements ApiWorker.Callback<Void> {
		private String	title;
		private String	caption;

		/**
		 * The values are captured at click time, so the result carries exactly what was sent even
		 * if the fields change while the request runs.
		 */
		public MyColleSaveCallback(String title, String caption) {
			this.title = title;
			this.caption = caption;
		}

		@Override
		public void onAuthorizationRequired(final AuthorizationRequiredException e) {
			showErrorAlertDialog(e);
			hideOverlappedContentLoadingView();
		}

		@Override
		public void onException(final Exception e) {
			showErrorAlertDialog(e);
			hideOverlappedContentLoadingView();
		}

		@Override
		public void onQueued() {
			showOverlapContentLoadingView();
		}

		@Override
		public void onFinish(Void result) {
			hideOverlappedContentLoadingView();

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(INTENT_EXTRA_EDITED_TITLE, title);
			bundle.putString(INTENT_EXTRA_EDITED_CAPTION, caption);
			intent.putExtras(bundle);
			// MyColleMenuActivity reloads its list when it receives this RESULT_OK.
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mycolle_create);
		ButterKnife.bind(this);

		final Intent intent = getIntent();
		// The click handler repeats the same isNotEmpty check on the id, so the mode chosen here
		// and the API call chosen there always agree.
		final boolean isEditMode = StringUtils.isNotEmpty(intent.getStringExtra(INTENT_EXTRA_COLLECTION_ID));
		if (isEditMode) {
			myColleListNameEditText.setText(intent.getStringExtra(INTENT_EXTRA_TITLE));
			myColleListCaptionEditText.setText(intent.getStringExtra(INTENT_EXTRA_CAPTION));
		}

		setTitleBarCloseBtnIcon();
		setTitle(isEditMode ? "リスト編集" : "リスト作成");

		rootLayout = (RelativeLayout) _findViewById(R.id.frame_main_root);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		myColleListNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// length() counts UTF-16 chars, so a character outside the BMP adds 2 to the
				// count.
				int size = s.length();
				myColleListNameTextCount.setText(String.valueOf(size) + "/" + MAX_TEXT_LENGTH_OF_NAME);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		myColleListCaptionEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int size = s.length();
				myColleListCaptionTextCount.setText(String.valueOf(size) + "/" + MAX_TEXT_LENGTH_OF_DESCRIPTION);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		applyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String title = myColleListNameEditText.getText().toString();
				final String caption = myColleListCaptionEditText.getText().toString();
				// The id is read from the intent again at click time rather than reusing
				// isEditMode.
				final String collectionId = getIntent().getStringExtra(INTENT_EXTRA_COLLECTION_ID);

				final MyColleSaveCallback myColleSaveCallback = new MyColleSaveCallback(title, caption);

				if (StringUtils.isNotEmpty(collectionId)) {
					MyCollectionApi.editCollection("MyColleSaveActivity.setOnClickListener", title, caption, collectionId, myColleSaveCallback);
				}
				else {
					MyCollectionApi.createCollection("MyColleSaveActivity.setOnClickListener", title, caption, myColleSaveCallback);
				}
			}
		});
	}

	@Override
	public void finish() {
		// Depends on rootLayout and inputMethodManager having been set in onCreate;
		// HIDE_NOT_ALWAYS asks the keyboard to hide unless it was forced open.
		inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		super.finish();
	}

	@Override
	public String getAnalyticsScreenName() {
		return "MyColle Create Activity";
	}
}
