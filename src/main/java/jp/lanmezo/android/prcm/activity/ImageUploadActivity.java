/*
 * Screen where a logged-in user picks a picture, gives it a title, caption and tags, chooses one
 * of their albums and reserves a post, after which ImageUploadService does the upload. The picture
 * comes from the camera, a gallery pick, an ACTION_SEND share or a prefilled PicturePostParams.
 * Picked content is first copied into a cache temp file on a background task, then decoded and
 * scanned for a QR code before it is shown, with the file kept in selectedPicture. The album list
 * loads through a low-priority Channel task that swaps the spinner between loading, error and list
 * adapters. listPostAlbumLastId is shared by the spinner listener, the adapters, selectAlbum and
 * the load result, and a negative value in it means a position counted from the end. finish() is
 * overridden to ask for confirmation, while a successful post closes through super.finish().
 */
package jp.lanmezo.android.prcm.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityNeedLogin;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityFrameMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.AlbumApi;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.TalkCommentApi;
import jp.lanmezo.android.prcm.api.data.AlbumDetailList;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.api.data.PicturePostParams;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.TalkGazoCommentReservationResult;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.dialog.PrcmOkDialog;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.service.ImageUploadService;
import jp.lanmezo.android.prcm.task.MyAsyncTask;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.BitmapResize;
import jp.lanmezo.android.prcm.util.FileUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * Needs a logged-in account (ActivityNeedLogin) and answers the OK button of its own
 * finish-confirmation dialog through onDialogOkClick.
 */
public class ImageUploadActivity extends PrcmActivityFrameMainV2 implements ActivityNeedLogin, PrcmOkDialog.OkClickListener {
  /**
   * Bundle keys used by onSaveInstanceState and read back in onCreate. The talk keys share their
   * string values with the talk intent extras, but they are written to the saved-state bundle, not
   * to an intent.
   */
  private static final String SAVE_KEY_SELECTED_PICTURE_FILE_PATH = "selected_picture_file_path";
  private static final String SAVE_KEY_CAMERA_TEMP_FILE_PATH = "camera_temp_file_path";
  private static final String SAVE_KEY_TARGET_TALK = "target_talk";
  private static final String SAVE_KEY_TARGET_TALK_REF_ID = "target_talk_ref_id";

  /**
   * Generated once when the class loads; onDialogOkClick compares against it so that only the
   * finish-confirmation dialog closes the screen.
   */
  private static final int DIALOG_ID_FINISH_CONFIRM = generateViewId();

  /**
   * Records how the current picture was chosen; onActivityResult sets it to camera or gallery, and
   * it is saved and restored. onNewIntent declares a local variable of the same name, so the
   * launch extra does not change this field.
   */
  private int selectFrom = SHOW_SELECT_FROM;
  /**
   * Launch extra read in onNewIntent: camera starts a capture, gallery starts a picker, params
   * prefills the form from INTENT_EXTRA_PICTURE_POST_PARAMS, and any other value (including a
   * missing extra, which gives SHOW_SELECT_FROM) opens the camera/library chooser layout.
   */
  public static final String INTENT_EXTRA_SELECT_FROM = "select_from";
  public static final int SHOW_SELECT_FROM = 0;
  public static final int SELECT_FROM_GALLERY = 1;
  public static final int SELECT_FROM_CAMERA = 2;
  public static final int SELECT_FROM_PARAMS  = 3;

  /**
   * PicturePostParams read on the SELECT_FROM_PARAMS path; the same key carries the finished
   * params to ImageUploadService in onFinish.
   */
  public static final String INTENT_EXTRA_PICTURE_POST_PARAMS = "picture_post_params";
  /**
   * When this extra is present the screen works in talk mode: a different title, a different
   * analytics screen name, and doTask posts to the talk instead of a plain picture post.
   */
  public static final String INTENT_EXTRA_TRGET_TALK = "target_talk";
  public static final String INTENT_EXTRA_TRGET_TALK_REF_ID="target_talk_ref_id";
  public static final String INTENT_EXTRA_TAG = "tag";

  /**
   * Request codes for startActivityForResult, dispatched by the switch in onActivityResult.
   */
  private static final int REQUEST_CODE_PICK_PICTURE_GALLERY = 1;
  private static final int REQUEST_CODE_PICK_PICTURE_CAMERA = 2;
  private static final int REQUEST_CODE_ALBUM_CREATE = 3;
  private static final int REQUEST_CODE_EDIT_TITLE = 4;
  private static final int REQUEST_CODE_EDIT_EXPLAIN = 5;
  private static final int REQUEST_CODE_EDIT_TAG = 6;

  /**
   * 初期選択する投稿先アルバムのIDを指定
   */
  public static final String INTENT_EXTRA_ALBUM_SYS_ID = "album_sys_id";

  /**
   * いいねチュートリアルからの遷移時、起動フラグとしてインテントへ設定されるものです。
   * 起動フラグを受け取った場合、投稿完了時にイベントを記録します。
   */
  public static final String INTENT_EXTRA_FLAG_LIKED_TUTORIAL_AFTER = "flag_liked_tutorial_after";

  @Override
  public String getAnalyticsScreenName() {
    // Reads the launch intent rather than targetTalkDetail, so the screen name follows how the
    // activity was started even after a state restore.
    return this.getIntent().hasExtra(INTENT_EXTRA_TRGET_TALK) ? "Talk Image Upload" : "Image Upload";
  }

  /**
   * アルバムリストのインスタンス状態保存用
   */
  private static final String SAVE_KEY_ALBUM_LIST = "album_list";

  /**
   * 選択したアルバムのIDのインスタンス状態保存用
   */
  private static final String SAVE_KEY_ALBUM_SELECTED_ID = "album_selected_id";

  /**
   * The latest file made by reCreateCameraTempFile. It serves as the camera's output target and as
   * the copy target for gallery or shared content. Each replacement deletes the previous file
   * unless that file is still selectedPicture.
   */
  File cameraTempFile = null;
  /**
   * File that will be uploaded; null means nothing is chosen, and onClickImagePostBtn then refuses
   * to post. The QR check clears it again.
   */
  File selectedPicture = null;
  // アルバムリスト
  AlbumDetailList albumList = null;

  /**
   * Sys id of the chosen album. 0 means nothing chosen yet, and the album load then falls back to
   * the last-used album. A negative value is an offset from the adapter end: with 3 albums the
   * count is 4, and -2 selects position 2, the last real album. The create-album row also reports
   * id 0.
   */
  long listPostAlbumLastId = 0L;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.v2_img_post);

    hideFooterNavigation();

    setTitle("画像投稿");

    {
      // The listener is attached before any adapter exists; it ignores selections until an
      // AlbumListAdapter is installed.
      Spinner listPostAlbum = (Spinner) findViewById(R.id.listPostAlbum);
      listPostAlbum.setOnItemSelectedListener(new ListPostAlbumOnItemSelectedListener());
    }
    {
      // Tapping the preview reopens the camera/library chooser, so the picture can be replaced.
      View imageViewPostImg = findViewById(R.id.imageViewPostImg);
      imageViewPostImg.setOnClickListener(new ImageViewPostImgOnClickListener());
    }
    {
      // アルバム作成リンクは表示しない(もし非表示になっていなかった場合の対処)
      View v = findViewById(R.id.relativeLayoutNoAlbumNotice);
      v.setVisibility(View.GONE);
    }

    // A fresh start handles the launch intent as a new intent. A recreated activity rebuilds from
    // the bundle instead, so the camera or gallery is not launched a second time.
    if (savedInstanceState == null) {
      onNewIntent(this.getIntent());
    } else {
      {
        String selectedPicturePath = savedInstanceState.getString(SAVE_KEY_SELECTED_PICTURE_FILE_PATH);
        if (selectedPicturePath != null) {
          // On restore the preview is set straight from the file URI, without the decode task, so
          // the QR scan is not repeated on this path.
          selectedPicture = new File(selectedPicturePath);
          ImageView imageViewPostImg = (ImageView) _findViewById(R.id.imageViewPostImg);
          imageViewPostImg.setImageURI(Uri.fromFile(selectedPicture));
        }
      }
      {
        String cameraTempFilePath = savedInstanceState.getString(SAVE_KEY_CAMERA_TEMP_FILE_PATH);
        if (cameraTempFilePath != null) {
          // Restoring the camera temp file lets a capture result that arrives after recreation
          // still be copied in onActivityResult.
          cameraTempFile = new File(cameraTempFilePath);
        }
      }
      {
        // getInt returns 0 (SHOW_SELECT_FROM) when the key is missing.
        selectFrom = savedInstanceState.getInt(SAVE_KEY_SELECT_FROM);
        targetTalkDetail = savedInstanceState.getParcelable(SAVE_KEY_TARGET_TALK);
        // Defaults to -1, the same "no ref id" value used by the field and by
        // setTargetTalkFromIntent.
        targetTalkRefId = savedInstanceState.getInt(SAVE_KEY_TARGET_TALK_REF_ID, -1);
        TextView targetTalkLabel = (TextView) _findViewById(R.id.targetTalkLabel);
        TextView textViewTargetTalk = (TextView) _findViewById(R.id.textViewTargetTalk);
        // Mirrors setTargetTalkFromIntent, but the talk comes from the bundle rather than from the
        // intent.
        if(targetTalkDetail != null){
          targetTalkLabel.setVisibility(View.VISIBLE);
          textViewTargetTalk.setVisibility(View.VISIBLE);
          textViewTargetTalk.setText(targetTalkDetail.getTitle());
          setTitle("トーク画像投稿");
        } else {
          targetTalkLabel.setVisibility(View.GONE);
          textViewTargetTalk.setVisibility(View.GONE);
        }
      }
      {
        // A saved album list rebuilds the adapter without a network call. The spinner selection
        // itself is reapplied from listPostAlbumLastId by selectAlbum in onResume.
        albumList = savedInstanceState.getParcelable(SAVE_KEY_ALBUM_LIST);
        listPostAlbumLastId = savedInstanceState.getLong(SAVE_KEY_ALBUM_SELECTED_ID);

        if (albumList != null) {
          Spinner listPostAlbum = (Spinner) _findViewById(R.id.listPostAlbum);
          listPostAlbum.setEnabled(true);
          listPostAlbum.setAdapter(new AlbumListAdapter());
        } else {
          loadAlbumList();
        }
      }
    }

    {
      // The new-album button opens album creation, and the REQUEST_CODE_ALBUM_CREATE result
      // reloads the list.
      View imageViewNewAlbumButton = findViewById(R.id.imageViewNewAlbumButton);
      imageViewNewAlbumButton.setOnClickListener(new ImageViewNewAlbumButtonOnClickListener());
    }

    // The post-login tutorial is shown once: the flag is stored right after the tutorial activity
    // is started.
    if (!Preferences.getBool(getContext(), "after_login_tutorial_shown")) { // チュートリアルの表示
      startActivity(new Intent(getContext(), TutorialAfterLoginActivity.class));
      Preferences.addBool(getContext(), "after_login_tutorial_shown", true);
    }
  }

  @Override
  public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {
    // For the title, caption and tag fields, builds a plain TextView with the framework
    // editTextStyle attribute, so they look like edit boxes while taps go to separate edit screens
    // through onClickEditTextView. All other views are inflated normally. The style attribute is
    // looked up by name in the system resources at runtime.
    final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    View view = null;
    if (attrs.getAttributeResourceValue(ANDROID_NS, "id", -1) == R.id.textViewTitle) {
      int styleId = Resources.getSystem().getIdentifier("editTextStyle", "attr", "android");
      view = new TextView(context, attrs, styleId);
    } else if (attrs.getAttributeResourceValue(ANDROID_NS, "id", -1) == R.id.textViewExplain) {
      int styleId = Resources.getSystem().getIdentifier("editTextStyle", "attr", "android");
      view = new TextView(context, attrs, styleId);
    } else if (attrs.getAttributeResourceValue(ANDROID_NS, "id", -1) == R.id.textViewTag) {
      int styleId = Resources.getSystem().getIdentifier("editTextStyle", "attr", "android");
      view = new TextView(context, attrs, styleId);
    } else {
      view = super.onCreateView(name, context, attrs);
    }
    return view;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The album list reloads on each new intent. The load task reads listPostAlbumLastId in its
    // onFinish rather than when it is queued, so the value assigned just below is the one it uses.
    loadAlbumList();
    if (intent.hasExtra(INTENT_EXTRA_ALBUM_SYS_ID)) {
      listPostAlbumLastId = intent.getLongExtra(INTENT_EXTRA_ALBUM_SYS_ID, 0L);
    } else {
      listPostAlbumLastId = 0L;
    }
    // A shared image arrives as a content URI in EXTRA_STREAM and goes down the same copy path as
    // a gallery pick, with request code 0.
    if(Intent.ACTION_SEND.equals(intent.getAction())) {
      Bundle extra = intent.getExtras();
      if(extra.containsKey(Intent.EXTRA_STREAM)) {
        Uri uri = extra.getParcelable(Intent.EXTRA_STREAM);
        onActivityResultPickPicture(uri, 0);
      }
    } else {
      // This local shadows the selectFrom field; it only picks the branch below.
      int selectFrom = intent.getIntExtra(INTENT_EXTRA_SELECT_FROM, SHOW_SELECT_FROM);

      // For camera and gallery, the tag and talk extras are applied at once while the external
      // picker opens; the picture arrives later in onActivityResult.
      if (selectFrom == SELECT_FROM_CAMERA) {
        pickImageFromCamera();
        addTagFromIntent(intent);
        setTargetTalkFromIntent(intent);
      } else if (selectFrom == SELECT_FROM_GALLERY) {
        pickImageFromGallery();
        addTagFromIntent(intent);
        setTargetTalkFromIntent(intent);
      }
      else if (selectFrom == SELECT_FROM_PARAMS) {
        // On the params path the file from PicturePostParams becomes selectedPicture directly. It
        // is neither copied nor decoded, so the QR scan does not run on it.
        PicturePostParams pictParams = intent.getParcelableExtra(INTENT_EXTRA_PICTURE_POST_PARAMS);
        // 画像
        selectedPicture = pictParams.getPicture();
        ImageView imageViewPostImg = (ImageView) _findViewById(R.id.imageViewPostImg);
        imageViewPostImg.setImageURI(Uri.fromFile(selectedPicture));
        // TITLE
        TextView textViewTitle = (TextView) _findViewById(R.id.textViewTitle);
        textViewTitle.setText(pictParams.getTitle());
        // EXPLAIN
        TextView textViewExplain = (TextView) _findViewById(R.id.textViewExplain);
        textViewExplain.setText(pictParams.getCaption());

        //TAG
        TextView textViewTag = (TextView) _findViewById(R.id.textViewTag);
        StringBuilder sb = new StringBuilder();
        // Joins the non-null tags with newlines and trims the last one, giving the
        // newline-separated format that onClickImagePostBtn splits again. For example ["a", null,
        // "b"] gives "a\nb".
        for (String tagPermanentParts : pictParams.getTags()) {
          if(tagPermanentParts != null) {
            sb.append(tagPermanentParts).append("\n");
          }
        }
        textViewTag.setText(sb.toString().trim());

        // Stored before selectAlbum because the album adapter may still be loading; the later load
        // result then selects the album from this field.
        listPostAlbumLastId = pictParams.getSysId();
        selectAlbum(pictParams.getSysId());
        setTargetTalkFromIntent(intent);
        checkPostPrepared();
      }
      else {
        showImagePostIntentTypeLayout();
      }
    }
  }

  /**
   * Appends the tag extra to whatever the tag view already holds; the trailing newline added to
   * the builder is removed again by trim before the text is appended.
   */
  private void addTagFromIntent(Intent intent) {
    if (intent.hasExtra(INTENT_EXTRA_TAG)) {
      String tag = intent.getStringExtra(INTENT_EXTRA_TAG);
      if (!TextUtils.isEmpty(tag)) {
        StringBuilder sb = new StringBuilder();
        sb.append(tag).append("\n");
        TextView textViewTag = (TextView) _findViewById(R.id.textViewTag);
        textViewTag.append(sb.toString().trim());
      }
    }
  }

  /**
   * Sets targetTalkDetail and targetTalkRefId only when the talk extra is present. Without it, the
   * talk labels are hidden and both fields keep their previous values.
   */
  private void setTargetTalkFromIntent(Intent intent){
    TextView targetTalkLabel = (TextView) _findViewById(R.id.targetTalkLabel);
    TextView textViewTargetTalk = (TextView) _findViewById(R.id.textViewTargetTalk);
    if(intent.hasExtra(INTENT_EXTRA_TRGET_TALK)){
      targetTalkDetail = intent.getParcelableExtra(INTENT_EXTRA_TRGET_TALK);
      // -1 when the intent carries no ref id.
      targetTalkRefId = intent.getIntExtra(INTENT_EXTRA_TRGET_TALK_REF_ID, -1);
      targetTalkLabel.setVisibility(View.VISIBLE);
      textViewTargetTalk.setVisibility(View.VISIBLE);
      textViewTargetTalk.setText(targetTalkDetail.getTitle());
      setTitle("トーク画像投稿");
    } else {
      targetTalkLabel.setVisibility(View.GONE);
      textViewTargetTalk.setVisibility(View.GONE);
    }
  }

  /**
   * Same string as INTENT_EXTRA_SELECT_FROM, but used as a key in the saved-state bundle.
   */
  private static final String SAVE_KEY_SELECT_FROM = "select_from";
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Files are saved as absolute paths. A null path leaves the field null when onCreate restores
    // it.
    outState.putString(SAVE_KEY_SELECTED_PICTURE_FILE_PATH, selectedPicture != null ? selectedPicture.getAbsolutePath() : null);
    outState.putString(SAVE_KEY_CAMERA_TEMP_FILE_PATH, cameraTempFile != null ? cameraTempFile.getAbsolutePath() : null);
    outState.putInt(SAVE_KEY_SELECT_FROM, selectFrom);
    outState.putParcelable(SAVE_KEY_TARGET_TALK, targetTalkDetail);
    outState.putInt(SAVE_KEY_TARGET_TALK_REF_ID, targetTalkRefId);

    // The album list is parceled so that recreation can show the spinner without fetching the list
    // again.
    outState.putParcelable(SAVE_KEY_ALBUM_LIST, albumList);
    outState.putLong(SAVE_KEY_ALBUM_SELECTED_ID, listPostAlbumLastId);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs on every return to the screen, including after the edit and album-creation screens, so
    // the album selection and the readiness check are reapplied.
    selectAlbum(listPostAlbumLastId);
    checkPostPrepared();
  }

  @Override
  public void finish() {
    // Any finish() call, including the back button, shows a confirmation instead of closing. The
    // screen actually closes through super.finish() in onDialogOkClick or after a successful post.
    PrcmOkCancelDialog dialog = new PrcmOkCancelDialog();
    dialog.setMessage("投稿せずに元の画面に戻ろうとしています。\n戻ってもよろしいですか？");
    showDialog(dialog, DIALOG_ID_FINISH_CONFIRM, "finish_confirm");
  }

  @Override
  public boolean onDialogOkClick(int dialogId, PrcmOkDialog dialog, View v) {
    // Only the finish-confirmation dialog cancels and closes the screen; OK clicks from other
    // dialog ids do nothing here.
    if (dialogId == DIALOG_ID_FINISH_CONFIRM) {
      setResult(Activity.RESULT_CANCELED);
      super.finish();
    }
    return true;
  }

  private class ImageViewPostImgOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      showImagePostIntentTypeLayout();
    }
  }

  @Override
  protected void showImagePostIntentTypeLayout() {
    TextView label = (TextView) _findViewById(R.id.image_post_intent_type_label);
    label.setText("画像を投稿する");

    View cameraBtn = findViewById(R.id.image_post_intent_type_camera_btn);
    // Listeners are attached each time, just before the base class shows the chooser layout.
    cameraBtn.setOnClickListener(pickPictureCameraBtnListener);

    View libraryBtn = findViewById(R.id.image_post_intent_type_library_btn);
    libraryBtn.setOnClickListener(pickPictureLibraryBtnListener);

    super.showImagePostIntentTypeLayout();
  }

  /**
   * Created once per activity instance and reused each time the chooser is shown.
   */
  private View.OnClickListener pickPictureCameraBtnListener = new PickPictureCameraBtnOnClickListener();
  private class PickPictureCameraBtnOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      pickImageFromCamera();
      // The chooser is hidden right after the capture intent is started.
      hideImagePostIntentTypeLayout(0);
    }
  }

  private View.OnClickListener pickPictureLibraryBtnListener = new PickPictureLibraryBtnOnClickListener();
  private class PickPictureLibraryBtnOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      pickImageFromGallery();
      hideImagePostIntentTypeLayout(0);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A successful camera or gallery result returns early without calling super. Every other
    // request code and every failed result falls through to super.onActivityResult.
    switch (requestCode) {
      case REQUEST_CODE_PICK_PICTURE_CAMERA:
        if (resultCode == RESULT_OK) {
          selectFrom = SELECT_FROM_CAMERA;

          try {
            // The camera wrote into the external temp file. reCreateCameraTempFile(false, true)
            // copies it into a new internal cache file, deletes the external one unless it is
            // selectedPicture, and that internal copy is what gets shown and uploaded.
            reCreateCameraTempFile(false, true);
            onActivityResultPickPicture(cameraTempFile, requestCode);
          } catch (IOException e) {
            Log.printStackTrace(e);
            showErrorAlertDialog(e);
          }

          return;
        }
        break;

      case REQUEST_CODE_PICK_PICTURE_GALLERY:
        if (resultCode == RESULT_OK) {
          selectFrom = SELECT_FROM_GALLERY;

          // A gallery result without a data URI is ignored, and no message is shown.
          Uri uri = data.getData();
          if (uri != null) {
            Log.df("Image selected: %s", uri.toString());

            // ギャラリーから選択したファイルを一時ファイルへコピーして表示する
            onActivityResultPickPicture(uri, requestCode);
          }
          return;
        }
        break;

      case REQUEST_CODE_ALBUM_CREATE:
        if (resultCode == RESULT_OK) {
          // アルバム一覧を再読込し、一覧末尾のアルバムを選択する
          listPostAlbumLastId = -2L;    // マイナス値はアダプタ末尾からの位置として処理する
          loadAlbumList();
        }
        break;

      case REQUEST_CODE_EDIT_TITLE:
        // Each edit screen returns its text under the "editText" extra, which replaces the field.
        // A cancelled edit leaves the field as it was.
        if (resultCode == RESULT_OK) {
          TextView textViewTitle = (TextView) _findViewById(R.id.textViewTitle);
          textViewTitle.setText(data.getStringExtra("editText"));
        }
        break;

      case REQUEST_CODE_EDIT_EXPLAIN:
        if (resultCode == RESULT_OK) {
          TextView textViewExplain = (TextView) _findViewById(R.id.textViewExplain);
          textViewExplain.setText(data.getStringExtra("editText"));
        }
        break;

      case REQUEST_CODE_EDIT_TAG:
        if (resultCode == RESULT_OK) {
          TextView textViewTag = (TextView) _findViewById(R.id.textViewTag);
          textViewTag.setText(data.getStringExtra("editText"));
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Copies the content behind a URI into a fresh internal cache temp file on a background thread,
   * then hands that file to the File overload of onActivityResultPickPicture on the UI side.
   */
  private class MyAsyncTaskFileCopy extends MyAsyncTask<File> {
    private final ContentResolver contentResolver;
    private final Uri uri;
    private final int requestCode;

    public MyAsyncTaskFileCopy(ContentResolver contentResolver, Uri uri, int requestCode) {
      this.contentResolver = contentResolver;
      this.uri = uri;
      this.requestCode = requestCode;
    }

    @Override
    @SuppressWarnings("resource")
    public File __doInBackground() throws Throwable {
      FileOutputStream ostream = null;
      InputStream istream = null;
      try {
        // A file: URI whose canonical path lies inside this app's data directory is refused with
        // an IOException thrown from the background step. Content: URIs are not checked here.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && isApplicationDataFile(uri.getPath())) {
          throw new IOException("Unsupported file location: " + uri);
        }
        // Each pick gets a new temp file; the previous temp file is deleted unless it is still the
        // selected picture.
        File tmpFile = reCreateCameraTempFile(false, false);
        istream = contentResolver.openInputStream(uri);
        ostream = new FileOutputStream(tmpFile);

        // Copies in 64 KiB chunks until read returns -1 at the end of the stream.
        byte[] buffer = new byte[65536];
        while (true) {
          final int size = istream.read(buffer);
          if (-1 == size) {
            break;
          }
          ostream.write(buffer, 0, size);
        }
        return tmpFile;
      } finally {
        // Close failures are only logged, so neither the returned file nor an exception from the
        // copy is replaced by them.
        if (istream != null) {
          try { istream.close(); } catch (IOException e) { Log.printStackTrace(e); }
        }
        if (ostream != null) {
          try { ostream.close(); } catch (IOException e) { Log.printStackTrace(e); }
        }
      }
    }

    @Override
    public void __onPreExecute() {
      // The overlay stays up through the copy. The decode task started from __onPostExecute shows
      // it again and hides it when decoding ends.
      showOverlapContentLoadingView();
    }

    @Override
    public void __onPostExecute(File tmpFile) {
      onActivityResultPickPicture(tmpFile, requestCode);
    }

    @Override
    public void __onError(Throwable e) {
      hideOverlappedContentLoadingView();
      Log.printStackTrace(e);
      showErrorAlertDialog(e);
    }
  };

  /**
   * Canonicalizes the path, which resolves ".." and symbolic links, then walks up its parents
   * comparing each one with the canonical data directory. For example,
   * dataDir/files/../files/a.jpg becomes dataDir/files/a.jpg, and its parent's parent matches. A
   * null path returns false, and canonicalization errors propagate as IOException.
   */
  private boolean isApplicationDataFile(String path) throws IOException {
    if (path == null) {
      return false;
    }
    File dataDir = new File(getApplicationInfo().dataDir).getCanonicalFile();
    for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile()) {
      if (f.equals(dataDir)) {
        return true;
      }
    }
    return false;
  }

  private void onActivityResultPickPicture(Uri uri, int requestCode) {
    ContentResolver contentResolver = getContentResolver();
    // The URI overload only starts the copy task; the picture becomes selected later, in the File
    // overload.
    new MyAsyncTaskFileCopy(contentResolver, uri, requestCode).execute();
  }

  /**
   * Decodes the file through BitmapResize on a background thread, then on the UI side scans the
   * bitmap for a QR code. A found code clears selectedPicture and shows an alert instead of the
   * preview.
   */
  private class MyAsyncTaskDecodeLargeFile extends MyAsyncTask<Bitmap> {
    private final File file;
    private final ImageView imageView;

    public MyAsyncTaskDecodeLargeFile(File file, ImageView imageView) {
      this.file = file;
      this.imageView = imageView;
    }

    @Override
    public void __onPreExecute() {
      showOverlapContentLoadingView();
    }

    @Override
    public Bitmap __doInBackground() throws Throwable {
      return BitmapResize.decodeLargeFile(file);
    }

    @Override
    public void __onPostExecute(Bitmap bmp) {
      hideOverlappedContentLoadingView();

      int width  = bmp.getWidth();
      int height = bmp.getHeight();

      // One int per pixel, holding the ARGB values that RGBLuminanceSource needs. A 1000x1000
      // bitmap needs another 4 MB here.
      int[] pixels = new int[width * height];

      bmp.getPixels(pixels, 0, width, 0, 0, width, height);

      RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
      BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

      // QRコード読取によるチェック(QRコード画像はアップロードしない)
      Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
      // The hints restrict the reader to QR_CODE, so other barcode formats are not searched.
      MultiFormatReader multiFormatReader = new MultiFormatReader();
      Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
      decodeFormats.add(BarcodeFormat.QR_CODE);
      hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
      try {
        // When no QR code is found, ZXing throws, and the catch below logs the exception and falls
        // through to showing the preview.
        com.google.zxing.Result r = multiFormatReader.decode(binaryBitmap, hints);
        if(r.getText() != null){
          selectedPicture = null;
          hideOverlappedContentLoadingView();
          showAlertDialog("QRコードは投稿できません！");
          return;
        }
      } catch(Exception e) {
        Log.printStackTrace(e);
        // QRコードが検出されなければそのまま表示する
      }

      // デコードした画像を表示する
      imageView.setImageBitmap(bmp);
    }

    @Override
    public void __onError(Throwable e) {
      // Shows the picture-too-large message for any decode failure, and calls the application's
      // out-of-memory handler when the error is an OutOfMemoryError. selectedPicture, already set
      // by the caller, is left unchanged.
      hideOverlappedContentLoadingView();
      showAlertDialog(getString(R.string.err_upload_pics_large));

      if (e instanceof OutOfMemoryError) {
        PrcmApplication.onOutOfMemoryErrorHandler();
      }
    }
  }

  private void onActivityResultPickPicture(File file, int requestCode) {
    ImageView imageView = (ImageView) _findViewById(R.id.imageViewPostImg);

    // selectedPicture is set before decoding finishes, so the post button can use it during the
    // scan; a detected QR code nulls it later.
    selectedPicture = file;
    new MyAsyncTaskDecodeLargeFile(file, imageView).execute();

    // Runs right away, before the decode task has finished.
    checkPostPrepared();
  }

  /**
   * temp ファイルを再生成し、以前の temp ファイルを削除する。
   * copy が true の場合は以前の temp ファイルの内容を新しいファイルへコピーする。
   */
  @SuppressWarnings("resource")
  private File reCreateCameraTempFile(boolean external, boolean copy) throws IOException {
    // An external file is used as the camera's EXTRA_OUTPUT target, and the internal cache
    // directory is used for copies that the app keeps for itself. File names get a .jpg suffix
    // from createTempFile.
    final File tmpFile = external ?
        File.createTempFile("prcm", ".jpg", getExternalCacheDir()) :
        File.createTempFile("prcm", ".jpg", PrcmApplication.getCacheDirectory(this));
    // Copies the whole old file from position 0 into the new one, but only when a copy is asked
    // for and an old file exists.
    if (copy && cameraTempFile != null) {
      FileChannel src = null, dst = null;
      try {
        src = new FileInputStream(cameraTempFile).getChannel();
        dst = new FileOutputStream(tmpFile).getChannel();
        src.transferTo(0, src.size(), dst);
      } finally {
        if (src != null) {
          try { src.close(); } catch (IOException e) { Log.printStackTrace(e); }
        }
        if (dst != null) {
          try { dst.close(); } catch (IOException e) { Log.printStackTrace(e); }
        }
      }
    }

    if (cameraTempFile != null) {
      // The old temp file is deleted unless it is the picture still chosen for upload, so the
      // selected file survives until a later replacement.
      if (!cameraTempFile.equals(selectedPicture)) {
        cameraTempFile.delete();
      }
      cameraTempFile = null;
    }

    cameraTempFile = tmpFile;
    return cameraTempFile;
  }
  /**
   * Analytics failures are logged and ignored so that they cannot stop the camera from launching.
   */
  private void pickImageFromCamera() {
    // カメラからの選択を記録
    try {
      AnalyticsUtils.getInstance(getContext()).trackEvent(this, "img", "post", "post_camera", null);
    } catch(Exception e) {
      Log.printStackTrace(e);
    }

    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    try {
      // The capture app writes its full-size image to this file URI instead of returning a
      // thumbnail.
      final Uri tempFileUri = Uri.fromFile(reCreateCameraTempFile(true, false));
      intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
    } catch (IOException e) {
      Log.printStackTrace(e);
      // If the temp file cannot be made, the camera is not started. On Android 2.3.x and older,
      // the message depends on whether an SD card can be used; newer versions show a generic
      // storage message.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
        // microSDが刺さっているか確認
        if (!FileUtils.checkUseSdCard()) {
          PrcmToast.showLong(getApplicationContext(), "カメラを使用する前にmicroSDカードを挿入してください");
        } else {
          PrcmToast.showLong(getApplicationContext(), "問題が発生したため、カメラの起動に失敗しました");
        }
        return;
      }
      PrcmToast.showLong(getApplicationContext(), "画像の保存領域を作れませんでした。");
      return;
    }

    startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE_CAMERA);
  }

  private void pickImageFromGallery() {
    // ギャラリーからの選択を記録
    try {
      AnalyticsUtils.getInstance(getContext()).trackEvent(this, "img", "post", "post_library", null);
    } catch(Exception e) {
      Log.printStackTrace(e);
    }

    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE_GALLERY);
  }

  /**
   * The post is ready when a picture is chosen and the title is not empty. For example, with no
   * picture the result is false whatever the title says. The computed flag then chooses the image
   * resource of the post button.
   */
  private void checkPostPrepared() {
    boolean isPreparedPost = true;

    // true && x equals x, and false && x equals false, so the two assignments reduce to "picture
    // != null" and "title not empty".
    isPreparedPost = selectedPicture != null ? true && isPreparedPost : false;

    TextView textViewTitle = (TextView) _findViewById(R.id.textViewTitle);
    String title = textViewTitle.getText().toString();
    isPreparedPost = StringUtils.isEmpty(title) ? false && isPreparedPost : true && isPreparedPost;

    ImageView imageViewPostImgButton = (ImageView) _findViewById(R.id.imageViewPostImgButton);
    if (isPreparedPost) {
      imageViewPostImgButton.setImageResource(R.drawable.btn_change_img);
    } else {
      imageViewPostImgButton.setImageResource(R.drawable.btn_change_img);
    }
  }

  public void onClickImagePostBtn(View btn) {
    // Checks run in order: picture first, then album. Each failure shows an alert and nothing is
    // posted.
    if (selectedPicture == null) {
      showAlertDialog("投稿する画像を選択してください。");
      return;
    }
    // アルバムを選択しているかどうか
    Spinner listPostAlbum = (Spinner) _findViewById(R.id.listPostAlbum);
    // The selected item is null on the create-album row and on the loading and error adapters, so
    // in those states the album check blocks the post.
    AlbumDetailResult albumDetailResult = (AlbumDetailResult) listPostAlbum.getSelectedItem();
    if (albumDetailResult == null) {
      showAlertDialog("投稿先のアルバムを選択してください。");
      return;
    }
    // The album id is stored in Preferences before the post is queued, so the next album load
    // preselects this album even if the post fails.
    int albumSysId = albumDetailResult.getSysId();
    String albumId = albumDetailResult.getAlbumId();

    // 画像投稿後のアルバムの選択状態を保存
    Preferences.setAccountAlbumId(getContext(), albumId);

    // 投稿する
    PicturePostParams params = new PicturePostParams();
    params.setSysId(albumSysId);
    params.setAlbumId(albumId);
    params.setPicture(selectedPicture);

    // タイトル
    TextView textViewTitle = (TextView) _findViewById(R.id.textViewTitle);
    String title = textViewTitle.getText().toString();
    params.setTitle(title);
    // キャプション
    TextView textViewExplain = (TextView) _findViewById(R.id.textViewExplain);
    // The caption is set only when it is not empty; the title is set even when empty.
    String explain = textViewExplain.getText().toString();
    if (!StringUtils.isEmpty(explain)) {
      params.setCaption(explain);
    }
    // タグ
    TextView textViewTag = (TextView) _findViewById(R.id.textViewTag);

    // Tags are the newline-separated lines of the tag view, and more than 10 are refused. split
    // drops trailing empty strings but keeps inner ones: "a\nb\n" gives 2 tags, while "a\n\nb"
    // gives 3, one of them empty.
    if (!StringUtils.isEmpty(textViewTag.getText().toString())) {
      String []tags = textViewTag.getText().toString().split("\n");
      if (tags.length > 10) {
        showAlertDialog("タグは10個までしか設定できません！");
        return;
      }
      params.setTags(tags);
    }

    // The post goes to Channel.getInstance() at HIGH priority, while album loads use
    // getApiRequestChannel() at LOW.
    ApiChannelTask<Long> task = new ApiChannelTaskTalkGazoCommentReservation(params, albumId);
    Channel.getInstance().putRequest(task, Channel.Priority.HIGH);
  }
  /**
   * Null means a plain picture post; otherwise doTask posts the picture to this talk. It is set
   * from the intent or restored from saved state.
   */
  private TalkDetailResult targetTalkDetail = null;
  private int targetTalkRefId = -1;
  /**
   * Reserves the post on the server and returns the new picture's gazo id; onFinish then gives the
   * actual upload to ImageUploadService.
   */
  private class  ApiChannelTaskTalkGazoCommentReservation extends ApiChannelTask<Long> {

    private final PicturePostParams params;
    private final String albumId;
    public ApiChannelTaskTalkGazoCommentReservation(PicturePostParams params, String albumId){
      super();
      this.params = params;
      this.albumId = albumId;
    }

    @Override
    public String getKey() {
      // タスクの識別キー
      return "ImageUploadActivity.imageReservationTask";
    }

    @Override
    public void onQueued() {
      // The overlay is hidden by the error callbacks; on success the activity finishes.
      showOverlapContentLoadingView();
    }

    @Override
    public Long doTask() throws Channel.RetryTaskDelayedSignal, Exception {
      Long gazoId;
      // トーク未指定なら通常の写真投稿、指定ありならトーク宛の写真投稿
      if(targetTalkDetail == null) {
        gazoId = PictureApi.postPictureReservation(Preferences.getApiAccessKeyForAccount(getContext()), params);
      }
      else{
        TalkGazoCommentReservationResult result = TalkCommentApi.postGazoReservation(
            Preferences.getApiAccessKeyForAccount(
                getContext()),
                targetTalkDetail.getTalkId(),
                params,
                targetTalkRefId);
        // After a talk post, a TalkCommentReloadEvent with the talk id and the new comment id goes
        // to EventBus subscribers.
        EventBus.getDefault().post(new TalkContentActivity.TalkCommentReloadEvent(targetTalkDetail.getTalkId(), result.commentId));
        gazoId =  result.gazoId;
      }
      return gazoId;
    }

    @Override
    public void onFinish(Long gazoId) throws Channel.RetryTaskDelayedSignal {
      // 画像アップロードをサービスに任せる
      Intent intent = new Intent(ImageUploadActivity.this, ImageUploadService.class);
      // The service gets the gazo id, the params (which include the picture file) and the talk
      // data, so it can upload without this activity.
      intent.putExtra("gazo_id", gazoId.longValue());
      intent.putExtra(INTENT_EXTRA_PICTURE_POST_PARAMS, params);
      intent.putExtra(INTENT_EXTRA_TRGET_TALK, targetTalkDetail);
      intent.putExtra(INTENT_EXTRA_TRGET_TALK_REF_ID, targetTalkRefId);
      ImageUploadActivity.this.startService(intent);

      // いいねチュートリアル後のアップロード完了なら、イベントを記録
      Intent prcmIntent = getIntent();
      if (prcmIntent.hasExtra(INTENT_EXTRA_FLAG_LIKED_TUTORIAL_AFTER)) { // いいねチュートリアルからの起動
        AnalyticsUtils.getInstance(getContext())
          .trackEvent(getActivity(), "afterlike_popup_action", "post", null, null);
      }

      // Treasure Data へイベントを送信
      TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_image_upload");

      // RESULT_OK, then super.finish(), so the confirmation from the overridden finish() is
      // skipped after a post.
      ImageUploadActivity.this.setResult(Activity.RESULT_OK);
      ImageUploadActivity.super.finish();       // 確認ダイアログを出さずに終了する
    }

    @Override
    public void onAuthorizationRequired(AuthorizationRequiredException e) {
      hideOverlappedContentLoadingView();
      // Hides the overlay and opens the login check screen; the post is not retried here.
      ImageUploadActivity.this.startActivity(getActivityLauncher().showLoginCheckAndLoginActivityIntent());
    }

    @Override
    public void onException(Exception e) {
      hideOverlappedContentLoadingView();
      showErrorAlertDialog(e);
    }
  }

  /**
   * アルバムアイテムのビューホルダー
   */
  private static class AlbumListViewHolder {
    /**
     * Row views cached on a dropdown row through setTag, so a recycled row skips findViewById.
     */
    TextView title;
    RadioButton radioBtn;
  }

  /**
   * Opens the posting guidelines page.
   */
  public void onClickGuidelineLink(View v){
    // ガイドラインへのリンク押下
    startActivity(getActivityLauncher().showWebGuidelinesActivityIntent());
  }

  // アルバムの新規作成
  private class ImageViewNewAlbumButtonOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      Intent intent = getActivityLauncher().showAlbumCreateIntent();
      // "finish_on_end" goes to the album creation screen; its RESULT_OK is handled under
      // REQUEST_CODE_ALBUM_CREATE.
      intent.putExtra("finish_on_end", true);
      startActivityForResult(intent, REQUEST_CODE_ALBUM_CREATE);
    }
  }

  public void onClickEditTextView(View v){
    Intent intent = null;
    // Each field opens an edit screen with its current text and a thumbnail URI of the selected
    // picture, or null when none is chosen. The tag editor also gets the album id, cast to int.
    // Results come back through onActivityResult.
    switch (v.getId()) {
      case R.id.textViewTitle:
        TextView textViewTitle = (TextView) _findViewById(R.id.textViewTitle);
        String title = textViewTitle.getText().toString();
        Uri thumbnailUri = selectedPicture != null ? Uri.fromFile(selectedPicture) : null;
        intent = getActivityLauncher().showImageUploadEditActivityIntent(title, ImageUploadEditActivity.VIEW_TYPE_TITLE, thumbnailUri);
        startActivityForResult(intent, REQUEST_CODE_EDIT_TITLE);
        break;
      case R.id.textViewExplain:
        TextView textViewExplain = (TextView) _findViewById(R.id.textViewExplain);
        String explain = textViewExplain.getText().toString();
        Uri explainThumbnailUri = selectedPicture != null ? Uri.fromFile(selectedPicture) : null;
        intent = getActivityLauncher().showImageUploadEditActivityIntent(explain, ImageUploadEditActivity.VIEW_TYPE_EXPLAIN, explainThumbnailUri);
        startActivityForResult(intent, REQUEST_CODE_EDIT_EXPLAIN);
        break;
      case R.id.textViewTag:
        TextView textViewTag = (TextView) _findViewById(R.id.textViewTag);
        String tag = textViewTag.getText().toString();
        Uri tagThumbnailUri = selectedPicture != null ? Uri.fromFile(selectedPicture) : null;
        intent = getActivityLauncher().showImageUploadTagEditActivityIntent(tag, tagThumbnailUri, (int) listPostAlbumLastId);
        startActivityForResult(intent, REQUEST_CODE_EDIT_TAG);
        break;
    }
  }

  // アルバムリストアダプター
  private class AlbumListAdapter extends BaseAdapter {

    /**
     * ボタン追加のためのアイテム数+1を取得
     */
    @Override
    public int getCount() {
      // Albums first, then one create-album row at position albumList.size(). With 3 albums,
      // positions 0 to 2 are albums and 3 is the create row.
      return albumList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
      // The create row has no item and id 0, which is how onItemSelected recognises it.
      if (position == albumList.size()) {
        return null;
      }
      return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
      if (position == albumList.size()) {
        return 0;
      }
      return albumList.get(position).getSysId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new TextView is built on every call and convertView is not reused. The create row is
      // drawn in red when there are no albums.
      TextView view = new TextView(ImageUploadActivity.this);
      if (position == albumList.size()) {
        view.setText("アルバムを新規作成する");
        if (albumList.size() == 0) {
          view.setTextColor(Color.RED);
        } else {
          view.setTextColor(Color.BLACK);
        }
        view.setGravity(Gravity.CENTER_VERTICAL);

      } else {
        final AlbumDetailResult albumDetailResult = albumList.get(position);
        // 枚数を追加
        try {
          // getPictureCount can throw ApiResultReducedException; the row then shows the title
          // without the picture count.
          view.setText(String.format("%s (%d枚)", albumDetailResult.getTitle(), albumDetailResult.getPictureCount()));
        } catch (ApiResultReducedException e) {
          Log.printStackTrace(e);
          view.setText(albumDetailResult.getTitle());
        }
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER_VERTICAL);
      }
      return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      // In the dropdown the create row is an image. It gets its own click listener only when there
      // are no albums, because then onItemSelected returns early for a one-row adapter and would
      // not open the create screen.
      if (position == albumList.size()) {     // ドロップダウンビューのボタン
        ImageView view = new ImageView(ImageUploadActivity.this);
        view.setImageResource(R.drawable.btn_newalbum);
        float density = PrcmDisplay.getRelativeDensity(ImageUploadActivity.this);
        // 10 units of padding, scaled by the relative display density.
        view.setPadding(0, (int) (10*density), 0, (int) (10*density));
        if (albumList.size() == 0) {
          view.setClickable(true);
          view.setOnClickListener(new BtnNewalbumOnClickListener());
        }
        convertView = view;
      } else {

        // ビューを作成する場合 新しい行を復元 それ以外は、そのConvertViewを利用する
        AlbumListViewHolder holder = null;
        // A convertView is reused only when it carries a holder tag. A recycled create-row
        // ImageView has none, so an album row is inflated instead.
        if (convertView == null || convertView.getTag() == null) {
          convertView
              = LayoutInflater.from(ImageUploadActivity.this).inflate(R.layout.v2_image_upload_album_list, parent, false);
          holder = new AlbumListViewHolder();
          holder.title = (TextView) convertView.findViewById(R.id.title);
          holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radioBtn);
          convertView.setTag(holder);
        } else {
          holder = (AlbumListViewHolder) convertView.getTag();
        }

        // アイテムの内容をセット
        final AlbumDetailResult albumDetailResult = albumList.get(position);
        try {
          holder.title.setText(String.format("%s (%d枚)", albumDetailResult.getTitle(), albumDetailResult.getPictureCount()));
        } catch (ApiResultReducedException e) {
          Log.printStackTrace(e);
          holder.title.setText(albumDetailResult.getTitle());
        }
        // The radio button is set both ways because recycled rows keep their old checked state.
        if(listPostAlbumLastId == albumDetailResult.getSysId()) {
          holder.radioBtn.setChecked(true);
        }
        else{
          holder.radioBtn.setChecked(false);
        }
        holder.title.setTextColor(Color.BLACK);
        holder.title.setGravity(Gravity.CENTER_VERTICAL);
      }

      return convertView;
    }

    private class BtnNewalbumOnClickListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
        Intent intent = getActivityLauncher().showAlbumCreateIntent();
        intent.putExtra("finish_on_end", true);
        startActivityForResult(intent, REQUEST_CODE_ALBUM_CREATE);
      }
    }
  }

  /**
   * One row with a spinner and a loading label; getItem returns null, so a post is refused while
   * the list loads.
   */
  private class AlbumLoadingAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return 1;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LinearLayout layout = new LinearLayout(getContext());
      layout.setOrientation(LinearLayout.HORIZONTAL);
      {
        ProgressBar progressBar = new ProgressBar(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(progressBar, params);
      }
      {
        TextView textView = new TextView(getContext());
        textView.setText("読み込み中");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0F;
        layout.addView(textView, params);
      }
      return layout;
    }
  }

  /**
   * One row asking for a tap; tapping it queues the album load again.
   */
  private class AlbumLoadErrorAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return 1;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LinearLayout layout = new LinearLayout(getContext());
      layout.setOrientation(LinearLayout.HORIZONTAL);
      {
        TextView textView = new TextView(getContext());
        textView.setText("タップして再読込する");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0F;
        layout.addView(textView, params);
      }
      layout.setClickable(true);
      layout.setOnClickListener(new AlbumLoadErrorOnClickListener());
      return layout;
    }

    private class AlbumLoadErrorOnClickListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
        loadAlbumList();
      }
    }
  }

  private void loadAlbumList() {
    // new Handler() binds to the calling thread's looper, here the UI thread, and is passed to the
    // task.
    Handler handler = new Handler();
    ApiChannelTask<AlbumDetailList> task = new AlbumListMyAlbumsApiChannelTask(handler);
    // 低優先度でリクエストを追加
    Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
  }

  /**
   * Ignores selections on the loading and error adapters, on a list with no albums, and when the
   * same album is selected again. The create row (id 0) opens album creation without changing
   * listPostAlbumLastId, so onResume's selectAlbum puts the earlier album back if creation is
   * cancelled.
   */
  private class ListPostAlbumOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
      if (!(adapterView.getAdapter() instanceof AlbumListAdapter)) {
        return; // 読み込み中、読み込みエラーなど
      }
      // A count of 1 means only the create row is present.
      if (adapterView.getAdapter().getCount() == 1) {
        return; // アルバムが0件の場合
      }
      if (listPostAlbumLastId == id) {
        return; // 選択されたアルバムは元のと同じ場合
      }
      if (id == 0L) {   // アルバム新規作成の場合は、作成画面へ遷移
        Intent intent = getActivityLauncher().showAlbumCreateIntent();
        intent.putExtra("finish_on_end", true);
        startActivityForResult(intent, REQUEST_CODE_ALBUM_CREATE);
        return;
      }

      listPostAlbumLastId = id;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
  }

  private class AlbumListMyAlbumsApiChannelTask extends ApiChannelTask<AlbumDetailList> {
    public AlbumListMyAlbumsApiChannelTask(Handler handler) {
      super(handler);
    }

    @Override
    public String getKey() {
      // タスクの識別キー
      return "ImageUploadActivity.loadAlbumList()";
    }

    @Override
    public void onQueued() {
      // Before the request runs, the spinner shows the loading row and is disabled until onFinish
      // or onException.
      super.onQueued();

      Spinner listPostAlbum = (Spinner) _findViewById(R.id.listPostAlbum);
      listPostAlbum.setAdapter(new AlbumLoadingAdapter());
      listPostAlbum.setEnabled(false);
    }

    @Override
    public AlbumDetailList doTask() throws Channel.RetryTaskDelayedSignal, Exception {
      return AlbumApi.listMyAlbums(Preferences.getApiAccessKeyForAccount(getContext()));
    }

    @Override
    public void onFinish(AlbumDetailList result) throws Channel.RetryTaskDelayedSignal {
      // albumList must be assigned before AlbumListAdapter is installed, because the adapter reads
      // the field.
      albumList = result;

      Spinner listPostAlbum = (Spinner) _findViewById(R.id.listPostAlbum);
      listPostAlbum.setEnabled(true);
      listPostAlbum.setAdapter(new AlbumListAdapter());
      // With no albums the notice and the new-album button are shown, and the spinner and post
      // button are hidden.
      if (albumList.size() == 0) {
        // アルバムが0件の場合は、新規作成を促すテキストと画像を表示にし、画像投稿ボタンを隠す
        findViewById(R.id.relativeLayoutNoAlbumNotice).setVisibility(View.VISIBLE);
        findViewById(R.id.imageViewPostImgButton).setVisibility(View.GONE);
        findViewById(R.id.imageViewNewAlbumButton).setVisibility(View.VISIBLE);
        // アルバムが0件の場合は、アルバムの作成ボタンを表示
        findViewById(R.id.listPostAlbum).setVisibility(View.GONE);
        findViewById(R.id.apply_btn_layout).setPadding(0, 0, 0, 0);
      } else {
        findViewById(R.id.relativeLayoutNoAlbumNotice).setVisibility(View.GONE);
        findViewById(R.id.imageViewPostImgButton).setVisibility(View.VISIBLE);
        // アルバムの作成ボタンを非表示
        findViewById(R.id.imageViewNewAlbumButton).setVisibility(View.GONE);
        findViewById(R.id.listPostAlbum).setVisibility(View.VISIBLE);
        float density = PrcmDisplay.getRelativeDensity(getContext());
        findViewById(R.id.apply_btn_layout).setPadding(0, (int)(10 * density), 0, (int)(10 * density));
        // 0 means nothing chosen yet. The value defaults to -2 (the last album) unless the album
        // id stored by the last post matches a loaded album, in which case that album's sys id is
        // used. For example, with no stored id and 4 albums, position 5 - 2 = 3 is selected.
        if (listPostAlbumLastId == 0L) {
          listPostAlbumLastId = -2L;
          // 最後の画像投稿先アルバムを選択済み状態にする
          {
            String albumId = Preferences.getAccountAlbumId(getContext());
            if (albumId != null) {
              for (AlbumDetailResult albumDetailResult : albumList) {
                if (albumDetailResult.getAlbumId().equals(albumId)) {
                  listPostAlbumLastId = albumDetailResult.getSysId();
                  break;
                }
              }
            }
          }
        }
        // A negative value is added to the count: -2 with 4 albums gives 5 + (-2) = 3. The
        // resulting onItemSelected call stores that album's sys id in place of the negative
        // marker.
        if (listPostAlbumLastId < 0) {
          // マイナス指定の場合は、アレイ末尾からプラス正数化した位置のアルバムを選択する
          listPostAlbum.setSelection(listPostAlbum.getAdapter().getCount() + (int)(listPostAlbumLastId));
        } else {
          selectAlbum(listPostAlbumLastId);
        }
      }
    }

    @Override
    public void onAuthorizationRequired(AuthorizationRequiredException e) {
      // Authorization failures are handled like any other load error: the error row and an alert
      // are shown, without opening login.
      onException(e);
    }

    @Override
    public void onException(Exception e) {
      Spinner listPostAlbum = (Spinner) _findViewById(R.id.listPostAlbum);
      // The error adapter offers a tap to retry, and the alert reports that the list could not be
      // loaded.
      listPostAlbum.setAdapter(new AlbumLoadErrorAdapter());
      Log.printStackTrace(e);
      showAlertDialog("アルバムの一覧が取得できませんでした。");
    }
  }

  /**
   * Scans the spinner adapter for a matching item id without breaking out of the loop, so the last
   * match wins and no match leaves the selection unchanged. An id of 0 matches the create row and
   * the loading and error rows, since all of them report id 0.
   */
  void selectAlbum(long albumId) {
    Spinner listPostAlbum = (Spinner) _findViewById(R.id.listPostAlbum);
    SpinnerAdapter adapter = listPostAlbum.getAdapter();
    if (adapter != null) {
      for (int i = 0; i < adapter.getCount(); ++i) {
        if (adapter.getItemId(i) == albumId) {
          listPostAlbum.setSelection(i);
        }
      }
    }
  }
}
