/*
 * A tutorial search dialog that starts a search grid from typed words or from one of three preset
 * tags. Each start is logged to analytics first. Like the profile-image overlay, it finishes
 * whenever it is paused, so opening the results also closes it. The back key is ignored. An empty
 * search shows a toast and starts nothing.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.StringUtils;

public class TutorialSearchActivity
        extends PrcmActivityFrameMainV2 {

    /**
     * These four fields stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.search_text)
    EditText searchText;
    @BindView(R.id.tag1_text)
    TextView tag1Text;
    @BindView(R.id.tag2_text)
    TextView tag2Text;
    @BindView(R.id.tag3_text)
    TextView tag3Text;

    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - 検索";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On a fresh start the launch intent goes to onNewIntent before super.onCreate and before
        // any layout exists.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_tuto_search_dialog);
        ButterKnife.bind(this);

        // The padding between icon and text is 11 scaled by density, e.g. 1.5 gives 16 px.
        float density = PrcmDisplay.getRelativeDensity(getContext());
        searchText.setCompoundDrawablePadding((int) (11 * density));
        searchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tab_search_off, 0, 0, 0);
        // The Enter key runs the same search as the search button.
        searchText.setOnEditorActionListener(new SearchTextOnEditorActionListener());

        if (!isFromPush()) {
            getRootLayout().setBackgroundColor(Color.TRANSPARENT);
        }
        hideHeader();
        hideFooterNavigation();
    }

    @Override
    public void onPause() {
        super.onPause();

        // This also closes the dialog when startActivity opens the search grid, because the new
        // activity pauses this one.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fixed, R.anim.fadeout);
    }

    /**
     * Leaving the body empty swallows the back key, so only the close button or a pause dismisses
     * the dialog.
     */
    @Override
    public void onBackPressed() {
        // バックキーでは終了しない
    }

    protected boolean isFromPush() {
        return getIntent().getBooleanExtra("fromPush", false);
    }

    @OnClick(R.id.close_btn)
    public void onClickClose(View v) {
        AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), null, "home", "click_modal_search_close", null, null);
        finish();
    }

    @OnClick(R.id.search_btn)
    public void onClickSearchBtn(View v) {
        final String searchWords = searchText.getText().toString();

        // The event is logged before the empty check, so empty searches are counted too.
        AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), null, "home", "click_modal_search", searchWords, null);

        // When StringUtils.isEmpty is true, only a toast is shown and the dialog stays open.
        if (StringUtils.isEmpty(searchWords)) {
            // 検索窓が空
            PrcmToast.show(getContext(), "検索するキーワードを入力してください");

        } else {
            startActivity(getActivityLauncher().showSearchGridActivityIntent(searchWords, true));
        }
    }

    @OnClick({
            R.id.tag1,
            R.id.tag2,
            R.id.tag3
    })
    public void onClickTag(View v) {
        // The empty string is kept if the id matches none of the cases. Only tag1 to tag3 are
        // wired to this handler.
        String tagText = "";
        switch (v.getId()) {
            case R.id.tag1:
                tagText = tag1Text.getText().toString();
                break;
            case R.id.tag2:
                tagText = tag2Text.getText().toString();
                break;
            case R.id.tag3:
                tagText = tag3Text.getText().toString();
                break;
        }
        AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), null, "home", "click_modal_tag", tagText, null);

        // Unlike the search box, the tag text is not checked for emptiness before the search
        // starts.
        startActivity(getActivityLauncher().showSearchGridActivityIntent(tagText, true));
    }

    private class SearchTextOnEditorActionListener
            implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;

            // Only Enter key events are handled. A null event, such as an IME action, returns
            // false and gets default handling.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // The search runs only on key up, but key down also returns true, so the whole
                // press is consumed.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    final String searchWords = searchText.getText().toString();

                    AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), null, "home", "click_modal_search", searchWords, null);

                    if (StringUtils.isEmpty(searchWords)) {
                        // 検索窓が空
                        PrcmToast.show(getContext(), "検索するキーワードを入力してください");
                        // Returning false on empty input leaves the event unconsumed.
                        return false;

                    } else {
                        startActivity(getActivityLauncher().showSearchGridActivityIntent(searchWords, true));
                    }
                }
                result = true;
            }
            return result;
        }
    }

}
