/*
 * Connects the activity's three tab views to its tab click handlers using ButterKnife. The
 * constructor finds each view by id, installs a debouncing click listener that calls the matching
 * activity method, and keeps the view so unbind can detach it. unbind must run at most once; it
 * clears the target, removes the listeners and then unbinds the parent.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class MypageActivity_ViewBinding extends ProfileActivity_ViewBinding {
  private MypageActivity target;

  private View tab3MycolleView;

  private View tab3PostView;

  private View tab3TalkView;

  /**
   * Uses the window's decor view as the root to search for the tab views.
   */
  @UiThread
  public MypageActivity_ViewBinding(MypageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @Override
  public void unbind() {
    MypageActivity target = this.target;
    // A second unbind fails here, before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    tab3MycolleView.setOnClickListener(null);
    tab3MycolleView = null;
    tab3PostView.setOnClickListener(null);
    tab3PostView = null;
    tab3TalkView.setOnClickListener(null);
    tab3TalkView = null;

    super.unbind();
  }

  @UiThread
  public MypageActivity_ViewBinding(final MypageActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Fails if the view is missing from the layout; the text names the handler in the error
    // message.
    view = Utils.findRequiredView(source, R.id.tab3_mycolle, "method 'onClickTabMyCollection'");
    tab3MycolleView = view;
    // The debouncing listener drops clicks that come right after one already being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTabMyCollection(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab3_post, "method 'onClickTabPost'");
    tab3PostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTabPost(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab3_talk, "method 'onClickTabTalk'");
    tab3TalkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTabTalk(v);
      }
    });
  }
}
