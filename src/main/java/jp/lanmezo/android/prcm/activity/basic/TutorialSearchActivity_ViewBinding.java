/*
 * Binds TutorialSearchActivity's four text fields and five click handlers from views found under
 * source. tag1, tag2 and tag3 all call onClickTag, which tells them apart by the clicked view's
 * id.
 */
package jp.lanmezo.android.prcm.activity.basic;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;

public class TutorialSearchActivity_ViewBinding<T extends jp.lanmezo.android.prcm.activity.basic.TutorialSearchActivity> implements Unbinder {
  private T target;

  public TutorialSearchActivity_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    // findRequiredView throws if the id is missing, naming the field in its message.
    view = Utils.findRequiredView(source, R.id.search_text, "field 'searchText'");
    // castView checks the found view against EditText and throws with the same description if the
    // type does not match.
    target.searchText = Utils.castView(view, R.id.search_text, "field 'searchText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tag1_text, "field 'tag1Text'");
    target.tag1Text = Utils.castView(view, R.id.tag1_text, "field 'tag1Text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tag2_text, "field 'tag2Text'");
    target.tag2Text = Utils.castView(view, R.id.tag2_text, "field 'tag2Text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tag3_text, "field 'tag3Text'");
    target.tag3Text = Utils.castView(view, R.id.tag3_text, "field 'tag3Text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'onClickClose'");
    // Debouncing ignores clicks until the main thread has handled the current one, so one tap
    // cannot start two searches.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickClose(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.search_btn, "method 'onClickSearchBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickSearchBtn(p0);
        }
      });
    // The three tag views share one handler. Each listener passes its own view, and onClickTag
    // relies on that to choose the text.
    view = Utils.findRequiredView(source, R.id.tag1, "method 'onClickTag'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickTag(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.tag2, "method 'onClickTag'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickTag(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.tag3, "method 'onClickTag'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickTag(p0);
        }
      });
  }
  /**
   * The four bound fields are cleared, so the activity no longer references those views. The
   * listeners stay on the views and keep calling the target captured by the constructor.
   */
  @Override public void unbind() {
    T target = this.target;
    this.target = null;
    target.searchText = null;
    target.tag1Text = null;
    target.tag2Text = null;
    target.tag3Text = null;
  }
}
