package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;

/**
 * Binds the four views of one follower row.
 */
public class InviteTwitterActivity$ViewHolder$$ViewInjector<T extends jp.lanmezo.android.prcm.activity.InviteTwitterActivity.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The row layout must contain all four ids; a missing one makes binding fail.
    view = finder.findRequiredView(source, R.id.imageViewUser, "field 'imageViewUser'");
    target.imageViewUser = finder.castView(view, R.id.imageViewUser, "field 'imageViewUser'");
    view = finder.findRequiredView(source, R.id.textViewUserName, "field 'textViewUserName'");
    target.textViewUserName = finder.castView(view, R.id.textViewUserName, "field 'textViewUserName'");
    view = finder.findRequiredView(source, R.id.textViewUserId, "field 'textViewUserId'");
    target.textViewUserId = finder.castView(view, R.id.textViewUserId, "field 'textViewUserId'");
    view = finder.findRequiredView(source, R.id.sendCheckbox, "field 'sendCheckbox'");
    target.sendCheckbox = finder.castView(view, R.id.sendCheckbox, "field 'sendCheckbox'");
  }

  /**
   * Clears every row view reference held by the holder.
   */
  @Override public void reset(T target) {
    target.imageViewUser = null;
    target.textViewUserName = null;
    target.textViewUserId = null;
    target.sendCheckbox = null;
  }
}
