/*
 * Lets the user pick up to five talk subcategories and returns them to the caller as a string list
 * extra. The category tree comes from an intent extra, from saved state, or from a high-priority
 * API request. Whichever source supplies it, initializeView rebuilds the scrollable list with a
 * header row per category and a tag layout of its subcategories. Tag taps arrive as EventBus
 * events, only while the activity is resumed, and update selectedCategories. That list is saved
 * across recreation and returned by the bottom apply button.
 */
package jp.lanmezo.android.prcm.activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Map;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.TalkCategoryResult;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.view.TalkCreateEditCategoriesLayout;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

public class TalkInfoCategoryEditActivity extends PrcmActivityMainV2 {
    /**
     * The intent extra keys and the saved-state keys use identical strings, so the result extra
     * read by the caller and the bundle entry share one name.
     */
    public static final String INTENT_EXTRA_SELECTED_CATEGORIES_PARAM = "selected_categories";
    protected static final String SAVEKEY_SELECTED_CATEGORIES = "selected_categories";
    public static final String INTENT_EXTRA_TALK_CATEGORY_RESULT_LIST_PARAM = "talk_category_result_list";
    protected static final String SAVEKEY_TALK_CATEGORY_RESULT_LIST = "talk_category_result_list";

    /**
     * Names of the chosen subcategories, shared by the tag event handlers, onSaveInstanceState and
     * the apply button; the add handler keeps it at five entries or fewer.
     */
    protected ArrayList<String> selectedCategories = new ArrayList<>();
    /**
     * Category tree to draw; it stays null until it arrives from the intent, saved state or the
     * API task, and initializeView needs it non-null.
     */
    protected ArrayList<TalkCategoryResult> talkCategoryResultList;

    /**
     * Vertical container inside the ScrollView that initializeView empties and refills; onCreate
     * creates it before any path can call initializeView.
     */
    private LinearLayout contentView;

    public class ApplyBtnOnClickListener implements View.OnClickListener {

        private ApplyBtnOnClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Returns the current selection with RESULT_OK and closes the screen; the caller reads
            // the list under INTENT_EXTRA_SELECTED_CATEGORIES_PARAM.
            Intent intent = new Intent();
            intent.putStringArrayListExtra(INTENT_EXTRA_SELECTED_CATEGORIES_PARAM, selectedCategories);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void initializeView() {
        // Clearing first lets this run again, for example after the API task finishes, without
        // duplicating rows.
        contentView.removeAllViews();

        // Every size below is a base value multiplied by this density; with density 2.0 the header
        // row is 42 px tall with a 28 px top margin.
        float density = PrcmDisplay.getRelativeDensity(getContext());

        for (TalkCategoryResult categoryResult : talkCategoryResultList) {

            {
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (21 * density));
                layoutParams.topMargin = (int) (14 * density);
                contentView.addView(linearLayout, layoutParams);

                //チェックマーク（表示のみ）
                {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setBackgroundResource(R.drawable.ic_talk_cate_select);
                    LayoutParams iconLayoutParams = new LayoutParams((int) (13 * density), (int) (12 * density));
                    iconLayoutParams.leftMargin = (int) (12 * density);
                    iconLayoutParams.rightMargin = (int) (6 * density);
                    iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    linearLayout.addView(imageView, iconLayoutParams);
                }

                //カテゴリ名
                {
                    TextView textView = new TextView(getContext());
                    textView.setText(categoryResult.getName());
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.v2_renewal_font_color));
                    // The text size is given in raw pixels from the scaled value, so with density
                    // 3.0 it is 42 px.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (14 * density));
                    LayoutParams textLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    linearLayout.addView(textView, textLayoutParams);
                }
            }

            //子カテゴリ
            {
                // One tag layout per category holds all of its subcategories, each drawn as
                // selected or not according to selectedCategories.
                TalkCreateEditCategoriesLayout categoriesLayout = new TalkCreateEditCategoriesLayout(getContext());
                {
                    int padding = (int) (density * 8);
                    categoriesLayout.setPadding(padding, padding, padding, padding);
                }
                categoriesLayout.setBackgroundResource(R.drawable.talk_post_border);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                categoriesLayout.setVisibility(View.VISIBLE);

                for (Map.Entry<Integer, String> entry : categoryResult.getSubCategories().entrySet()) {
                    // Matching is by subcategory name only, so a name in the selection marks every
                    // subcategory with that name as selected, in any category.
                    if (selectedCategories.contains(entry.getValue())) {
                        //選択済みカテゴリとしてレイアウトに追加
                        categoriesLayout.addTag(entry.getValue(), true);
                    } else {
                        //未選択カテゴリとしてレイアウトに追加
                        categoriesLayout.addTag(entry.getValue(), false);
                    }
                }

                contentView.addView(categoriesLayout, params);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.talk_info_category_edit);
        setTitle("カテゴリ選択");

        float density = PrcmDisplay.getRelativeDensity(getContext());

        // content_view is cast to RelativeLayout, so the layout must declare it as one; both the
        // scroll list and the bottom bar are added to it.
        ViewGroup contentParent = (RelativeLayout) findViewById(R.id.content_view);

        {
            contentView = new LinearLayout(getContext());
            contentView.setOrientation(LinearLayout.VERTICAL);
            // The 60-unit bottom padding exceeds the bottom bar's height (a 35-unit button plus 8
            // units of padding above and below, 51 in all), so the last rows can scroll clear of
            // the bar, which is added later and drawn over the list.
            contentView.setPadding(0, 0, 0, (int) (60 * density));

            ScrollView scrollView = new ScrollView(getContext());
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scrollView.setPadding(0, (int) (density * 4), 0, 0);
            scrollView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.v2_renewal_too_light_gray));
            scrollView.addView(contentView);
            contentParent.addView(scrollView);
        }

        {
            RelativeLayout root = new RelativeLayout(getContext());
            // Alpha 0xCC makes the white bar about 80 percent opaque, so the list shows faintly
            // beneath it.
            root.setBackgroundColor(0xCCFFFFFF);
            int padding = (int) (density * 8);
            root.setPadding(0, padding, 0, padding);
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rootParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rootParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentParent.addView(root, rootParams);

            {
                TextView applyBtn = new TextView(getContext());
                applyBtn.setText("選択完了");
                applyBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                applyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (14 * density));
                applyBtn.setBackgroundResource(R.drawable.bg_pink_button);
                applyBtn.setGravity(Gravity.CENTER);
                applyBtn.setClickable(true);
                applyBtn.setOnClickListener(new ApplyBtnOnClickListener());
                // A fixed 96 by 35 unit button, centred horizontally in the bottom bar.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (96 * density), (int) (35 * density));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                root.addView(applyBtn, params);
            }
        }

        // A fresh start reads the intent extras. A restore rebuilds from the saved lists, and
        // fetches the categories only when none were saved.
        if (savedInstanceState == null) {
            // onNewIntent is reused here to read the extras of the launching intent.
            onNewIntent(getIntent());
        } else {
            this.selectedCategories = savedInstanceState.getStringArrayList(SAVEKEY_SELECTED_CATEGORIES);
            this.talkCategoryResultList = savedInstanceState.getParcelableArrayList(SAVEKEY_TALK_CATEGORY_RESULT_LIST);

            if (this.talkCategoryResultList != null) {
                initializeView();
            } else {
                // The Handler is created on the UI thread and so is bound to the main looper
                // before being handed to the task.
                Handler handler = new Handler();
                GetTalkCategoryResultListApiChannelTask task = new GetTalkCategoryResultListApiChannelTask(handler);
                Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
            }
        }
    }

    @Subscribe
    public void onEvent(TalkCreateEditCategoriesLayout.AddTalkCategoryClickedEvent event) {
        // With five already selected, a sixth tap shows the alert and neither records the tag nor
        // changes its look, so the limit stays at five.
        if (selectedCategories.size() >= 5) {
            showAlertDialog("カテゴリは5個までしか設定できません！");
        } else {
            //選択状態の背景と白のテキストカラーに
            event.getLayout().setBackgroundResource(R.drawable.talk_create_tag_border_on);
            event.getTextView().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            // The event carries the tag's own layout and text view, so only the tapped tag is
            // restyled.
            selectedCategories.add(event.getCategory());
        }
    }

    @Subscribe
    public void onEvent(TalkCreateEditCategoriesLayout.RemoveTalkCategoryClickedEvent event) {
        //非選択状態の背景とテキストカラーに
        event.getLayout().setBackgroundResource(R.drawable.talk_create_tag_border_off);
        event.getTextView().setTextColor(ContextCompat.getColor(getContext(), R.color.v2_renewal_font_color));
        // ArrayList.remove(Object) drops only the first equal name; a name not in the list leaves
        // it unchanged.
        selectedCategories.remove(event.getCategory());
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Talk Create Category";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists go into the bundle so a recreated activity can redraw without a new request;
        // a null category list comes back null and makes onCreate fetch again.
        outState.putStringArrayList(SAVEKEY_SELECTED_CATEGORIES, selectedCategories);
        outState.putParcelableArrayList(SAVEKEY_TALK_CATEGORY_RESULT_LIST, talkCategoryResultList);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A selection extra replaces the current list only when it is non-null; otherwise the
        // existing list, initially empty, is kept.
        if (intent.hasExtra(INTENT_EXTRA_SELECTED_CATEGORIES_PARAM)) {
            ArrayList<String> selectedCategories = intent.getStringArrayListExtra(INTENT_EXTRA_SELECTED_CATEGORIES_PARAM);
            if (selectedCategories != null) {
                this.selectedCategories = intent.getStringArrayListExtra(INTENT_EXTRA_SELECTED_CATEGORIES_PARAM);
            }
        }

        // Any case without a usable category list extra, whether absent or null, falls back to
        // fetching the list from the API.
        if (intent.hasExtra(INTENT_EXTRA_TALK_CATEGORY_RESULT_LIST_PARAM)) {
            if (intent.getParcelableArrayListExtra(INTENT_EXTRA_TALK_CATEGORY_RESULT_LIST_PARAM) != null) {
                this.talkCategoryResultList = intent.getParcelableArrayListExtra(INTENT_EXTRA_TALK_CATEGORY_RESULT_LIST_PARAM);
                initializeView();
            } else {
                Handler handler = new Handler();
                GetTalkCategoryResultListApiChannelTask task = new GetTalkCategoryResultListApiChannelTask(handler);
                Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
            }
        } else {
            Handler handler = new Handler();
            GetTalkCategoryResultListApiChannelTask task = new GetTalkCategoryResultListApiChannelTask(handler);
            Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration follows onResume and onPause, so tag events reach this screen only while it
        // is in the foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Fetches the category tree on the API channel: onQueued shows the loading overlay, doTask
     * calls the API, and then either onFinish stores the list and builds the view, or onException
     * hides the overlay and closes the screen with an error dialog.
     */
    public class GetTalkCategoryResultListApiChannelTask extends ApiChannelTask<ArrayList<TalkCategoryResult>> {

        public GetTalkCategoryResultListApiChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // An authorization failure is handled like any other error and ends the screen.
            onException(e);
        }

        @Override
        public void onException(Exception e) {
            TalkInfoCategoryEditActivity.this.hideOverlappedContentLoadingView();
            TalkInfoCategoryEditActivity.this.showErrorAlertDialogAndFinish(e);
        }

        @Override
        public String getKey() {
            return "TalkInfoCategoryEditActivity.GetTalkCategoryListApiChannelTask";
        }

        @Override
        public void onQueued() {
            TalkInfoCategoryEditActivity.this.showOverlapContentLoadingView(R.id.loading_layout);
        }

        @Override
        public ArrayList<TalkCategoryResult> doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return TalkApi.talkCategoryList(getApiAccessKey(), null);
        }

        @Override
        public void onFinish(ArrayList<TalkCategoryResult> talkCategoryList) throws Channel.RetryTaskDelayedSignal {
            // The list is stored before initializeView, which iterates over it; it is also what
            // onSaveInstanceState saves.
            TalkInfoCategoryEditActivity.this.talkCategoryResultList = talkCategoryList;
            TalkInfoCategoryEditActivity.this.hideOverlappedContentLoadingView();
            initializeView();
        }
    }
}
