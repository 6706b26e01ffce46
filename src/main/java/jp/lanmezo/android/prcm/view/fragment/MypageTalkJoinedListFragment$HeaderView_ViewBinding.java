/*
 * Extends the shared list-header binding with the header's history button. The parent binding is
 * built first from the same source view. The button is then found by id and given a debouncing
 * listener that calls onTalkListTypeButtonHistoryClick. unbind undoes this in reverse, clearing
 * its own listener before letting the parent release its views.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.ListHeaderWithTypeSwitchAndCountView_ViewBinding;

public class MypageTalkJoinedListFragment$HeaderView_ViewBinding extends ListHeaderWithTypeSwitchAndCountView_ViewBinding {
  private MypageTalkJoinedListFragment.HeaderView target;

  private View historyButton;

  @UiThread
  public MypageTalkJoinedListFragment$HeaderView_ViewBinding(MypageTalkJoinedListFragment.HeaderView target) {
    this(target, target);
  }

  @UiThread
  public MypageTalkJoinedListFragment$HeaderView_ViewBinding(final MypageTalkJoinedListFragment.HeaderView target,
      View source) {
    // Binds the views declared by the parent header type before this subclass adds its own.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.list_type_button_2, "method 'onTalkListTypeButtonHistoryClick'");
    historyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTalkListTypeButtonHistoryClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Throws on a repeated unbind, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    historyButton.setOnClickListener(null);
    historyButton = null;

    super.unbind();
  }
}
