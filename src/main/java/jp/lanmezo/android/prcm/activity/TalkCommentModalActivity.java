/*
 * Shows a full-screen comment modal over a dimmed background. Each exit reports RESULT_OK and
 * fades out.
 */
package jp.lanmezo.android.prcm.activity;

import android.os.Bundle;
import android.view.View;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;

public class TalkCommentModalActivity extends PrcmActivityMainV2 {

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.v2_talk_comment_modal);

    // ARGB colour: translucent black behind the modal content.
    findViewById(R.id.root_layout).setBackgroundColor(0x99000000);

  }

  @Override
  public void onBackPressed() {

    setResult(RESULT_OK);
    finish();

    // Set after finish so the fade applies to this exit.
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);

  }

  @Override
  public String getAnalyticsScreenName() {
    return "Talk Comment Modal";
  }

  public void onClickFinish(View v) {
    // Shares the back path, so a tap closes the modal the same way.
    onBackPressed();
  }

}
