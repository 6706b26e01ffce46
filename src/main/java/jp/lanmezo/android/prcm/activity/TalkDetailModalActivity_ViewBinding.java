/*
 * Wires the six views of a talk detail modal into the fields of a TalkDetailModalActivity and
 * clears them again, following ButterKnife's Unbinder contract. The one-argument constructor looks
 * the views up under the activity window's decor view, while the two-argument one searches any
 * given root. Each lookup fails fast when a view id is absent or the view has the wrong type.
 * unbind may run only once per binding.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.PictureView;
import jp.lanmezo.android.prcm.view.PrcmMultilineEllipsizeTextView;

public class TalkDetailModalActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind, which sets it to null so that a second call can be detected.
     */
    private TalkDetailModalActivity target;

    @UiThread
    public TalkDetailModalActivity_ViewBinding(TalkDetailModalActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TalkDetailModalActivity_ViewBinding(TalkDetailModalActivity target, View source) {
        this.target = target;

        // findRequiredView throws when the id is missing under source, and castView throws when
        // the view is not of the given class; the quoted field name is used in those error
        // messages.
        target.talkImagePreview = Utils.castView(Utils.findRequiredView(source, R.id.talk_image_preview, "field 'talkImagePreview'"), R.id.talk_image_preview, "field 'talkImagePreview'", PictureView.class);
        target.talkTitle = Utils.castView(Utils.findRequiredView(source, R.id.talk_title, "field 'talkTitle'"), R.id.talk_title, "field 'talkTitle'", TextView.class);
        target.commentCount = Utils.castView(Utils.findRequiredView(source, R.id.comment_count, "field 'commentCount'"), R.id.comment_count, "field 'commentCount'", TextView.class);
        target.lastCommentedAtLabel = Utils.castView(Utils.findRequiredView(source, R.id.last_commented_at_label, "field 'lastCommentedAtLabel'"), R.id.last_commented_at_label, "field 'lastCommentedAtLabel'", TextView.class);
        target.lastCommentedAt = Utils.castView(Utils.findRequiredView(source, R.id.last_commented_at, "field 'lastCommentedAt'"), R.id.last_commented_at, "field 'lastCommentedAt'", TextView.class);
        target.description = Utils.castView(Utils.findRequiredView(source, R.id.description, "field 'description'"), R.id.description, "field 'description'", PrcmMultilineEllipsizeTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TalkDetailModalActivity target = this.target;
        // A second unbind finds target already null and throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the views so the activity no longer refers to them after
        // unbinding.
        target.talkImagePreview = null;
        target.talkTitle = null;
        target.commentCount = null;
        target.lastCommentedAtLabel = null;
        target.lastCommentedAt = null;
        target.description = null;
    }
}
