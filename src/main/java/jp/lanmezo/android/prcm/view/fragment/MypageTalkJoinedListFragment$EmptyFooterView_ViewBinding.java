/*
 * Connects the empty-list footer's button to its click handler. The constructor looks up the
 * button by id inside the source view and installs a debouncing click listener that calls the
 * footer's onClickTalkWatchButton. It keeps the button so that unbind can detach the listener
 * later.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class MypageTalkJoinedListFragment$EmptyFooterView_ViewBinding implements Unbinder {
  private MypageTalkJoinedListFragment.EmptyFooterView target;

  private View talkWatchButton;

  @UiThread
  public MypageTalkJoinedListFragment$EmptyFooterView_ViewBinding(MypageTalkJoinedListFragment.EmptyFooterView target) {
    // The footer is itself a View, so it also serves as the root that is searched for the button.
    this(target, target);
  }

  @UiThread
  public MypageTalkJoinedListFragment$EmptyFooterView_ViewBinding(final MypageTalkJoinedListFragment.EmptyFooterView target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.profile_talk_list_empty_button, "method 'onClickTalkWatchButton'");
    talkWatchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTalkWatchButton(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    talkWatchButton.setOnClickListener(null);
    talkWatchButton = null;
  }
}
