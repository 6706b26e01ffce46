/*
 * Shows a summary of one talk as a dimmed modal: its image, title, formatted comment count,
 * last-comment time and a linked description. The TalkDetailResult comes from the launch intent
 * or, after recreation, from saved state, and setContentView() fills the views from it. While
 * resumed, the modal listens on the default EventBus for the join button's click event and then
 * closes with RESULT_OK. The other buttons log analytics and then either close the modal or open
 * the full talk detail screen.
 */
package jp.lanmezo.android.prcm.activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.security.InvalidParameterException;
import java.text.NumberFormat;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.interfaces.PrcmTalkActivityInterface;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.DateUtil;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.PictureView;
import jp.lanmezo.android.prcm.view.PrcmMultilineEllipsizeTextView;
import jp.lanmezo.android.prcm.view.PrcmSpannableStringBuilder;
import jp.lanmezo.android.prcm.view.buttons.TalkJoinImageButton;

public class TalkDetailModalActivity extends PrcmActivityMainV2 implements
    PrcmTalkActivityInterface {

  @BindView(R.id.talk_image_preview)
  PictureView talkImagePreview;
  @BindView(R.id.talk_title)
  TextView talkTitle;
  @BindView(R.id.comment_count)
  TextView commentCount;
  @BindView(R.id.last_commented_at)
  TextView lastCommentedAt;
  @BindView(R.id.last_commented_at_label)
  TextView lastCommentedAtLabel;
  @BindView(R.id.description)
  PrcmMultilineEllipsizeTextView description;

  public final static String INTENT_EXTRA_TALK_DETAIL = "talk_detail";

  /**
   * Must be non-null before setContentView() runs. It is also the value getCurrentTalk returns to
   * callers of PrcmTalkActivityInterface.
   */
  private TalkDetailResult detail = null;

  @Override
  public TalkDetailResult getCurrentTalk() {
    return this.detail;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.v2_talk_detail_modal);
    // Comes after setContentView(int) so that the bound views exist.
    ButterKnife.bind(this);

    findViewById(R.id.root_layout).setBackgroundColor(0x99000000);

    if (savedInstanceState == null) {

      onNewIntent(getIntent());

    } else {

      this.detail = savedInstanceState.getParcelable(INTENT_EXTRA_TALK_DETAIL);

    }

    // A failure to read reduced API data is only logged. Views filled before the exception keep
    // their values, and the rest stay as laid out.
    try {
      setContentView();
    } catch (ApiResultReducedException e) {
      Log.printStackTrace(e);
    }

  }

  @Override
  public void onBackPressed() {

    finish();
    // The screen below uses R.anim.fixed while this one fades out.
    overridePendingTransition(R.anim.fixed, R.anim.fadeout);

  }

  @Override
  public String getAnalyticsScreenName() {
    return "Talk Detail Modal";
  }

  public void onClickFinish(View v) {
    // Closes without the transition override that the back path applies.
    finish();
  }

  @Override
  public void onNewIntent(Intent intent) {

    super.onNewIntent(intent);

    if (intent.hasExtra(INTENT_EXTRA_TALK_DETAIL)) {
      this.detail = intent.getParcelableExtra(INTENT_EXTRA_TALK_DETAIL);
    } else {
      // A launch without the talk extra fails at once.
      throw new InvalidParameterException();
    }

  }

  @Override
  public void onPause() {

    super.onPause();
    // Paired with the register call in onResume, so events are received only while this modal is
    // in the foreground.
    EventBus.getDefault().unregister(this);

    // Leaving the foreground for any reason closes the modal. For example, after
    // onClickTalkDetailMore starts the detail screen, the resulting pause finishes this one.
    if (!this.isFinishing()) {
      this.finish();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);
  }

  @Subscribe
  public void onEvent(TalkJoinImageButton.TalkJoinButtonClickedEvent event) {
    // The only path that sets RESULT_OK; the other exits leave the default result.
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(INTENT_EXTRA_TALK_DETAIL, detail);
  }

  public void setContentView() throws ApiResultReducedException {
    talkImagePreview.setImagePrcmThumbnail(detail.getImageThumbnail());

    talkTitle.setText(detail.getTitle());

    // Formatted for the default locale: for example, 12345 becomes "12,345" in a locale that
    // groups digits with commas.
    commentCount.setText(
        NumberFormat.getInstance().format(detail.getScores().getComment())
    );

    // When there is no last comment, both the time and its label are hidden instead of showing an
    // empty value.
    if (detail.getLastCommentedAt() != null) {
      lastCommentedAt.setText(DateUtil.toScreen(detail.getLastCommentedAt(), getContext()));
    } else {
      lastCommentedAt.setVisibility(View.GONE);
      lastCommentedAtLabel.setVisibility(View.GONE);
    }
    
    // description
    AnalyticsUtils.EventTrackData eventTrackData = new AnalyticsUtils.EventTrackData((AnalyticsUtils.Interface) this);
    // This tracking data is handed to the spannable builder below before getReplacedTalkLink
    // builds the text.
    eventTrackData.setCategory("talk");
    eventTrackData.setLabel("summary_talk_detail");

    PrcmSpannableStringBuilder descriptionSpannableStringBuilder = new PrcmSpannableStringBuilder(this, detail.getCaptionReplacedTalkUrl());
    descriptionSpannableStringBuilder.setEventTrackData(eventTrackData);

    description.setText(descriptionSpannableStringBuilder.getReplacedTalkLink());
    // LinkMovementMethod makes the spans in the text respond to taps.
    description.setMovementMethod(LinkMovementMethod.getInstance());
  }

  public void onClickLookTalk(View view) {
    FirebaseUtils.logEvent(getContext(), "talk_click_summary_talk_content");
    // Logged to both Firebase and the app's analytics before the modal closes.
    AnalyticsUtils.getInstance(this).trackEvent(this, "talk", "click_summary_talk_content", null, detail.getTalkId());
    finish();
  }

  public void onClickTalkDetailMore(View view) {
    FirebaseUtils.logEvent(getContext(), "read_more_talk_detail");
    AnalyticsUtils.getInstance(this).trackEvent(this, "talk", "read_more_talk_detail", null, detail.getTalkId());
    // The modal stays open here; its onPause then finishes it.
    startActivity(getActivityLauncher().showTalkDetailActivityIntent(detail.getTalkId()));
  }
}
