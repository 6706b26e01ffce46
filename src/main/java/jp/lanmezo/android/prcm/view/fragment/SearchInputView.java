/*
 * Puts an autocomplete search field and a clear button in the parent activity's header, and feeds
 * the field with prediction words. Each text change goes through updateEditText to updateList.
 * updateList URL-encodes the text and looks it up in a Realm cache. A cache hit fills the adapter
 * directly. A miss goes through updateCheck, which waits, then queues a PredictWordChannelTask;
 * that task writes the API result to the cache and fills the adapter. Picking a suggestion or
 * pressing Enter opens the search result screen, logs analytics, and bumps search counters for
 * logged-out users. predictList and predictCountList are shared by both fill paths and read by
 * adjustDropdownHeight.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmFileException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.adapter.PredictArrayAdapter;
import jp.lanmezo.android.prcm.api.PredictionApi;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.model.SearchPredictionWord;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.RealmUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class SearchInputView extends RelativeLayout {
    private AutoCompleteTextView editText;
    private Button clearBtn;
    /**
     * Density factor. Every pixel size in this view is a dp count multiplied by it.
     */
    private float dip;
    /**
     * Written in beforeTextChanged, so it holds the text as it was before the latest edit. It is
     * sent as the event label when a suggestion is picked.
     */
    private String justBeforeKeyword;
    /**
     * Parallel to predictCountList: the count at index i belongs to the word at index i.
     */
    private List<String> predictList = new ArrayList<>();
    private List<String> predictCountList = new ArrayList<>();
    /**
     * Created on the thread that builds the view, so delayed runnables run on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    private PredictArrayAdapter predictAdapter;
    private PrcmActivityMainV2 parentActivity;
    /**
     * Set once in initPrediction. While false, updateList never consults the cache or the API.
     */
    private boolean isSuggestActivated = false;
    /**
     * Delay in milliseconds between the last keystroke and the prediction request.
     */
    private int predictionWait;
    private SearchPredictionWord word;
    /**
     * URL-encoded form of the latest text. It serves as both the cache key and the API parameter.
     */
    private String input;

    private static final int SUGGEST_LIST_VISIBLE_COUNT_FOR_HOME = 3;

    public SearchInputView(Context context, PrcmActivityMainV2 prcmActivityMainV2) {
        super(context);
        // parentActivity must be set before initialize(), because initPrediction reads the
        // activity's API access key.
        commonInit(prcmActivityMainV2);
    }

    private void commonInit(PrcmActivityMainV2 prcmActivityMainV2) {
        this.parentActivity = prcmActivityMainV2;
        initialize();
        setupHeaderView();
    }

    private void initialize() {
        dip = PrcmDisplay.getRelativeDensity(getContext());
        initPrediction(FirebaseUtils.getSuggestTargetValue(), FirebaseUtils.getSuggestWaitValue());
        RealmUtils.deleteSuggestCache();
    }

    private void setupHeaderView() {
        FrameLayout centerLayout = new FrameLayout(getContext());
        centerLayout.setId(R.id.titlebar_text_layout);
        // addView gives centerLayout default RelativeLayout params, so the getLayoutParams() cast
        // below works only after this call.
        SearchInputView.this.addView(centerLayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, R.id.titlebar_back_btn);// HeaderViewの戻るボタンの横に設置
        params.addRule(RelativeLayout.LEFT_OF, R.id.titlebar_talk_create_icon_button);// HeaderViewのお題投稿ボタンの左に設置
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        centerLayout.removeView(parentActivity.findViewById(R.id.titlebar_text));
        //ヘッダータイトルテキストの代わりにエディットテキストを登録
        View view = parentActivity.getLayoutInflater().inflate(R.layout.header_edittext_layout, null);
        editText = view.findViewById(R.id.header_edittext_layout);
        editText.setId(R.id.titlebar_text);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        customEditTextForHome(editText);
        centerLayout.addView(editText);

        // 閉じるボタン
        clearBtn = new Button(getContext());
        clearBtn.setBackgroundResource(R.drawable.ic_close);
        clearBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // A 20dp square icon, 6dp from the right edge and centred vertically.
        RelativeLayout.LayoutParams clearBtnParams = new RelativeLayout.LayoutParams(
                (int)(20*dip), (int)(20*dip));
        clearBtnParams.rightMargin = (int) (6 * dip);
        clearBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        clearBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);

        clearBtn.setLayoutParams(clearBtnParams);

        clearBtn.setVisibility(View.GONE);

        predictAdapter = new PredictArrayAdapter(getContext(),
                R.layout.predict_list_item);
        editText.setAdapter(predictAdapter);

        RelativeLayout clearButtonContainer = new RelativeLayout(getContext());
        // The 52dp-wide container is what receives the click, giving a touch area larger than the
        // 20dp icon.
        FrameLayout.LayoutParams clearBtnContainerParams = new FrameLayout.LayoutParams(
                (int) (52 * dip),
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        clearButtonContainer.setLayoutParams(clearBtnContainerParams);
        clearButtonContainer.addView(clearBtn);
        clearButtonContainer.setOnClickListener(new CloseButtonOnClickListener());
        centerLayout.addView(clearButtonContainer);

        editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LinearLayout layout = (LinearLayout) view;
                // Assumes each suggestion row is a LinearLayout whose child at index 1 is the word
                // TextView.
                TextView text = (TextView) layout.getChildAt(1);

                TreasureDataUtils.getInstance(getContext()).uploadImpEvent(text.getText().toString(), "Select Suggest Word", justBeforeKeyword);

                SearchInputView.this.parentActivity.startActivity(SearchInputView.this.parentActivity.getActivityLauncher().showSearchGridActivityIntent(text.getText().toString(), true));

                trackEventForHomeTab();
                if (!SearchInputView.this.parentActivity.getPrcmContext().isLoggedIn()) {
                    // The launch-modal counter is set from the general search count plus one, not
                    // from its own previous value.
                    Preferences.setSearchCountForSearchLaunchModal(SearchInputView.this.parentActivity, Preferences.getSearchCount(getContext()) + 1);
                }
            }
        });

        editText.setOnEditorActionListener(new TitlebarSearchTextOnEditorActionListener());

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                justBeforeKeyword = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also fires for programmatic changes, such as the clear button's setText("").
                updateEditText(editText.hasFocus(), editable.toString());
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Focus changes while the window is not visible are ignored.
                if( v.getWindowVisibility() == View.VISIBLE ) {
                    updateEditText(hasFocus, editText.getText().toString());
                }
            }
        });
    }

    private void customEditTextForHome(AutoCompleteTextView autoCompleteTextView) {
        autoCompleteTextView.setId(R.id.titlebar_search_text);
        autoCompleteTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.v2_renewal_blue_gray));
        autoCompleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(12*dip));
        autoCompleteTextView.setHint("キーワードで検索");
        autoCompleteTextView.setHintTextColor(ContextCompat.getColor(getContext(), R.color.v2_renewal_blue_gray));
        autoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        autoCompleteTextView.setBackgroundResource(R.drawable.talktop_search_text_border);
        autoCompleteTextView.setCompoundDrawablePadding((int)(11*dip));
        autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tab_search_off,0, 0, 0);
        autoCompleteTextView.setLines(1);
        autoCompleteTextView.setSingleLine(true);
        autoCompleteTextView.setDropDownVerticalOffset((int)(0*dip));
    }

    private void trackEventForHomeTab() {
        FirebaseUtils.logEvent(getContext(), "home_search_form_jump_search_result");
        TreasureDataUtils.getInstance().uploadEventsToActivity("home_search_form", "jump_search_result");
        AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), "home_search_form", "jump_search_result", null, null, null);
    }

    private void initPrediction(long appearanceTarget, double waitTime) {
        // Gates suggestions by the last digit of the user id. For example, with a target of 3, ids
        // ending in 0, 1 or 2 (when non-negative) get suggestions. A target of 0 disables them for
        // everyone.
        if (parentActivity.getApiAccessKey().viewUserId % 10 < appearanceTarget) {
            isSuggestActivated = true;
        }
        // Converts seconds to milliseconds, so 0.5 becomes 500.
        predictionWait = (int) (waitTime * 1000);
    }

    public class TitlebarSearchTextOnEditorActionListener implements TextView.OnEditorActionListener {
        private TitlebarSearchTextOnEditorActionListener() {}

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The search runs only when a key event is supplied. Calls with a null event fall
            // through and return false.
            if (event != null) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_ENTER:
                        // Consumes ENTER key-down without acting, so the search fires once, on
                        // key-up.
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            return true;
                        }
                    {
                        String editable = v.getText().toString();
                        // Empty text shows a toast, returns false, and does not navigate.
                        if (TextUtils.isEmpty(editable)) {
                            PrcmToast.show(getContext(), "検索するキーワードを入力してください");
                            return false;
                        }
                        TreasureDataUtils.getInstance(parentActivity).uploadImpEvent(editable, "Search Form", editText.getText().toString());

                        if (!parentActivity.getPrcmContext().isLoggedIn()) {
                            // For logged-out users, both the general search count and the
                            // launch-modal count are incremented before navigating.
                            Preferences.setSearchCount(parentActivity, Preferences.getSearchCount(parentActivity) + 1);
                            Preferences.setSearchCountForSearchLaunchModal(parentActivity, Preferences.getSearchCount(getContext()) + 1);
                        }

                        // 検索結果画面へ
                        SearchInputView.this.parentActivity.startActivity(SearchInputView.this.parentActivity.getActivityLauncher().showSearchGridActivityIntent(editable, true));
                        trackEventForHomeTab();
                        return true;
                    }
                    default:
                        return false;
                }
            }
            return false;
        }
    }

    public class CloseButtonOnClickListener implements View.OnClickListener {
        private CloseButtonOnClickListener() {}

        @Override
        public void onClick(View v) {
            // Clearing the text also goes through the TextWatcher, so the suggestions are cleared
            // as well.
            editText.setText("");
            clearBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 入力が一定時間止まってから予測ワードを取得する
     */
    private void updateCheck(String input) {
        // Debounce: dropping every pending callback means only the last input within the wait is
        // requested. With a 500 ms wait, typing "a" then "ab" 200 ms apart sends only "ab".
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Built inside the delayed runnable, so its new Handler binds to the same looper
                // as handler.
                PredictWordChannelTask task = new PredictWordChannelTask(input, predictAdapter);
                Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
            }
        }, predictionWait);
    }

    public class PredictWordChannelTask extends ApiChannelTask<JsonNode> {

        private final String parameter;

        private final PredictArrayAdapter predictAdapter;

        public PredictWordChannelTask(String word, PredictArrayAdapter predictArrayAdapter) {
            super(new Handler());
            parameter = word;
            predictAdapter = predictArrayAdapter;
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // Authorization failures are routed to onException and dropped like any other error,
            // which leaves the suggestions unchanged.
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            // Ignore
        }

        @Override
        public void onQueued() {
            super.onQueued();
        }

        @Override
        public JsonNode doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return PredictionApi.getPrediction(parameter);
        }

        @Override
        public void onFinish(JsonNode node) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(node);
            predictList = new ArrayList<>();
            predictCountList = new ArrayList<>();
            // Expects an array of [word, count] pairs. For example, [["cat","120"],["cats","30"]]
            // yields words [cat, cats] and counts [120, 30].
            for (JsonNode child : node) {
                predictList.add(child.get(0).asText());
                predictCountList.add(child.get(1).asText());
            }
            // Snapshot copies, so the async transaction is unaffected by later reassignment or
            // clear() of the shared lists.
            final List<String> words = new ArrayList<>(predictList);
            final List<String> counts = new ArrayList<>(predictCountList);
            try {
                // The write is asynchronous, so the adapter below is filled without waiting for
                // the cache.
                RealmUtils.getRealm(SearchInputView.this.getContext(), "search_prediction_word_with_count").executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        SearchPredictionWord searchPredictionWord = (SearchPredictionWord) realm.createObject(SearchPredictionWord.class);
                        Date date = new Date();
                        // The cache key is the URL-encoded text, matching the lookup in
                        // updateList.
                        searchPredictionWord.setWord(parameter);

                        StringBuilder listSb = new StringBuilder();
                        if (words.size() >= 1) {
                            for (String l : words) {
                                listSb.append(l).append(",");
                            }

                            // Drops the trailing comma, so [cat, cats] is stored as "cat,cats". An
                            // empty result is stored as "", which updateList treats as a cached
                            // no-result.
                            listSb.deleteCharAt(listSb.lastIndexOf(","));

                        }
                        searchPredictionWord.setList(listSb.toString());

                        StringBuilder countSb = new StringBuilder();
                        if (counts.size() >= 1) {
                            for (String c : counts) {
                                countSb.append(c).append(",");
                            }

                            countSb.deleteCharAt(countSb.lastIndexOf(","));
                        }

                        searchPredictionWord.setCountList(countSb.toString());
                        searchPredictionWord.setCreatedAt(date);
                    }
                });
            } catch (RealmFileException | RealmError | UnsatisfiedLinkError e) {
                Log.printStackTrace(e);
                CrashlyticsUtils.recordException(e);
            }

            // The counts are set before addAll, so the adapter has them when the rows are added.
            predictAdapter.clear();
            predictAdapter.setResultCountList(predictCountList);
            predictAdapter.addAll(predictList);
            adjustDropdownHeight();
        }

        @Override
        public String getKey() {
            return "SearchPicsScrollActivity:onNewIntent:wordRecommend";
        }
    }

    private void updateEditText(boolean hasFocus, String text) {
        int textLength = text.length();

        //サジェスト表示条件
        if (textLength >= 1 && textLength < 20) {
            updateList(text);
        } else {
            //データ削除
            predictAdapter.clear();
            predictList.clear();
            predictCountList.clear();
            adjustDropdownHeight();
        }

        //クリアボタン表示条件
        if (hasFocus && !text.isEmpty()) {
            clearBtn.setVisibility(View.VISIBLE);
            editText.showDropDown();
        } else {
            clearBtn.setVisibility(View.GONE);
        }
    }

    private void updateList(String s) {
        // Reset first, so if encoding fails the lookup and request use "".
        input = "";
        try {
            input = java.net.URLEncoder.encode(s, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isSuggestActivated) return;

        try {
            // A synchronous transaction on the calling thread. Cache hits fill the adapter without
            // a network request.
            RealmUtils.getRealm(parentActivity.getApplicationContext(), "search_prediction_word_with_count").executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmQuery<SearchPredictionWord> query = realm.where(SearchPredictionWord.class);
                    query.equalTo("word", input);
                    word = (SearchPredictionWord) query.findFirst();
                    if (word == null) {
                        // A cache miss schedules the delayed API request.
                        updateCheck(input);
                    } else if (!word.getList().equals("")) {

                        // A cache hit is split back into parallel lists on commas, reversing the
                        // join in onFinish.
                        predictList = new ArrayList<>(Arrays.asList(word.getList().split(",")));
                        predictCountList = new ArrayList<>(Arrays.asList(word.getCountList().split(",")));

                        // Realmからサジェストを設定
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                predictAdapter.clear();
                                predictAdapter.setResultCountList(predictCountList);
                                predictAdapter.addAll(predictList);
                                adjustDropdownHeight();
                            }
                        });
                    } else {
                        // A cached empty result clears the dropdown instead of requesting again.
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                predictAdapter.clear();
                                adjustDropdownHeight();
                            }
                        });
                    }
                }
            });
        } catch (RealmFileException | RealmError | UnsatisfiedLinkError e) {
            Log.printStackTrace(e);
            CrashlyticsUtils.recordException(e);
        }
    }

    /**
     * サジェストリストの表示数調整です
     */
    private void adjustDropdownHeight() {
        // With three or more suggestions the dropdown is capped at 160dp. With fewer it wraps its
        // content.
        if (predictList.size() >= SUGGEST_LIST_VISIBLE_COUNT_FOR_HOME) {
            editText.setDropDownHeight((int) (160 * dip));
        } else {
            editText.setDropDownHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        }
    }
}
