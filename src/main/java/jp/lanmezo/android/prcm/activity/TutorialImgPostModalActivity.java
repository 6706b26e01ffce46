/*
 * Shows the image-post login prompt modal for non-members. It logs the impression on creation and
 * closes from the close controls. OK opens the register guidance screen for a result, and this
 * modal finishes once that screen returns. finish is overridden so each call uses the fade-out
 * transition and clears the static tutorialLoginCompletionEvent.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

/**
 * 画像投稿のモーダルチュートリアル
 */
public class TutorialImgPostModalActivity extends PrcmActivityMainV2 {

    /**
     * Static and shared across instances; this class only resets it to null, at creation and in
     * finish.
     */
    public static String tutorialLoginCompletionEvent;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.img_post_tutorial_modal);
        ButterKnife.bind(this);
        tutorialLoginCompletionEvent = null;
        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("no_member_img_post_modal", "", "");
        FirebaseUtils.logEvent(getContext(), "show_img_post_modal");
    }

    @Override
    public String getAnalyticsScreenName() {
        return "チュートリアル - 画像投稿 modal";
    }

    @OnClick
    @Optional
    public void onClickClose(View v) {
        finish();
    }

    @OnClick
    public void onClickOkBtn(View v) {
        Intent registerGuidanceIntent = getActivityLauncher().showTutorialRegisterGuidanceActivityIntent("画像投稿はここから！", "チュートリアル - 画像投稿", "post", "img_post_modal");
        // The request code is matched in onActivityResult, where its return also ends this modal.
        startActivityForResult(registerGuidanceIntent, REQUEST_CODE_NAVIGATION_UPLOAD_MULTI);
        overridePendingTransition(R.anim.fadein, R.anim.fixed);

        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("no_member_img_post_modal_ok", "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result code and data are ignored, so any return from the guidance screen closes the
            // modal.
            case REQUEST_CODE_NAVIGATION_UPLOAD_MULTI:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish so the closing uses the fixed and fade-out animations instead
        // of the default.
        overridePendingTransition(R.anim.fixed,R.anim.fadeout);
        tutorialLoginCompletionEvent = null;
    }
}
