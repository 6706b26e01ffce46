package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.PictureView;
import jp.lanmezo.android.prcm.view.TalkCreateTagsLayout;

/**
 * Binds TalkCreateActivity's views by id. talkImage is also the click source for
 * onClickTalkImageView.
 */
public class TalkCreateActivity_ViewBinding implements Unbinder {
  private TalkCreateActivity target;

  /**
   * Kept only so that unbind can clear the image's click listener.
   */
  private View talkImageView;

  @UiThread
  public TalkCreateActivity_ViewBinding(TalkCreateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TalkCreateActivity_ViewBinding(TalkCreateActivity target, View source) {
    this.target = target;

    View view = Utils.c(source, "field 'talkImage' and method 'onClickTalkImageView'", R.id.talkImage);
    target.talkImage = Utils.castView(view, R.id.talkImage, "field 'talkImage'", PictureView.class);
    talkImageView = view;
    // The debouncing listener turns a burst of taps into one call of onClickTalkImageView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTalkImageView(clickedView);
      }
    });
    target.textViewTitle = Utils.castView(Utils.c(source, "field 'textViewTitle'", R.id.textViewTitle), R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    target.textViewExplain = Utils.castView(Utils.c(source, "field 'textViewExplain'", R.id.textViewExplain), R.id.textViewExplain, "field 'textViewExplain'", TextView.class);
    target.talkCreateCategoriesLayout = Utils.castView(Utils.c(source, "field 'talkCreateCategoriesLayout'", R.id.talkCreateCategoriesLayout), R.id.talkCreateCategoriesLayout, "field 'talkCreateCategoriesLayout'", TalkCreateTagsLayout.class);
    // The divider lines are bound as plain View with no cast, so any view type in the layout fits.
    target.talkCreateCategoriesLayoutLineBottom = Utils.c(source, "field 'talkCreateCategoriesLayoutLineBottom'", R.id.talkCreateCategoriesLayoutLineBottom);
    target.talkCreateTagsLayout = Utils.castView(Utils.c(source, "field 'talkCreateTagsLayout'", R.id.talkCreateTagsLayout), R.id.talkCreateTagsLayout, "field 'talkCreateTagsLayout'", TalkCreateTagsLayout.class);
    target.talkCreateTagsLayoutLineBottom = Utils.c(source, "field 'talkCreateTagsLayoutLineBottom'", R.id.talkCreateTagsLayoutLineBottom);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkCreateActivity target = this.target;
    // unbind may run only once. A repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.talkImage = null;
    target.textViewTitle = null;
    target.textViewExplain = null;
    target.talkCreateCategoriesLayout = null;
    target.talkCreateCategoriesLayoutLineBottom = null;
    target.talkCreateTagsLayout = null;
    target.talkCreateTagsLayoutLineBottom = null;

    // Removing the listener stops the view from calling into the cleared activity.
    talkImageView.setOnClickListener(null);
    talkImageView = null;
  }
}
