/*
 * Shows a search tutorial tooltip that the user can leave only by tapping, because back is
 * ignored. A tap on the layout logs a close event and finishes. A tap on the search field opens
 * the search screen, and onPause then finishes the tooltip. Both paths reach finish(), which
 * records the tutorial as shown.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class TutorialSearchTooltipActivity extends PrcmActivityMainV2 {

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fixed, R.anim.fadeout);
        // The flag is recorded in finish() rather than in onCreate, so it is set only once the
        // tooltip is dismissed.
        Preferences.setShownTutorialSearch(getContext(), true);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - 検索 tooltip";
    }

    @OnClick
    @Optional
    public void onClickLayout(View targetView) {
        TreasureDataUtils.getInstance(this).uploadEventsToActivity("close_home_search_suggest", "tooltip");
        finish();
    }

    @OnClick
    @Optional
    public void onClickSearchEditTextArea(View targetView) {
        // The tooltip does not finish itself here. onPause closes it once the search screen comes
        // to the front.
        startActivity(getActivityLauncher().showSearchActivityIntent(true));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_tuto_search_tooltip);
        ButterKnife.bind(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This guard prevents a second finish() when the layout tap has already started finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // back key is ignored while the tooltip is shown
    }
}
