/*
 * Runs an image search screen whose title bar holds a search field with a dropdown of predicted
 * words and a count beside each, and whose body lists stored keywords. Each text change goes
 * through updateEditText to updateList, which looks for a cached prediction in Realm and either
 * fills the dropdown directly or schedules a debounced PredictWordChannelTask whose onFinish fills
 * the dropdown and caches the result. The keyword list comes from the searchable suggestion
 * provider through SearchSuggestAdapter, reloaded by MyAsyncTaskCursor on every onResume and after
 * onOk clears the lists. predictList and predictCountList are shared by updateList, the task and
 * adjustDropdownHeight, and setupHeaderView must run before any listener fires because it creates
 * editText, clearBtn and predictAdapter.
 */
package jp.lanmezo.android.prcm.activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.CursorAdapter;

import com.fasterxml.jackson.databind.JsonNode;

import io.realm.RealmQuery;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmFileException;
import io.realm.Realm;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.adapter.PredictArrayAdapter;
import jp.lanmezo.android.prcm.api.PredictionApi;
import jp.lanmezo.android.prcm.api.ok.ApiWorker;
import jp.lanmezo.android.prcm.api.ok.WordApi;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.http.PrcmApi;
import jp.lanmezo.android.prcm.model.SearchPredictionWord;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.provider.SuggestionProvider;
import jp.lanmezo.android.prcm.task.MyAsyncTask;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.RealmUtils;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.DashLineView;
import jp.lanmezo.android.prcm.view.buttons.BackButtonTitlebarIconView;
import jp.lanmezo.android.prcm.view.buttons.DeleteAllSearchHistoryTitlebarButton;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * 画像の検索を行う Activity です。
 * 
 */
public class SearchActivity extends PrcmActivityMainV2 {

	// ダイアログIDs
	private static final int DIALOG_ID_CONFIRM_TO_CLEAR = PrcmActivityV2.generateViewId();

	/**
	 * At this many predicted words or more the dropdown is capped at 250 dip; with fewer it wraps
	 * its content.
	 */
	private static final int SUGGEST_LIST_VISIBLE_COUNT = 4;

	private AutoCompleteTextView editText;
	private Button clearBtn;
	/**
	 * Pixels per dip from PrcmDisplay, multiplied into every hard-coded size here; it is set in
	 * onCreate before setupHeaderView, which uses it throughout.
	 */
	private float dip;
	private ListView listView;

	/**
	 * Milliseconds updateCheck waits before sending a prediction request, set by initPrediction.
	 */
	private int predictionWait;
	private boolean isFromTutorialSearchTooltip;

	/**
	 * Parallel lists: the count at index i belongs to the word at index i, and both are replaced
	 * as whole lists by updateList and PredictWordChannelTask.onFinish.
	 */
	private List<String> predictList = new ArrayList<>();
	private List<String> predictCountList = new ArrayList<>();
	/**
	 * Created with the activity, so its posted runnables run on the UI thread; updateCheck uses it
	 * to debounce requests.
	 */
	private Handler handler = new Handler();
	private SearchPredictionWord word;
	/**
	 * URL-encoded form of the current text, used both as the Realm lookup key and as the request
	 * parameter, so cached entries are keyed by the encoded string.
	 */
	private String input;
	/**
	 * Text as it was before the latest edit, captured in beforeTextChanged and sent with the
	 * suggestion-selected analytics event.
	 */
	private String justBeforeKeyword;
	/**
	 * Set only by initPrediction; while false, updateList returns before any cache lookup or
	 * request, so the dropdown stays empty.
	 */
	private boolean isSuggestActivated = false;

	private PredictArrayAdapter predictAdapter;
	private Dialog keywordListClearCompleteDialog;

	private SearchSuggestAdapter adapter;

	public static final String INTENT_EXTRA_IS_FROM_TUTORIAL_SEARCH_TOOLTIP = "is_from_tutorial_search_tooltip";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);

		// バックボタンの非表示.
		final BackButtonTitlebarIconView view = (BackButtonTitlebarIconView) findViewById(R.id.titlebar_back_btn);
		if (view != null) {
			view.setVisibility(View.GONE);
		}

		initializeAdFooter(PrcmApi.AdType.SEARCH, PrcmApi.AdStatusV1.FIVE);
        setNavigationIconStateSearch(true);
		// Must precede setupHeaderView, which sizes its views and offsets from this factor.
		dip = PrcmDisplay.getRelativeDensity(getContext());
		setupHeaderView();
		// 予測の初期化.
		initPrediction(FirebaseUtils.getSuggestTargetValue(), FirebaseUtils.getSuggestWaitValue());
		// 予測のキャッシュを削除します。
		RealmUtils.deleteSuggestCache();
		setUpListView();

		// Read here so that the first keyboard search on this screen logs one extra tooltip event,
		// after which onEditorAction clears the flag.
		isFromTutorialSearchTooltip = getIntent().getBooleanExtra(INTENT_EXTRA_IS_FROM_TUTORIAL_SEARCH_TOOLTIP, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {
		// titlebar_text_layout は LinearLayout として生成します。
		final int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", -1);
		// The inflater calls this for every view; the one whose android:id is titlebar_text_layout
		// is built as a plain LinearLayout whatever its tag, and -1 is returned when a view has no
		// id.
		if (id == R.id.titlebar_text_layout) {
			return new LinearLayout(context, attrs);
		}
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * ヘッダーの設定を行います。
	 */
	private void setupHeaderView() {
		// ヘッダーレイアウト取得
		final RelativeLayout headerLayout = (RelativeLayout) _findViewById(R.id.frame_main_header);
		if (headerLayout == null) {
			// Crashlytics に記録して終了します。
			NullPointerException e = new NullPointerException("SearchActivity.headerLayout is null.");
			Log.printStackTrace(e);
			CrashlyticsUtils.recordException(e);
			finish();
			return;
		}

		// 既存のTextViewを削除
		final View titlebarTextLayout = _findViewById(R.id.titlebar_text_layout);
		headerLayout.removeView(titlebarTextLayout);

		// EditTextを配置
		final FrameLayout frame = new FrameLayout(getContext());
		// Reusing the removed view's id keeps later lookups by that id pointing at this frame.
		frame.setId(R.id.titlebar_text_layout);
		headerLayout.addView(frame);

		// 検索履歴削除ボタン
		final DeleteAllSearchHistoryTitlebarButton deleteAllHistoryBtn = new DeleteAllSearchHistoryTitlebarButton(
				getContext());
		// The id lets the frame be placed LEFT_OF this button below.
		deleteAllHistoryBtn.setId(R.id.search_history_trash_btn);
		deleteAllHistoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                PrcmDialogFragment d = new PrcmOkCancelDialog();
				d.setMessage("キーワードリストをクリアしますがよろしいですか？\n" +
						"なお、ホーム画面のキーワードリストもクリアされます。");
                // The user's answer comes back through onOk with DIALOG_ID_CONFIRM_TO_CLEAR.
                showDialog(d, DIALOG_ID_CONFIRM_TO_CLEAR, "confirm_clear_search_history_dialog");
				TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("search_history_all_clear");
            }
        });
        headerLayout.addView(deleteAllHistoryBtn);
        // addView without params gives the child RelativeLayout params generated by the parent, so
        // this cast only holds after the view was added.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deleteAllHistoryBtn.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        params = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, R.id.titlebar_back_btn);
        params.addRule(RelativeLayout.LEFT_OF, R.id.search_history_trash_btn);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // onCreate hides the back button with GONE, and with alignWithParent the RIGHT_OF rule
        // then falls back to the parent's left edge.
        params.alignWithParent = true;
        params.leftMargin = (int) (14 * dip);

		// EditTextをつくる
		frame.removeView(_findViewById(R.id.titlebar_text));

		View header = getLayoutInflater().inflate(R.layout.header_edittext_layout, null);
		final AutoCompleteTextView edit = (AutoCompleteTextView) header
				.findViewById(R.id.header_edittext_layout);
		// Takes the id of the removed title text so lookups of R.id.titlebar_text find this field.
		edit.setId(R.id.titlebar_text);
		edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edit.setDropDownVerticalOffset((int) (-6 * dip));
		edit.setDropDownHorizontalOffset((int) (-5 * dip));
		edit.setSingleLine(true);

		final Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		final int width = size.x;
		// Dropdown width is the screen width minus 49 dip; for example 1080 px at a factor of 3
		// gives 1080 - 147 = 933 px.
		edit.setDropDownWidth(width - (int) (49 * dip));

		frame.addView(edit);
		editText = edit;

		final Button button = new Button(getContext());

		button.setBackgroundResource(R.drawable.ic_close);
		button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		final int buttonSize = (int) (20 * dip);
		final RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		buttonLayoutParams.rightMargin = (int) (6 * dip);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		button.setLayoutParams(buttonLayoutParams);
		// Stays hidden until updateEditText sees focused, non-empty text.
		button.setVisibility(View.GONE);
		clearBtn = button;

		// Predict
		predictAdapter = new PredictArrayAdapter(this, R.layout.predict_list_item);
		edit.setAdapter(predictAdapter);

		// The 52 dip tap area on the right of the frame is larger than the 20 dip icon, and the
		// click listener is set on this container, not on the button.
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (52 * dip),
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		// clear search keyword
		final RelativeLayout keywordClearLayout = new RelativeLayout(getContext());
		keywordClearLayout.setLayoutParams(layoutParams);

		// クリアボタンを追加
		keywordClearLayout.addView(button);
		keywordClearLayout.setOnClickListener(new CloseButtonOnClickListener());

		frame.addView(keywordClearLayout);

		edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The casts below assume each predict_list_item row is a LinearLayout holding the
				// word in its second child.
				searchNoLoginHandler();
				incrementSearchCountForSearchLaunchModal();
				final LinearLayout layout = (LinearLayout) view;
				final TextView textView = (TextView) layout.getChildAt(1);
				TreasureDataUtils.getInstance(SearchActivity.this).uploadImpEvent(textView.getText().toString(),
						"Select Suggest Word", justBeforeKeyword);
				startActivity(getActivityLauncher().showSearchGridActivityIntent(textView.getText().toString(), true));
			}
		});

		edit.setOnEditorActionListener(new TitlebarSearchTextOnEditorActionListener());

		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Also runs after programmatic setText, so the clear button's setText("") empties
				// the dropdown and hides the button through this path.
				updateEditText(editText.hasFocus(), s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				justBeforeKeyword = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus changes while the window is not visible are ignored, so no dropdown is
				// shown then.
				if (v.getWindowVisibility() == View.VISIBLE) {
					updateEditText(hasFocus, editText.getText().toString());
				}
			}
		});
	}

	private void initPrediction(long tValue, double wValue) {
		// viewUserId % 10 puts the user in bucket 0 to 9; with tValue 5, id 1234 gives 4 and turns
		// prediction on, while tValue 0 turns it off for every non-negative id.
		long target = getApiAccessKey().viewUserId % 10;
		if (target < tValue) {
			isSuggestActivated = true;
		}
		// wValue is converted to milliseconds before truncation. For example, 1.5 gives 1500 ms
		// and 0.4 gives 400 ms.
		predictionWait = (int) (wValue * 1000);
	}

	/**
	 * ログインしていない場合、検索回数をインクリメントします。
	 */
	private void searchNoLoginHandler() {
		// Only logged-out users are counted.
		if (getContext().isLoggedIn() == false) {
			int count = Preferences.getSearchCount(this);
			Preferences.setSearchCount(this, ++count);
		}
	}

	/**
	 * ログインしていない場合、検索ランチモーダル用の検索回数を更新します。
	 */
	private void incrementSearchCountForSearchLaunchModal() {
		if (!getContext().isLoggedIn()) {
			// The modal counter is derived from the general search count plus one, not from its
			// own stored value.
			int count = Preferences.getSearchCount(getContext());
			Preferences.setSearchCountForSearchLaunchModal(getContext(), ++count);
		}
	}

	private void refreshSearchKeywordList() {
		// Scrolls back to the top, then reloads the cursor off the UI thread.
		listView.scrollTo(0, 0);
		final MyAsyncTaskCursor task = new MyAsyncTaskCursor();
		task.execute();
	}

	private void setUpListView() {
		// Get the list view
		listView = (ListView) findViewById(R.id.listview);

		StateListDrawable stateList = new StateListDrawable();
		ColorDrawable d = new ColorDrawable(0xfff0f1f1);

		stateList.addState(new int[] { android.R.attr.state_focused }, d);
		stateList.addState(new int[] { android.R.attr.state_selected }, d);
		stateList.addState(new int[] { android.R.attr.state_pressed }, d);
		// The same color drawable marks focused, selected and pressed rows.
		listView.setSelector(stateList);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		// The searchable configuration of SearchPicsScrollActivity supplies the authority, path
		// and selection that getSuggestions builds its query from.
		SearchableInfo info = searchManager.getSearchableInfo(new ComponentName(getApplicationContext(),
				SearchPicsScrollActivity.class));

		// Link the listview to the search adapter
		adapter = new SearchSuggestAdapter(info);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Get the search word
				LinearLayout layout = (LinearLayout) view;
				// Rows come from SearchSuggestAdapter.newView, where the keyword TextView is child
				// 0.
				TextView textView = (TextView) layout.getChildAt(0);

				searchNoLoginHandler();
				startActivity(getActivityLauncher().showSearchGridActivityIntent(textView.getText().toString(), true));
				TreasureDataUtils.getInstance(SearchActivity.this).uploadImpEvent(textView.getText().toString(),
						"Image Search List", null);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume makes the list current when the user returns from a search.
		refreshSearchKeywordList();
	}

	/**
	 * キーワードクリアボタンのクリックリスナです。
	 */
	public class CloseButtonOnClickListener implements View.OnClickListener {
		/**
		 * Private so that only this activity creates the listener.
		 */
		private CloseButtonOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			// Setting empty text runs afterTextChanged, which clears the predictions and hides
			// this button too.
			editText.setText("");
			clearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public String getAnalyticsScreenName() {
		return "Search";
	}

	/**
	 * サジェストとして検索文字列を返す DB の Adapter
	 */
	public class SearchSuggestAdapter extends CursorAdapter {

		/**
		 * Sent as the limit query parameter, so at most 50 stored keywords are requested.
		 */
		private static final int QUERY_LIMIT = 50;

		private final SearchableInfo mSearchable;

		public SearchSuggestAdapter(SearchableInfo searchable) {
			// Starts with no cursor; MyAsyncTaskCursor supplies one through changeCursor.
			super(getContext(), null, true);
			mSearchable = searchable;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final LinearLayout layout = (LinearLayout) view;
			final TextView tv = (TextView) layout.getChildAt(0);
			tv.setText(getColumnString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1));
		}

		@Override
		public CharSequence convertToString(Cursor cursor) {
			if (cursor == null) {
				return null;
			}

			String query = getColumnString(cursor, SearchManager.SUGGEST_COLUMN_QUERY);
			if (query != null) {
				return query;
			}

			if (mSearchable.shouldRewriteQueryFromData()) {
				String dataQuery = getColumnString(cursor, SearchManager.SUGGEST_COLUMN_INTENT_DATA);
				if (dataQuery != null) {
					return dataQuery;
				}
			}

			if (mSearchable.shouldRewriteQueryFromText()) {
				String textQuery = getColumnString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1);
				if (textQuery != null) {
					return textQuery;
				}
			}

			return null;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Each row is a vertical LinearLayout holding a 49 dip TextView at index 0 and a
			// DashLineView at index 1, the layout bindView and the list click listener rely on.
			float dip = PrcmDisplay.getRelativeDensity(context);
			LinearLayout view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);
			int p = (int) (10 * dip);
			view.setPadding(p, 0, p, 0);
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextColor(getResources().getColor(R.color.v2_font_color));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (15 * dip));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (49 * dip));
			layoutParams.leftMargin = (int) (5 * dip);
			view.addView(textView, layoutParams);
			view.addView(new DashLineView(context));
			return view;
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// A null constraint becomes an empty string, which asks the provider for all entries.
			String query = (constraint == null) ? "" : constraint.toString();

			try {
				return getSuggestions(query);
			} catch (RuntimeException ex) {
				Log.printStackTrace(ex);
				return null;
			}
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		private Cursor getSuggestions(String query) {
			if (mSearchable == null) {
				return null;
			}

			String authority = mSearchable.getSuggestAuthority();
			if (authority == null) {
				return null;
			}

			Uri.Builder uriBuilder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority);

			// if content path provided, insert it now
			final String contentPath = mSearchable.getSuggestPath();
			if (contentPath != null) {
				uriBuilder.appendEncodedPath(contentPath);
			}

			// append standard suggestion query path
			uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);

			// get the query selection, may be null
			String selection = mSearchable.getSuggestSelection();
			// inject query, either as selection args or inline
			String[] selArgs = null;
            if (selection != null) {
            	String[] selectionArgs = {query};
                selArgs = selectionArgs;
            } else {
                uriBuilder.appendPath(query);
            }

			// finally, make the query
			uriBuilder.appendQueryParameter("limit", String.valueOf(QUERY_LIMIT));
			Uri uri = uriBuilder.build();
			// mContext is the context CursorAdapter was built with.
			return mContext.getContentResolver().query(uri, null, selection, selArgs, null);
		}

		private String getColumnString(Cursor cursor, String columnName) {
			return getStringOrNull(cursor, cursor.getColumnIndex(columnName));
		}

		private String getStringOrNull(Cursor cursor, int col) {
			// getColumnIndex returns -1 for a missing column, which maps to null here.
			if (col == -1) {
				return null;
			}
			try {
				return cursor.getString(col);
			} catch (Exception e) {
				Log.printStackTrace(e);
				return null;
			}
		}
	}

	/**
	 * サジェストの表示を行います。
	 * 
	 * @param isFocus
	 *            入力フォーカスかどうか。
	 * @param text
	 *            入力された文字列。
	 */
	private void updateEditText(boolean isFocus, String text) {
		final int length = text.length();
		// Text of 1 to 19 characters looks up predictions; empty text or 20 or more characters
		// clears both lists and the adapter, so a 20-character entry shows no dropdown.
		if (length >= 1 && length < 20) {
			updateList(text);
		} else {
			predictAdapter.clear();
			predictList.clear();
			predictCountList.clear();
			adjustDropdownHeight();
		}

		// サジェストを表示するかどうか。
		if (isFocus && !text.isEmpty()) {
			// The clear button and dropdown appear only when the field has focus and holds text.
			clearBtn.setVisibility(View.VISIBLE);
			editText.showDropDown();
		} else {
			clearBtn.setVisibility(View.GONE);
		}
	}

	private void updateCheck(final String inputString) {
		// Cancelling any pending post means only the last input within predictionWait reaches the
		// network; with 500 ms, typing "a" then "ab" 300 ms apart sends one request for "ab".
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PredictWordChannelTask task = new PredictWordChannelTask(inputString, predictAdapter);
				// The task runs on the shared API channel at high priority; its result arrives in
				// onFinish.
				Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
			}
		}, predictionWait);
	}

	private void updateList(String inputString) {
		// Reset first so a failed encoding leaves an empty string rather than the previous word.
		input = "";
		try {
			input = URLEncoder.encode(inputString, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isSuggestActivated) {
			return;
		}
		try {
			RealmUtils.getRealm(getApplicationContext(), "search_prediction_word_with_count")
					.executeTransaction(new Realm.Transaction() {
						@Override
						public void execute(Realm realm) {
							RealmQuery<SearchPredictionWord> wordQuery = realm.where(SearchPredictionWord.class);

							// Entries are written by PredictWordChannelTask.onFinish under the
							// same encoded word.
							wordQuery.equalTo("word", input);
							word = wordQuery.findFirst();
							if (word == null) {
								/* prediction start */
								updateCheck(input);
							} else {
								// Stored lists are comma-joined; an empty string means the server
								// had no predictions, so the dropdown is cleared without asking
								// again.
								if (!word.getList().equals("")) {
									predictList = new ArrayList<String>(Arrays.asList(word.getList().split(",")));
									predictCountList = new ArrayList<String>(Arrays.asList(word.getCountList().split(
											",")));

									// UI スレッドでアダプタを更新
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											predictAdapter.clear();
											predictAdapter.setResultCountList(predictCountList);
											predictAdapter.addAll(predictList);
											adjustDropdownHeight();
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											predictAdapter.clear();
											adjustDropdownHeight();
										}
									});
								}
							}

							realm.close();
						}
					});
		} catch (RealmFileException | RealmError | UnsatisfiedLinkError e) {
			Log.printStackTrace(e);
			CrashlyticsUtils.recordException(e);
		}
	}

	/**
	 * サジェストのドロップダウンの高さを調整します。
	 */
	private void adjustDropdownHeight() {
		if (predictList.size() >= SUGGEST_LIST_VISIBLE_COUNT) {
			editText.setDropDownHeight((int) (250 * dip));
		} else {
			editText.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Requests predictions for one encoded input, shows them in the dropdown and caches them in
	 * Realm so updateList can later answer the same input without a request.
	 */
	public class PredictWordChannelTask extends ApiChannelTask<JsonNode> {

		/**
		 * Already URL-encoded by updateList; it becomes the word key of the cached entry.
		 */
		private final String parameter;
		private final PredictArrayAdapter predictAdapter;

		public PredictWordChannelTask(String parameter, PredictArrayAdapter predictAdapter) {
			super(new Handler());
			this.parameter = parameter;
			this.predictAdapter = predictAdapter;
		}

		@Override
		public JsonNode doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			// Runs on the channel's worker rather than the UI thread.
			return PredictionApi.getPrediction(parameter);
		}

		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e) {
			onException(e);
		}

		@Override
		public void onException(Exception e) {
		}

		@Override
		public void onFinish(JsonNode response) throws Channel.RetryTaskDelayedSignal {
			super.onFinish(response);

			// These assign the activity's fields, not locals. adjustDropdownHeight reads them;
			// the Realm write below reads copies taken after they are filled.
			predictList = new ArrayList<String>();
			predictCountList = new ArrayList<String>();

			// Each element is a two-item array of word and count; [["cat","120"],["cats","30"]]
			// gives words [cat, cats] and counts [120, 30].
			for (JsonNode jsonList : response) {
				predictList.add(jsonList.get(0).asText());
				predictCountList.add(jsonList.get(1).asText());
			}
			final List<String> words = new ArrayList<String>(predictList);
			final List<String> counts = new ArrayList<String>(predictCountList);

			try {
				RealmUtils.getRealm(SearchActivity.this.getContext(), "search_prediction_word_with_count")
						.executeTransactionAsync(new Realm.Transaction() {
							@Override
							public void execute(Realm realm) {
								SearchPredictionWord predictionWord = realm.createObject(SearchPredictionWord.class);
								Date currentTime = new Date();
								predictionWord.setWord(parameter);

								StringBuilder s = new StringBuilder();
								if (words.size() >= 1) {
									for (String i : words) {
										s.append(i).append(",");
									}
									// Drops the trailing separator, so [cat, cats] is stored as
									// "cat,cats"; an empty list stays "", which updateList reads
									// as no predictions.
									s.deleteCharAt(s.lastIndexOf(","));
								}

								predictionWord.setList(s.toString());

								StringBuilder joinedCounts = new StringBuilder();
								if (counts.size() >= 1) {
									for (String i : counts) {
										joinedCounts.append(i).append(",");
									}
									joinedCounts.deleteCharAt(joinedCounts.lastIndexOf(","));
								}

								predictionWord.setCountList(joinedCounts.toString());
								predictionWord.setCreatedAt(currentTime);
							}
						});
			} catch (RealmFileException | RealmError | UnsatisfiedLinkError e) {
				Log.printStackTrace(e);
				CrashlyticsUtils.recordException(e);
			}

			// The adapter is refreshed right away, without waiting for the asynchronous Realm
			// write or depending on its success.
			predictAdapter.clear();
			predictAdapter.setResultCountList(predictCountList);
			predictAdapter.addAll(predictList);
			adjustDropdownHeight();
		}

		@Override
		public void onQueued() {
			super.onQueued();
		}

		@Override
		public String getKey() {
			return "SearchPicsScrollActivity:onNewIntent:wordRecommend";
		}
	}

	/**
	 * 入力テキストのEDITORACTIONです。
	 */
	public class TitlebarSearchTextOnEditorActionListener implements TextView.OnEditorActionListener {
		/**
		 * Private so that only this activity creates the listener.
		 */
		private TitlebarSearchTextOnEditorActionListener() {
		}

		@Override
		public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {

			// Only Enter key events are handled; any other call returns false and leaves the
			// action to the system, and Enter key-down is consumed so a press searches once, on
			// key-up.
			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				switch (event.getAction()) {
				case KeyEvent.ACTION_UP:
					break;
				default:
					return true;
				}
			} else {
				return false;
			}
			final String query = v.getText().toString();

			if (TextUtils.isEmpty(query)) {
				PrcmToast.show(SearchActivity.this, "検索するキーワードを入力してください");
				// An empty field shows a toast and starts no search.
				return false;
			} else {
				searchNoLoginHandler();
				incrementSearchCountForSearchLaunchModal();
				TreasureDataUtils.getInstance(SearchActivity.this).uploadImpEvent(query,
						"Search Form", editText.getText().toString());
				if (isFromTutorialSearchTooltip) {
					// Cleared first so the tooltip event is logged for one search only.
					isFromTutorialSearchTooltip = false;
					TreasureDataUtils.getInstance(SearchActivity.this).uploadEventsToActivity(
							"click_home_search_suggest", "tooltip");
				}
				startActivity(getActivityLauncher().showSearchGridActivityIntent(query, true));
			}
			return true;
		}
	}

	/**
	 * キーワードリストをバックグラウンドで取得します。
	 * 
	 */
	public class MyAsyncTaskCursor extends MyAsyncTask<Cursor> {
		private MyAsyncTaskCursor() {
		}

		@Override
		public Cursor __doInBackground() throws Throwable {
			// An empty query lists every stored keyword up to the limit.
			return adapter.getSuggestions("");
		}

		@Override
		public void __onPostExecute(Cursor result) {
			// changeCursor swaps in the new cursor and closes the previous one.
			adapter.changeCursor(result);
		}
	}

	@Override
	public void onOk(int dialogId, PrcmDialogFragment dialogFragment) {
		// Only the clear-history confirmation is handled here.
		if (DIALOG_ID_CONFIRM_TO_CLEAR == dialogId) {
			// 各所にあるキーワードリストをクリアします。
			SearchHistoryUtil.deleteHistoryAll(getContext());
			SuggestionProvider.clearHistory(getContext());

			WordApi.getDefaultWordList(new ApiWorker.Callback<ArrayList<String>>() {
				@Override
				public void onFinish(ArrayList<String> response) {
					// The default words are saved first, so the refresh below shows them instead
					// of an empty list.
					SearchHistoryUtil.saveWordList(getApplicationContext(), response);

					// 画面上のキーワードリストをクリアします。
					refreshSearchKeywordList();
					// 削除が完了したことを通知します。
                    keywordListClearCompleteDialog = new Dialog(getContext());
                    keywordListClearCompleteDialog.setContentView(R.layout.dialog_view_after_clear_search_history);

                    // Showing a dialog on a finishing activity is skipped.
                    if (!isFinishing()) {
						keywordListClearCompleteDialog.show();
					}
				}

				@Override
				public void onQueued() {
				}

				@Override
				public void onAuthorizationRequired(AuthorizationRequiredException e) {
				}

				@Override
				public void onException(Exception e) {
				}
			});
			TreasureDataUtils.getInstance(this).uploadEventsToActivity("search_history_all_clear_yes");
		}
	}

	public void closeDialog(View v) {
		// keywordListClearCompleteDialog is assigned in onOk's success callback, which creates it
		// before showing it.
		keywordListClearCompleteDialog.dismiss();
	}

}
