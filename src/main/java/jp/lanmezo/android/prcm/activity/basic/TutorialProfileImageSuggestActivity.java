/*
 * A tutorial overlay that suggests setting a profile image and closes itself whenever it is
 * paused. Tapping the background layout or the close button finishes it. The profile button only
 * posts ClickGoProfileImageSettingEvent on the default EventBus; the screen does not navigate
 * anywhere itself.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import org.greenrobot.eventbus.EventBus;

import jp.lanmezo.android.prcm.R;

public class TutorialProfileImageSuggestActivity
        extends PrcmActivityFrameMainV2 {

    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - プロフ画像設定サジェスト";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_tuto_profimage_suggest);
        ButterKnife.bind(this);

        // The root becomes transparent unless the intent carries "fromPush" set to true.
        if (!isFromPush()) {
            getRootLayout().setBackgroundColor(Color.TRANSPARENT);
        }
        hideHeader();
        hideFooterNavigation();

        initialize();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen for any reason closes it. The isFinishing check skips a second finish
        // when the pause was itself caused by finish.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This must run after super.finish to replace the exit animation with a fade-out.
        overridePendingTransition(R.anim.fixed, R.anim.fadeout);
    }

    /**
     * This hook runs at the end of onCreate, after binding and header setup.
     */
    protected void initialize() {

    }

    protected boolean isFromPush() {
        return getIntent().getBooleanExtra("fromPush", false);
    }

    @OnClick({
            R.id.layout,
            R.id.close_btn
    })
    public void onClickClose(View v) {
        finish();
    }

    @OnClick(R.id.profpic_btn)
    public void onClickLoginBtn(View v) {
        EventBus.getDefault().post(new ClickGoProfileImageSettingEvent());
    }

    /**
     * The event has no fields; its type alone tells subscribers what was tapped.
     */
    public static final class ClickGoProfileImageSettingEvent {

    }

}
