/*
 * Connects the image post screen's layout to its activity. Each required view is looked up under a
 * source root, cast and stored in an activity field, and input events are forwarded to activity
 * methods. The two text fields forward each text change, and seven views forward clicks through
 * debouncing listeners. Views that carry listeners are also kept here so that unbind can detach
 * them. unbind clears the activity's eleven view fields and then these listeners, and it may run
 * only once.
 */
package jp.lanmezo.android.prcm.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.view.TalkCreateTagsLayout;

public class ImageUploadMultiActivity_ViewBinding implements Unbinder {
  private ImageUploadMultiActivity target;

  /**
   * Views that got a listener, kept so unbind can remove it; the text watchers are kept too,
   * because removal needs the same instance that was added.
   */
  private View viewEtTitle;

  private TextWatcher viewEtTitleTextWatcher;

  private View viewEtDescription;

  private TextWatcher viewEtDescriptionTextWatcher;

  private View viewLayoutPostAlbum;

  private View viewLayoutPostEmptyAlbum;

  private View viewApplyBtn;

  private View viewLayoutPostTags;

  private View viewLayoutPostTwitter;

  private View viewTvGuideline;

  private View viewNoticeMessage;

  @UiThread
  public ImageUploadMultiActivity_ViewBinding(ImageUploadMultiActivity target) {
    // Looks views up under the window's decor view, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageUploadMultiActivity_ViewBinding(final ImageUploadMultiActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error that quotes its description string when the id is absent,
    // and castView fails in the same way when the view has another type.
    target.imageUploadHorizontalScrollViewLinearLayout = Utils.castView(Utils.findRequiredView(source, R.id.imageUploadHorizontalScrollViewLinearLayout, "field 'imageUploadHorizontalScrollViewLinearLayout'"), R.id.imageUploadHorizontalScrollViewLinearLayout, "field 'imageUploadHorizontalScrollViewLinearLayout'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.et_title, "field 'etTitle' and method 'onTitleTextChaged'");
    target.etTitle = Utils.castView(view, R.id.et_title, "field 'etTitle'", EditText.class);
    viewEtTitle = view;
    // Only onTextChanged forwards anything; the CharSequence is cast to Editable, as the handler's
    // parameter requires.
    viewEtTitleTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTitleTextChaged(Utils.castParam(s, "onTextChanged", 0, "onTitleTextChaged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEtTitleTextWatcher);
    view = Utils.findRequiredView(source, R.id.et_description, "field 'etDescription' and method 'onDescriptionTextChaged'");
    target.etDescription = Utils.castView(view, R.id.et_description, "field 'etDescription'", EditText.class);
    viewEtDescription = view;
    viewEtDescriptionTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onDescriptionTextChaged(Utils.castParam(s, "onTextChanged", 0, "onDescriptionTextChaged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEtDescriptionTextWatcher);
    view = Utils.findRequiredView(source, R.id.layout_post_album, "field 'layoutPostAlbum' and method 'onAlbumClick'");
    target.layoutPostAlbum = Utils.castView(view, R.id.layout_post_album, "field 'layoutPostAlbum'", RelativeLayout.class);
    viewLayoutPostAlbum = view;
    // The debouncing listener ignores repeat clicks that arrive in quick succession, so a fast
    // double tap calls onAlbumClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAlbumClick();
      }
    });
    // Display-only fields get no listener, so no view reference is kept for them.
    target.tvAlbumName = Utils.castView(Utils.findRequiredView(source, R.id.tv_album, "field 'tvAlbumName'"), R.id.tv_album, "field 'tvAlbumName'", TextView.class);
    // The field is named layoutPostNoAlbum even though its id is layout_post_empty_album.
    view = Utils.findRequiredView(source, R.id.layout_post_empty_album, "field 'layoutPostNoAlbum' and method 'onEmptyAlbumClick'");
    target.layoutPostNoAlbum = Utils.castView(view, R.id.layout_post_empty_album, "field 'layoutPostNoAlbum'", RelativeLayout.class);
    viewLayoutPostEmptyAlbum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEmptyAlbumClick();
      }
    });
    target.switchTwitter = Utils.castView(Utils.findRequiredView(source, R.id.switch_twitter, "field 'switchTwitter'"), R.id.switch_twitter, "field 'switchTwitter'", Switch.class);
    target.detailTagsLayout = Utils.castView(Utils.findRequiredView(source, R.id.layout_image_tags, "field 'detailTagsLayout'"), R.id.layout_image_tags, "field 'detailTagsLayout'", TalkCreateTagsLayout.class);
    target.tvTargetTalk = Utils.castView(Utils.findRequiredView(source, R.id.tv_target_talk, "field 'tvTargetTalk'"), R.id.tv_target_talk, "field 'tvTargetTalk'", TextView.class);
    // apply_btn is both stored as btnApply and wired to onClickImagePostBtn.
    view = Utils.findRequiredView(source, R.id.apply_btn, "field 'btnApply' and method 'onClickImagePostBtn'");
    target.btnApply = Utils.castView(view, R.id.apply_btn, "field 'btnApply'", Button.class);
    viewApplyBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickImagePostBtn();
      }
    });
    target.layoutTagFlow = Utils.castView(Utils.findRequiredView(source, R.id.layout_tags_flow, "field 'layoutTagFlow'"), R.id.layout_tags_flow, "field 'layoutTagFlow'", RelativeLayout.class);
    // Bound for the click only: no activity field receives this view, so unbind only has its
    // listener to clear.
    view = Utils.findRequiredView(source, R.id.layout_post_tags, "method 'onTagsClick'");
    viewLayoutPostTags = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTagsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_post_twitter, "method 'onTwitterLayoutClick'");
    viewLayoutPostTwitter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTwitterLayoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_guideline, "method 'onClickGuidelineLink'");
    viewTvGuideline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGuidelineLink();
      }
    });
    // Last of the seven click bindings, each following the same steps: store the view, then set a
    // debouncing listener.
    view = Utils.findRequiredView(source, R.id.notice_message, "method 'onNoticeMessageClick'");
    viewNoticeMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNoticeMessageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads and then drops the target first, so a second call throws instead of clearing
    // everything twice.
    ImageUploadMultiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all eleven activity view fields first, then removes the two text watchers and the
    // seven click listeners through the stored view references, which is why those references were
    // kept.
    target.imageUploadHorizontalScrollViewLinearLayout = null;
    target.etTitle = null;
    target.etDescription = null;
    target.layoutPostAlbum = null;
    target.tvAlbumName = null;
    target.layoutPostNoAlbum = null;
    target.switchTwitter = null;
    target.detailTagsLayout = null;
    target.tvTargetTalk = null;
    target.btnApply = null;
    target.layoutTagFlow = null;

    ((TextView) viewEtTitle).removeTextChangedListener(viewEtTitleTextWatcher);
    viewEtTitleTextWatcher = null;
    viewEtTitle = null;
    ((TextView) viewEtDescription).removeTextChangedListener(viewEtDescriptionTextWatcher);
    viewEtDescriptionTextWatcher = null;
    viewEtDescription = null;
    // Setting a null listener detaches the click handler, which still refers to the activity.
    viewLayoutPostAlbum.setOnClickListener(null);
    viewLayoutPostAlbum = null;
    viewLayoutPostEmptyAlbum.setOnClickListener(null);
    viewLayoutPostEmptyAlbum = null;
    viewApplyBtn.setOnClickListener(null);
    viewApplyBtn = null;
    viewLayoutPostTags.setOnClickListener(null);
    viewLayoutPostTags = null;
    viewLayoutPostTwitter.setOnClickListener(null);
    viewLayoutPostTwitter = null;
    viewTvGuideline.setOnClickListener(null);
    viewTvGuideline = null;
    viewNoticeMessage.setOnClickListener(null);
    viewNoticeMessage = null;
  }
}
