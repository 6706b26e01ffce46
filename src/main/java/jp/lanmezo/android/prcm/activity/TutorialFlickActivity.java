/*
 * Shows a two-step flick tutorial. On creation it marks the tutorial as shown in preferences and
 * logs the first guide impression. Each close tap either swaps the first guide panel for the
 * second and logs its impression, or, once the first panel is gone, finishes the activity.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

public class TutorialFlickActivity extends PrcmActivityMainV2 {

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.flick_tutorial);
        ButterKnife.bind(this);
        // Recorded at creation, so the tutorial counts as shown even if the user leaves before
        // reaching the second panel.
        Preferences.setTutorialFlickShown(getContext(), true);

        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("flick_first_guide_1", "", "");
    }

    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - フリック";
    }

    @OnClick
    @Optional
    public void onClickClose(View v) {
        // Visibility of the first panel is the only step state; no counter is kept.
        if (findViewById(R.id.tutorial_flick_1).getVisibility() == View.VISIBLE) {
            findViewById(R.id.tutorial_flick_1).setVisibility(View.GONE);
            findViewById(R.id.tutorial_flick_2).setVisibility(View.VISIBLE);

            TreasureDataUtils.getInstance(getContext()).uploadImpEvent("flick_first_guide_2", "", "");
        }
        else{
            finish();
        }
    }

}
