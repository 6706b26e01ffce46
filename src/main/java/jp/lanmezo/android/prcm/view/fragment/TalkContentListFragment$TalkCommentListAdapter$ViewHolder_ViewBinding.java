/*
 * Looks up every view of one comment row by its resource id and stores each in the matching field
 * of the row's ViewHolder, then clears those fields again on unbind. The constructor runs when the
 * holder calls ButterKnife.bind with the inflated row. Unbind may run only once, because the
 * stored target is dropped after the first call.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.CarouselPictureView;
import jp.lanmezo.android.prcm.view.buttons.UserFollowStateImageButton;

public class TalkContentListFragment$TalkCommentListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields receive the views; it is null once unbind has run, which is how a repeated
   * unbind is detected.
   */
  private TalkContentListFragment.TalkCommentListAdapter.ViewHolder target;

  @UiThread
  public TalkContentListFragment$TalkCommentListAdapter$ViewHolder_ViewBinding(TalkContentListFragment.TalkCommentListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from source, and
    // castView throws likewise when the found view is not of the field's declared type, so the row
    // layout and the holder's field types must stay in step.
    target.talkCommentLayout = Utils.castView(Utils.findRequiredView(source, R.id.talkCommentLayout, "field 'talkCommentLayout'"), R.id.talkCommentLayout, "field 'talkCommentLayout'", RelativeLayout.class);
    target.talkComment = Utils.castView(Utils.findRequiredView(source, R.id.talkComment, "field 'talkComment'"), R.id.talkComment, "field 'talkComment'", TextView.class);
    target.talkCommentGazo = Utils.castView(Utils.findRequiredView(source, R.id.talkCommentGazo, "field 'talkCommentGazo'"), R.id.talkCommentGazo, "field 'talkCommentGazo'", CarouselPictureView.class);
    target.nickname = Utils.castView(Utils.findRequiredView(source, R.id.nickname, "field 'nickname'"), R.id.nickname, "field 'nickname'", TextView.class);
    target.profileImage = Utils.castView(Utils.findRequiredView(source, R.id.profileImage, "field 'profileImage'"), R.id.profileImage, "field 'profileImage'", ImageView.class);
    target.followButton = Utils.castView(Utils.findRequiredView(source, R.id.follow_button, "field 'followButton'"), R.id.follow_button, "field 'followButton'", UserFollowStateImageButton.class);
    target.talkCommentReplyNickname = Utils.castView(Utils.findRequiredView(source, R.id.talkCommentReplyNickname, "field 'talkCommentReplyNickname'"), R.id.talkCommentReplyNickname, "field 'talkCommentReplyNickname'", TextView.class);
    // commentReplyBtn and commentMenuBtn are declared as plain View in the holder, so no cast is
    // made and any view type under these ids is accepted.
    target.commentReplyBtn = Utils.findRequiredView(source, R.id.comment_reply_btn, "field 'commentReplyBtn'");
    target.commentReplyBtnImage = Utils.castView(Utils.findRequiredView(source, R.id.commentReplyBtnImage, "field 'commentReplyBtnImage'"), R.id.commentReplyBtnImage, "field 'commentReplyBtnImage'", ImageView.class);
    target.commentMenuBtn = Utils.findRequiredView(source, R.id.comment_menu_btn, "field 'commentMenuBtn'");
    target.commentMenuBtnImage = Utils.castView(Utils.findRequiredView(source, R.id.commentMenuBtnImage, "field 'commentMenuBtnImage'"), R.id.commentMenuBtnImage, "field 'commentMenuBtnImage'", ImageView.class);
    target.createdAt = Utils.castView(Utils.findRequiredView(source, R.id.createdAt, "field 'createdAt'"), R.id.createdAt, "field 'createdAt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkContentListFragment.TalkCommentListAdapter.ViewHolder target = this.target;
    // A second call finds the target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling all twelve fields releases the row's views so the holder no longer references them
    // after unbinding.
    target.talkCommentLayout = null;
    target.talkComment = null;
    target.talkCommentGazo = null;
    target.nickname = null;
    target.profileImage = null;
    target.followButton = null;
    target.talkCommentReplyNickname = null;
    target.commentReplyBtn = null;
    target.commentReplyBtnImage = null;
    target.commentMenuBtn = null;
    target.commentMenuBtnImage = null;
    target.createdAt = null;
  }
}
