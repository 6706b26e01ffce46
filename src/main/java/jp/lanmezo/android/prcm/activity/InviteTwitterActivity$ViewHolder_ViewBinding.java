/*
 * Looks up one follower row's user image, user name and user id text views and its send checkbox
 * inside the given row view, and stores them on the holder. unbind later sets those four holder
 * fields back to null. The constructor must run for a row before the holder's fields are read.
 * unbind is meant to run once, because it drops its own target reference first and a second call
 * would hit a null target.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

/**
 * Binds the four views of one follower row.
 */
public class InviteTwitterActivity$ViewHolder_ViewBinding<T extends jp.lanmezo.android.prcm.activity.InviteTwitterActivity.ViewHolder> implements Unbinder {
  /**
   * Held only so unbind can reach the holder; it is null after unbind.
   */
  private T target;

  /**
   * source is the row's root view. castView throws rather than assign a view of the wrong type,
   * for example if sendCheckbox were not a CheckBox.
   */
  public InviteTwitterActivity$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    // The row layout must contain all four ids; a missing one makes binding fail.
    view = Utils.findRequiredView(source, R.id.imageViewUser, "field 'imageViewUser'");
    target.imageViewUser = Utils.castView(view, R.id.imageViewUser, "field 'imageViewUser'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.textViewUserName, "field 'textViewUserName'");
    target.textViewUserName = Utils.castView(view, R.id.textViewUserName, "field 'textViewUserName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.textViewUserId, "field 'textViewUserId'");
    target.textViewUserId = Utils.castView(view, R.id.textViewUserId, "field 'textViewUserId'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sendCheckbox, "field 'sendCheckbox'");
    target.sendCheckbox = Utils.castView(view, R.id.sendCheckbox, "field 'sendCheckbox'", CheckBox.class);
  }

  /**
   * Clears every row view reference held by the holder.
   */
  @Override public void unbind() {
    // Copied to a local before the field is cleared, so the holder's fields can still be nulled
    // through it.
    T target = this.target;
    this.target = null;
    target.imageViewUser = null;
    target.textViewUserName = null;
    target.textViewUserId = null;
    target.sendCheckbox = null;
  }
}
