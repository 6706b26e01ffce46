/*
 * Connects a MyColleSaveActivity to its views and later releases them. The constructor finds five
 * views by id under a source view, casts each one to its field's type, and stores it on the
 * activity. unbind sets those same five fields back to null. unbind works once for each binding
 * object.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class MyColleSaveActivity_ViewBinding implements Unbinder {
  private MyColleSaveActivity target;

  @UiThread
  public MyColleSaveActivity_ViewBinding(MyColleSaveActivity target) {
    // With no source view given, lookups search the window's decor view, so the activity's content
    // view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyColleSaveActivity_ViewBinding(MyColleSaveActivity target, View source) {
    // The activity is kept so that unbind can clear the fields on the same instance it filled.
    this.target = target;

    // The field description passed with each lookup names the field in the error raised when the
    // id is missing or the view has the wrong class.
    target.myColleListNameEditText = Utils.castView(Utils.findRequiredView(source, R.id.mycolle_list_name_edit_text, "field 'myColleListNameEditText'"), R.id.mycolle_list_name_edit_text, "field 'myColleListNameEditText'", EditText.class);
    target.myColleListCaptionEditText = Utils.castView(Utils.findRequiredView(source, R.id.mycolle_list_caption_edit_text, "field 'myColleListCaptionEditText'"), R.id.mycolle_list_caption_edit_text, "field 'myColleListCaptionEditText'", EditText.class);
    target.myColleListNameTextCount = Utils.castView(Utils.findRequiredView(source, R.id.mycolle_list_name_text_count, "field 'myColleListNameTextCount'"), R.id.mycolle_list_name_text_count, "field 'myColleListNameTextCount'", TextView.class);
    target.myColleListCaptionTextCount = Utils.castView(Utils.findRequiredView(source, R.id.mycolle_list_caption_text_count, "field 'myColleListCaptionTextCount'"), R.id.mycolle_list_caption_text_count, "field 'myColleListCaptionTextCount'", TextView.class);
    target.applyBtn = Utils.castView(Utils.findRequiredView(source, R.id.apply_btn, "field 'applyBtn'"), R.id.apply_btn, "field 'applyBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyColleSaveActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myColleListNameEditText = null;
    target.myColleListCaptionEditText = null;
    target.myColleListNameTextCount = null;
    target.myColleListCaptionTextCount = null;
    target.applyBtn = null;
  }
}
