/*
 * Binds the talk-creation screen's image, text and tag views into TalkCreateActivity and sends
 * image taps to onClickTalkImageView. unbind clears the fields and detaches the listener through
 * the saved talkImageView.
 */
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

public class TalkCreateActivity_ViewBinding implements Unbinder {
  private TalkCreateActivity target;

  /**
   * Holds the clicked view so that unbind can remove its listener.
   */
  private View talkImageView;

  @UiThread
  public TalkCreateActivity_ViewBinding(TalkCreateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TalkCreateActivity_ViewBinding(TalkCreateActivity target, View source) {
    this.target = target;

    // The same view serves as the talkImage field and as the click source.
    View view = Utils.findRequiredView(source, R.id.talkImage, "field 'talkImage' and method 'onClickTalkImageView'");
    target.talkImage = Utils.castView(view, R.id.talkImage, "field 'talkImage'", PictureView.class);
    talkImageView = view;
    // Debounced: a second tap is ignored until the first has been dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTalkImageView(clickedView);
      }
    });
    target.textViewTitle = Utils.castView(Utils.findRequiredView(source, R.id.textViewTitle, "field 'textViewTitle'"), R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    target.textViewExplain = Utils.castView(Utils.findRequiredView(source, R.id.textViewExplain, "field 'textViewExplain'"), R.id.textViewExplain, "field 'textViewExplain'", TextView.class);
    target.talkCreateCategoriesLayout = Utils.castView(Utils.findRequiredView(source, R.id.talkCreateCategoriesLayout, "field 'talkCreateCategoriesLayout'"), R.id.talkCreateCategoriesLayout, "field 'talkCreateCategoriesLayout'", TalkCreateTagsLayout.class);
    // The two divider views are bound as plain View with no castView, so any view type is accepted
    // for them.
    target.talkCreateCategoriesLayoutLineBottom = Utils.findRequiredView(source, R.id.talkCreateCategoriesLayoutLineBottom, "field 'talkCreateCategoriesLayoutLineBottom'");
    target.talkCreateTagsLayout = Utils.castView(Utils.findRequiredView(source, R.id.talkCreateTagsLayout, "field 'talkCreateTagsLayout'"), R.id.talkCreateTagsLayout, "field 'talkCreateTagsLayout'", TalkCreateTagsLayout.class);
    target.talkCreateTagsLayoutLineBottom = Utils.findRequiredView(source, R.id.talkCreateTagsLayoutLineBottom, "field 'talkCreateTagsLayoutLineBottom'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TalkCreateActivity target = this.target;
    // Throws on a second call, because this.target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.talkImage = null;
    target.textViewTitle = null;
    target.textViewExplain = null;
    target.talkCreateCategoriesLayout = null;
    target.talkCreateCategoriesLayoutLineBottom = null;
    target.talkCreateTagsLayout = null;
    target.talkCreateTagsLayoutLineBottom = null;

    // Detaching the listener releases the anonymous class that holds the activity.
    talkImageView.setOnClickListener(null);
    talkImageView = null;
  }
}
