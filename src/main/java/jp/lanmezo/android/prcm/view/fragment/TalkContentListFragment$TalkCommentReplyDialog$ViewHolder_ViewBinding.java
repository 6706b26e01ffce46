/*
 * Binds the seven views of the reply-preview dialog into its ViewHolder and releases them on
 * unbind, with the same required-lookup and single-unbind rules as the comment row binding. The
 * source view it receives is the dialog window's decor view, passed in by the holder's
 * constructor.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.CarouselPictureView;

public class TalkContentListFragment$TalkCommentReplyDialog$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by the first unbind, so a later call can tell the bindings
   * are gone.
   */
  private TalkContentListFragment.TalkCommentReplyDialog.ViewHolder target;

  @UiThread
  public TalkContentListFragment$TalkCommentReplyDialog$ViewHolder_ViewBinding(TalkContentListFragment.TalkCommentReplyDialog.ViewHolder target,
      View source) {
    this.target = target;

    target.nickname = Utils.castView(Utils.findRequiredView(source, R.id.nickname, "field 'nickname'"), R.id.nickname, "field 'nickname'", TextView.class);
    target.profileImage = Utils.castView(Utils.findRequiredView(source, R.id.profileImage, "field 'profileImage'"), R.id.profileImage, "field 'profileImage'", ImageView.class);
    target.talkCommentReplyNickname = Utils.castView(Utils.findRequiredView(source, R.id.talkCommentReplyNickname, "field 'talkCommentReplyNickname'"), R.id.talkCommentReplyNickname, "field 'talkCommentReplyNickname'", TextView.class);
    target.talkComment = Utils.castView(Utils.findRequiredView(source, R.id.talkComment, "field 'talkComment'"), R.id.talkComment, "field 'talkComment'", TextView.class);
    target.talkCommentGazo = Utils.castView(Utils.findRequiredView(source, R.id.talkCommentGazo, "field 'talkCommentGazo'"), R.id.talkCommentGazo, "field 'talkCommentGazo'", CarouselPictureView.class);
    target.createdAt = Utils.castView(Utils.findRequiredView(source, R.id.createdAt, "field 'createdAt'"), R.id.createdAt, "field 'createdAt'", TextView.class);
    // Unlike the list row, talkCommentLayout must be a ScrollView here, so the dialog layout has
    // to use that type under this id or castView throws.
    target.talkCommentLayout = Utils.castView(Utils.findRequiredView(source, R.id.talkCommentLayout, "field 'talkCommentLayout'"), R.id.talkCommentLayout, "field 'talkCommentLayout'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkContentListFragment.TalkCommentReplyDialog.ViewHolder target = this.target;
    // A repeated call throws because the target was already dropped by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nickname = null;
    target.profileImage = null;
    target.talkCommentReplyNickname = null;
    target.talkComment = null;
    target.talkCommentGazo = null;
    target.createdAt = null;
    target.talkCommentLayout = null;
  }
}
