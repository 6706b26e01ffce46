/*
 * Lets the user edit one text value for an image upload, either a title or an explanation, and
 * returns it to the caller. The caller passes the starting text, the view type and optionally a
 * picture Uri as intent extras. onCreate shows the picture in the title bar, picks the layout,
 * fills the EditText and puts the cursor at the end. The apply button returns the text under the
 * same editText extra key with RESULT_OK, and finish clears the title-bar image before closing.
 */
package jp.lanmezo.android.prcm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityFrameMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;

public class ImageUploadEditActivity extends PrcmActivityFrameMainV2 {

  public static final String INTENT_EXTRA_SELECTED_PICTURE_PARAM = "selectedPicture";
  public static final String INTENT_EXTRA_VIEW_TYPE_PARAM = "viewType";
  public static final String INTENT_EXTRA_PICTURE_EDIT_TEXT_PARAM = "editText";

  /**
   * Values of the viewType extra; setContentView picks the layout and title from them, and 1 is
   * also the default when the extra is absent.
   */
  public static final int VIEW_TYPE_TITLE = 1;
  public static final int VIEW_TYPE_EXPLAIN = 2;

  private ImageView titleBarImageView;

  protected EditText editText;

  @Override
  public String getAnalyticsScreenName() {
    return "ImageUpload EditView";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    float dip = PrcmDisplay.getRelativeDensity(getContext());

    // フッターナビを格納する領域はもう必要ない
    hideFooterNavigation();

    Intent intent = getIntent();
    // The picture is optional; without it no image view is added and titleBarImageView stays null.
    Uri selectedPicture = intent.getParcelableExtra(INTENT_EXTRA_SELECTED_PICTURE_PARAM);
    if (selectedPicture != null) {
      LinearLayout titleTextLayout = (LinearLayout) _findViewById(R.id.titlebar_text_layout);
      ImageView pictureView = new ImageView(getContext());
      pictureView.setId(R.id.titlebar_picture);
      pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      // Width is 80 * 1 = 80 raw pixels with no density scaling, while the margins below are
      // scaled: at dip 2.0 the right margin is 8 and the top and bottom are 4.
      android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
          80 * (int) (1), LinearLayout.LayoutParams.MATCH_PARENT);
      layoutParams.rightMargin = (int) (4 * dip);
      layoutParams.topMargin = layoutParams.bottomMargin = (int) (2 * dip);

      // Index 0 places the picture before the title text.
      titleTextLayout.addView(pictureView, 0, layoutParams);

      titleBarImageView = (ImageView) _findViewById(R.id.titlebar_picture);
      titleBarImageView.setVisibility(View.VISIBLE);
      titleBarImageView.setImageURI(selectedPicture);
    }

    setContentView();
    editText = (EditText) findViewById(R.id.editText);
    String editTextValue = intent.getStringExtra(INTENT_EXTRA_PICTURE_EDIT_TEXT_PARAM);
    editText.setText(editTextValue);

    // ボタン設定
    this.findViewById(R.id.apply_btn).setOnClickListener(new ApplyBtnOnClickListener());

    moveLastPosition();
  }

  public void setContentView() {
    int viewType = this.getIntent().getIntExtra(INTENT_EXTRA_VIEW_TYPE_PARAM, VIEW_TYPE_TITLE);
    switch (viewType) {
    case VIEW_TYPE_TITLE:
      this.setContentView(R.layout.v2_image_upload_edit_title);
      this.setTitle("タイトル");
      break;
    case VIEW_TYPE_EXPLAIN:
      this.setContentView(R.layout.v2_image_upload_edit_explain);
      this.setTitle("説明文");
      break;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    InputMethodManager inputMethodManager = (InputMethodManager) this
        .getSystemService(INPUT_METHOD_SERVICE);
    inputMethodManager.showSoftInput(editText, 0);
    moveLastPosition();
    // Returning false leaves the touch unconsumed; each touch shows the keyboard and moves the
    // cursor back to the end.
    return false;
  }

  protected class ApplyBtnOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      Intent resultData = new Intent();
      resultData.putExtra(INTENT_EXTRA_PICTURE_EDIT_TEXT_PARAM, editText.getText().toString());
      ImageUploadEditActivity.this.setResult(RESULT_OK, resultData);
      ImageUploadEditActivity.this.finish();
    }
  }

  @Override
  public void finish() {
    if (titleBarImageView != null) {
      // 開放等
      titleBarImageView.setImageURI(null);
      titleBarImageView = null;
    }
    super.finish();
  }

  private void moveLastPosition() {
    CharSequence text = editText.getText();
    // Selecting at the text length gives a collapsed cursor after the last character, for example
    // index 5 for "hello".
    editText.setSelection(text.length());
  }
}
