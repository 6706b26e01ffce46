/*
 * Connects InviteActivity's annotated fields and click handlers to the inflated layout. The
 * constructor looks up each required view by id, casts it into its field, and attaches a
 * debouncing click listener that calls the matching handler. The Twitter and copy buttons get
 * listeners but no field. unbind clears the stored target and the four view fields.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;

public class InviteActivity_ViewBinding<T extends InviteActivity> implements Unbinder {
  private T target;

  public InviteActivity_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    // findRequiredView fails with the given description if the id is missing from the layout, and
    // castView fails if the view has the wrong type, so layout mismatches surface at bind time.
    view = Utils.findRequiredView(source, R.id.banner, "field 'bannerImageView'");
    target.bannerImageView = Utils.castView(view, R.id.banner, "field 'bannerImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.invite_line, "field 'inviteLine' and method 'onClickInviteLine'");
    target.inviteLine = Utils.castView(view, R.id.invite_line, "field 'inviteLine'", TextView.class);
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickInviteLine(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.description, "field 'descriptionTextView'");
    target.descriptionTextView = Utils.castView(view, R.id.description, "field 'descriptionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.inquiry_btn, "field 'inquiryTextView' and method 'onClickInquiryBtn'");
    target.inquiryTextView = Utils.castView(view, R.id.inquiry_btn, "field 'inquiryTextView'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickInquiryBtn(p0);
      }
    });
    // The variable view is reused here; this button only gets a listener.
    view = Utils.findRequiredView(source, R.id.invite_twitter, "method 'onClickInviteTwitter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickInviteTwitter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_url_copy, "method 'onClickCopyBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCopyBtn(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // The stored target is cleared before its four view fields are set to null.
    this.target = null;
    target.bannerImageView = null;
    target.inviteLine = null;
    target.descriptionTextView = null;
    target.inquiryTextView = null;
  }
}
