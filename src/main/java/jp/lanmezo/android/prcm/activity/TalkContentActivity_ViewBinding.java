/*
 * Looks up the comment screen's views in a root view, assigns them to the activity's fields, and
 * wires the image-post button to onClickTalkCommentGazoPostBtn. unbind reverses this by clearing
 * every field and removing the click listener. The view that holds the listener is kept in
 * gazoPostBtnView for that purpose. Both constructors are marked to run on the UI thread.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TalkContentActivity_ViewBinding implements Unbinder {
  private TalkContentActivity target;

  /**
   * Kept only so that unbind can detach the click listener after the activity field has been
   * cleared.
   */
  private View gazoPostBtnView;

  @UiThread
  public TalkContentActivity_ViewBinding(TalkContentActivity target) {
    // Uses the window's decor view as the search root, so it only finds views once the activity's
    // content has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TalkContentActivity_ViewBinding(TalkContentActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is not in the layout, and castView throws when the view is
    // not the field's declared type, so a layout mismatch fails at bind time rather than later.
    target.talkContentListLayout = Utils.castView(Utils.findRequiredView(source, R.id.talk_content_list_layout, "field 'talkContentListLayout'"), R.id.talk_content_list_layout, "field 'talkContentListLayout'", FrameLayout.class);
    target.talkCommentEmptyTextView = Utils.castView(Utils.findRequiredView(source, R.id.talk_comment_empty_text_view, "field 'talkCommentEmptyTextView'"), R.id.talk_comment_empty_text_view, "field 'talkCommentEmptyTextView'", TextView.class);
    target.talkCommentEmptyLayout = Utils.castView(Utils.findRequiredView(source, R.id.talk_comment_empty_layout, "field 'talkCommentEmptyLayout'"), R.id.talk_comment_empty_layout, "field 'talkCommentEmptyLayout'", LinearLayout.class);
    target.talkCommentReplyNickname = Utils.castView(Utils.findRequiredView(source, R.id.talk_comment_reply_nickname, "field 'talkCommentReplyNickname'"), R.id.talk_comment_reply_nickname, "field 'talkCommentReplyNickname'", TextView.class);
    target.talkCommentReplyLayout = Utils.castView(Utils.findRequiredView(source, R.id.talk_comment_reply_layout, "field 'talkCommentReplyLayout'"), R.id.talk_comment_reply_layout, "field 'talkCommentReplyLayout'", LinearLayout.class);
    target.talkCommentText = Utils.castView(Utils.findRequiredView(source, R.id.talk_comment_text, "field 'talkCommentText'"), R.id.talk_comment_text, "field 'talkCommentText'", EditText.class);
    target.talkCommentPostLayout = Utils.castView(Utils.findRequiredView(source, R.id.talk_comment_post_layout, "field 'talkCommentPostLayout'"), R.id.talk_comment_post_layout, "field 'talkCommentPostLayout'", RelativeLayout.class);
    target.talkCommentPostBtn = Utils.castView(Utils.findRequiredView(source, R.id.talk_comment_post_btn, "field 'talkCommentPostBtn'"), R.id.talk_comment_post_btn, "field 'talkCommentPostBtn'", TextView.class);
    // Fetched once and used for both the field and the listener. The error message names both
    // because both depend on this view.
    View view = Utils.findRequiredView(source, R.id.talk_comment_gazo_post_btn, "field 'talkCommentGazoPostBtn' and method 'onClickTalkCommentGazoPostBtn'");
    target.talkCommentGazoPostBtn = Utils.castView(view, R.id.talk_comment_gazo_post_btn, "field 'talkCommentGazoPostBtn'", ImageView.class);
    gazoPostBtnView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread's next turn, so rapid
    // taps do not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTalkCommentGazoPostBtn(clickedView);
      }
    });
    target.talkCommentPostProgress = Utils.castView(Utils.findRequiredView(source, R.id.talk_comment_post_progress, "field 'talkCommentPostProgress'"), R.id.talk_comment_post_progress, "field 'talkCommentPostProgress'", ProgressBar.class);
    target.btnNewComment = Utils.castView(Utils.findRequiredView(source, R.id.btn_new_comment, "field 'btnNewComment'"), R.id.btn_new_comment, "field 'btnNewComment'", ImageView.class);
    target.rootLayout = Utils.castView(Utils.findRequiredView(source, R.id.root_layout, "field 'rootLayout'"), R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkContentActivity target = this.target;
    // Guards against a second unbind. this.target is nulled before the fields, so the check fires
    // on any repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.talkContentListLayout = null;
    target.talkCommentEmptyTextView = null;
    target.talkCommentEmptyLayout = null;
    target.talkCommentReplyNickname = null;
    target.talkCommentReplyLayout = null;
    target.talkCommentText = null;
    target.talkCommentPostLayout = null;
    target.talkCommentPostBtn = null;
    target.talkCommentGazoPostBtn = null;
    target.talkCommentPostProgress = null;
    target.btnNewComment = null;
    target.rootLayout = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    gazoPostBtnView.setOnClickListener(null);
    gazoPostBtnView = null;
  }
}
