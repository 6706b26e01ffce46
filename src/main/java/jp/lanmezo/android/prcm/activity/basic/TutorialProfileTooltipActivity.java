/*
 * Shows a profile tutorial tooltip over a translucent header whose height follows the screen
 * width, and records that the tooltip has been shown. A tap on the profile edit area logs a
 * Treasure Data event and closes with RESULT_TAP_EDIT for the caller. A tap on the layout only
 * closes it, so the caller gets the default cancelled result.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class TutorialProfileTooltipActivity extends PrcmActivityMainV2 {

    /**
     * This is the result code set when the edit area is tapped. It differs from RESULT_CANCELED
     * (0), which the caller receives when the tooltip is closed by a layout tap.
     */
    public static final int RESULT_TAP_EDIT = 1;

    @BindView(R.id.translucentHeader)
    RelativeLayout translucentHeader;

    @Override
    public void finish() {
        super.finish();
        // This call has to come after super.finish() to replace the closing transition with the
        // fixed and fadeout animation resources.
        overridePendingTransition(R.anim.fixed, R.anim.fadeout);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - プロフィール tooltip";
    }

    @OnClick
    @Optional
    public void onClickLayout(View targetView) {
        finish();
    }

    @OnClick
    @Optional
    public void onClickProfEditArea() {
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("prof_setting");
        // The result is set before finish() because a result set after finishing would not reach
        // the caller.
        setResult(RESULT_TAP_EDIT);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_tuto_profile_tooltip);
        ButterKnife.bind(this);

        // header height is scaled from a 360-wide base layout
        float baseHeight = PrcmDisplay.getWidth(getContext()) / 360.0f;
        // For example, a width of 1080 gives 3.0 per base unit, so the header is round(3.0 * 116)
        // = 348.
        int headerHeight = Math.round(baseHeight * 116f);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
        translucentHeader.setLayoutParams(headerParams);

        // The flag is set when the screen is created, not when it closes, so it stays true even if
        // the user leaves without tapping.
        Preferences.setShownTutorialProfilefTooltip(getContext(), true);
        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("prof_guide", "", "");
    }
}
