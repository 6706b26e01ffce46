/*
 * Screen for composing a new talk: the user picks an image by camera or gallery, has it copied and
 * cropped to 640x640, edits the title, description, categories and tags in separate editor
 * activities, and then submits. The pickers and editors are started with startActivityForResult,
 * and onActivityResult routes each request code's result into the shared fields (talkImageFile,
 * selectedCategories, tags) or into the title and description views. On a fresh start the category
 * list is fetched through the API request channel, and an optional keyword extra is split into
 * categories (words that match a subcategory name) and tags. The image, temp-file paths, texts,
 * categories, category list and tags are written in onSaveInstanceState and restored in onCreate,
 * so a crop or camera result that arrives after recreation still finds its files. Saving validates
 * the inputs, queues a create request and, on success, closes this screen and opens the new talk.
 */
package jp.lanmezo.android.prcm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityNeedLogin;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.TalkApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKey;
import jp.lanmezo.android.prcm.api.data.TalkCategoryResult;
import jp.lanmezo.android.prcm.api.data.TalkInfoParams;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.dialog.PrcmImagePostTypeSelectDialog;
import jp.lanmezo.android.prcm.dialog.PrcmOkCancelDialog;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.json.PrcmLocalFileThumbnail;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FileUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.PermissionUtil;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.view.PictureView;
import jp.lanmezo.android.prcm.view.TalkCreateTagsLayout;
import jp.lanmezo.android.prcm.view.buttons.PrcmStateImageButton;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * トークの作成画面
 * <p>
 */
public class TalkCreateActivity extends PrcmActivityMainV2 implements ActivityNeedLogin {
    /**
     * オプション: キーワード
     */
    public static final String INTENT_EXTRA_KEYWORD = "keyword";

    /* constants */
    private static final String PREF_AFTER_LOGIN_TUTORIAL_SHOW = "after_login_tutorial_shown";

    /**
     * 権限のリクエストコード：カメラでの撮影用
     */
    private static final int REQUEST_CAMERA_BY_TALK_ICON = 995;

    /**
     * Permission request code for gallery access. Like 995 it only comes back through
     * onRequestPermissionsResult, so it does not clash with the activity request codes 1 to 7.
     */
    private static final int REQUEST_READ_EXTERNAL_STORAGE_BY_TALK_ICON = 996;

    /* constants */
    public static final int RESULT_RELOAD = RESULT_FIRST_USER;

    /**
     * 画像の選択、撮影、トリミングや各項目の編集に使うリクエストコード
     */
    protected static final int REQUEST_CODE_TALK_IMAGE_GALLERY = 1;
    protected static final int REQUEST_CODE_TALK_IMAGE_CAMERA = 2;
    /**
     * Passed as requestCodeForIntentCrop when the crop activity is launched; its result is read
     * from trimTempFile, not from the returned Intent.
     */
    protected static final int REQUEST_CODE_TRIM_TALK_IMAGE = 3;
    protected static final int REQUEST_CODE_EDIT_TITLE = 4;
    protected static final int REQUEST_CODE_EDIT_EXPLAIN = 5;
    protected static final int REQUEST_CODE_EDIT_CATEGORY = 6;
    protected static final int REQUEST_CODE_EDIT_TAG = 7;

    /**
     * Bundleの保存Key
     */
    protected static final String SAVEKEY_TALK_IMAGE_FILE = "talk_image_file";
    protected static final String SAVEKEY_CAMERA_TEMP_FILE = "camera_temp_file";
    protected static final String SAVEKEY_CROP_TEMP_FILE = "crop_temp_file";
    protected static final String SAVEKEY_TITLE = "title";
    protected static final String SAVEKEY_EXPLAIN = "explain";
    protected static final String SAVEKEY_SELECTED_CATEGORIES = "selected_categories";
    protected static final String SAVEKEY_TALK_CATEGORY_RESULT_LIST = "talk_category_result_list";
    protected static final String SAVEKEY_TAGS = "tags";
    /**
     * Generated id shared by onClickCloseBtn, which shows the confirm dialog, and onOk, which
     * recognises the dialog's OK.
     */
    public static final int DIALOG_ID_CONFIRM_FINISH = PrcmActivityV2.generateViewId();
    /**
     * Holds the tag chips. It is hidden together with its bottom divider when there are no tags.
     */
    @BindView(R.id.talkCreateTagsLayout)
    TalkCreateTagsLayout talkCreateTagsLayout;
    @BindView(R.id.talkCreateTagsLayoutLineBottom)
    View talkCreateTagsLayoutLineBottom;
    /**
     * Reuses the tag-chip layout class to show the selected categories.
     */
    @BindView(R.id.talkCreateCategoriesLayout)
    TalkCreateTagsLayout talkCreateCategoriesLayout;
    @BindView(R.id.talkCreateCategoriesLayoutLineBottom)
    View talkCreateCategoriesLayoutLineBottom;

    /**
     * カメラで撮影された画像などを一時的に保存するファイル
     */
    File cameraTempFile;
    /**
     * Crop output file for the pending crop request. It is set right after the crop activity is
     * launched and read when REQUEST_CODE_TRIM_TALK_IMAGE returns.
     */
    File trimTempFile;
    /**
     * Words from the keyword extra. It is filled only in onNewIntent. The category-list callback
     * consumes it: matching words are removed and the rest become tags.
     */
    protected ArrayList<String> keywords;
    /**
     * Current tags, or null when there are none. The tag editor's newline-separated text is split
     * into this array, and it is sent with the talk when non-null.
     */
    protected String[] tags;
    /**
     * Category names currently chosen, from the category editor or from keyword matching. Saving
     * rejects more than 5.
     */
    protected ArrayList<String> selectedCategories;
    /**
     * Category tree returned by the API. It is passed to the category editor and kept in saved
     * state so a restored screen does not need to fetch it again.
     */
    protected ArrayList<TalkCategoryResult> talkCategoryResultList;
    @BindView(R.id.talkImage)
    PictureView talkImage;
    @BindView(R.id.textViewTitle)
    TextView textViewTitle;
    @BindView(R.id.textViewExplain)
    TextView textViewExplain;
    /**
     * Final cropped image sent with the talk. It stays null until a crop succeeds, and
     * TalkInfoParams receives it as is.
     */
    private File talkImageFile = null;
    private PrcmThumbnail talkImageThumbnail;

    /**
     * Makes a fresh .jpg temp file in the external cache directory for the camera to write into.
     * An existing previous file is marked with deleteOnExit and the field is reset first. If
     * getExternalCacheDir returns null, File.createTempFile falls back to the default temp
     * directory. An IOException goes to the caller, which shows a toast and does not start the
     * camera.
     */
    private File initialCamaraTemplateFile() throws IOException {
        if (cameraTempFile != null && cameraTempFile.exists()) {
            cameraTempFile.deleteOnExit();
            cameraTempFile = null;
        }
        cameraTempFile = File.createTempFile("prcm_camera", ".jpg", getExternalCacheDir());

        return cameraTempFile;
    }

    /**
     * Turns a picker result into a file and hands it to the crop step. Gallery results resolve the
     * returned content Uri to a filesystem path. A null Uri or a null path does nothing. Any
     * exception is recorded to Crashlytics and shown as an unsupported-image alert.
     */
    private void onActivityResultPickPicture(Intent data, int requestCode, int outputSizeX, int outputSizeY, int requestCodeForIntentCrop) {
        switch (requestCode) {
            case REQUEST_CODE_TALK_IMAGE_GALLERY:
                final Uri uri = data.getData();

                if (uri != null) {
                    try {
                        String path = PrcmUrl.getPathFromUri(getContext(), uri);

                        if (path != null) {
                            File originalFile = new File(path);

                            Uri originalUri = Uri.fromFile(originalFile);

                            onActivityResultPickPicture(originalUri, originalFile, outputSizeX, outputSizeY, requestCodeForIntentCrop);
                        }
                    } catch (Exception e) {
                        CrashlyticsUtils.recordException(e);
                        Log.printStackTrace(e);

                        showAlertDialog("この画像は対応していません。");
                    }
                }
                break;
            // The camera branch never reads data. It relies on cameraTempFile set before launch,
            // or restored from saved state, because the camera wrote to EXTRA_OUTPUT.
            case REQUEST_CODE_TALK_IMAGE_CAMERA:

                // The Uri built here only matters to the overload when the file is null; with a
                // non-null file, only the file is used.
                Uri cameraFileUri = PrcmUrl.getUriForFile(getContext(), cameraTempFile);

                try {
                    onActivityResultPickPicture(cameraFileUri, cameraTempFile, outputSizeX, outputSizeY, requestCodeForIntentCrop);
                } catch (IOException e) {
                    showErrorAlertDialog(e);
                }
                break;
            default:
        }
    }

    private void onTalkImageCameraBtnOnClick() {

        String explanation = getString(R.string.explain_need_camera_permission);
        // Continues only when checkPermission returns true. Otherwise the permission flow ends in
        // onRequestPermissionsResult, which calls this method again once the permission is
        // granted.
        if (PermissionUtil.checkPermission(this, Manifest.permission.CAMERA,
                explanation, REQUEST_CAMERA_BY_TALK_ICON)) {

            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  // 撮影

            File file;

            // カメラの画像保存用urlを設定、一時的に保存しておく
            try {
                file = initialCamaraTemplateFile();
            } catch (IOException e) {
                Log.printStackTrace(e);

                PrcmToast.showLong(getApplicationContext(), "画像の保存領域を作れませんでした。");

                return;
            }

            // The camera writes the full image to this Uri instead of returning a thumbnail, and
            // onActivityResult later reads the same cameraTempFile.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, PrcmUrl.getUriForFile(getContext(), file));

            startActivityForResult(intent, REQUEST_CODE_TALK_IMAGE_CAMERA);
        }
    }

    private void onTalkImageLibraryBtnOnClick() {
        String explanation = getString(R.string.explain_need_read_external_storage_permission);
        if (PermissionUtil.checkPermission(this
                , PermissionUtil.getReadStoragePermissionString()
                , explanation
                , REQUEST_READ_EXTERNAL_STORAGE_BY_TALK_ICON)) {
            // The gallery result comes back with REQUEST_CODE_TALK_IMAGE_GALLERY and is resolved
            // in onActivityResultPickPicture.
            loadOutsideImage(REQUEST_CODE_TALK_IMAGE_GALLERY);
        }
    }

    /**
     * Replaces the remembered crop output file. An existing previous file is marked with
     * deleteOnExit before the field is overwritten.
     */
    private void setTrimTemplateFile(File trimFile) {
        if (trimTempFile != null && trimTempFile.exists()) {
            trimTempFile.deleteOnExit();
            trimTempFile = null;
        }

        trimTempFile = trimFile;
    }

    /**
     * Rebuilds the screen from onSaveInstanceState output. Null paths mean the file was never set,
     * so the field is left null. If previewTalk throws ApiResultReducedException, the screen
     * returns RESULT_RELOAD and closes through super.finish, so the close animation in finish is
     * skipped.
     */
    private void setUpTalkViewsFromSavedInstanceState(Bundle savedInstanceState) {
        try {
            String filePath = savedInstanceState.getString(SAVEKEY_TALK_IMAGE_FILE);

            if (filePath != null) {
                talkImageFile = new File(filePath);

                talkImageThumbnail = new PrcmLocalFileThumbnail(talkImageFile);
            }

            // このファイルパスは再び戻ってきた際に使用するため保持しておく
            filePath = savedInstanceState.getString(SAVEKEY_CAMERA_TEMP_FILE);

            if (filePath != null) {
                cameraTempFile = new File(filePath);
            }

            filePath = savedInstanceState.getString(SAVEKEY_CROP_TEMP_FILE);

            if (filePath != null) {
                trimTempFile = new File(filePath);
            }

            textViewTitle.setText(savedInstanceState.getString(SAVEKEY_TITLE));
            textViewExplain.setText(savedInstanceState.getString(SAVEKEY_EXPLAIN));

            selectedCategories = savedInstanceState.getStringArrayList(SAVEKEY_SELECTED_CATEGORIES);
            // Null or empty categories simply hide the category row.
            setTalkCreateCategoriesLayout(selectedCategories);

            talkCategoryResultList = savedInstanceState.getParcelableArrayList(SAVEKEY_TALK_CATEGORY_RESULT_LIST);
            tags = savedInstanceState.getStringArray(SAVEKEY_TAGS);
            setTalkCreateTagsLayout(tags);
            // Shows the restored image thumbnail. talkImageThumbnail is only set when an image
            // path was saved.
            previewTalk();
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            setResult(RESULT_RELOAD);
            super.finish();
        }
    }


    /**
     * The Handler is created on the calling thread and given to the task. The request is queued at
     * HIGH priority on the shared API channel.
     */
    public void execTalkSaveBtn(TalkInfoParams talkInfoParams) {
        Handler handler = new Handler();

        TalkCreateApiChannelTask channelTask = new TalkCreateApiChannelTask(handler, talkInfoParams);

        Channel.getApiRequestChannel().putRequest(channelTask, Channel.Priority.HIGH);
    }

    @Override
    public void finish() {
        // Every call to this override, including onOk and a successful save, plays the close
        // transition right after finishing.
        super.finish();
        setAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 選択されたものがある場合
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                /* 画像関係 */
                case REQUEST_CODE_TALK_IMAGE_GALLERY:
                case REQUEST_CODE_TALK_IMAGE_CAMERA:
                    // Both image sources are cropped to a square 640x640 output, and the crop
                    // reports back with REQUEST_CODE_TRIM_TALK_IMAGE.
                    onActivityResultPickPicture(data, requestCode, 640, 640, REQUEST_CODE_TRIM_TALK_IMAGE);
                    break;
                case REQUEST_CODE_TRIM_TALK_IMAGE:
                    try {
                        // Copies the crop output under a "talk_trim" name, and that copy becomes
                        // the talk image. A copy or preview failure shows an error dialog and
                        // leaves the previous image in place.
                        File trimFileCopied = FileUtils.copyImageFile(getContext(), trimTempFile, "talk_trim");

                        talkImageFile = trimFileCopied;

                        talkImageThumbnail = new PrcmLocalFileThumbnail(talkImageFile);

                        previewTalk();
                    } catch (ApiResultReducedException | IOException e) {
                        showErrorAlertDialog(e);
                        Log.printStackTrace(e);
                    }
                    break;
                case REQUEST_CODE_EDIT_TITLE:
                    // The title, description and tag editors all return their text in the
                    // "editText" extra. The category editor returns a list under
                    // "selected_categories".
                    textViewTitle.setText(data.getStringExtra("editText"));
                    break;
                case REQUEST_CODE_EDIT_EXPLAIN:
                    textViewExplain.setText(data.getStringExtra("editText"));
                    break;
                case REQUEST_CODE_EDIT_CATEGORY:
                    selectedCategories = data.getStringArrayListExtra("selected_categories");
                    setTalkCreateCategoriesLayout(selectedCategories);

                    break;
                case REQUEST_CODE_EDIT_TAG:
                    String tagString = data.getStringExtra("editText");
                    // Empty or missing text clears the tags to null, which hides the tag row.
                    // Otherwise each line becomes one tag, and Java's split drops trailing empty
                    // strings.
                    if (StringUtils.isNotEmpty(tagString)) {
                        tags = tagString.split("\n");
                    } else {
                        tags = null;
                    }
                    setTalkCreateTagsLayout(tags);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. It always goes through the confirmation dialog.
        onClickCloseBtn();
    }

    public void onClickCloseBtn() {
        PrcmDialogFragment dialog = new PrcmOkCancelDialog();

        dialog.setDialogId(DIALOG_ID_CONFIRM_FINISH);
        // Only OK in this dialog reaches onOk, which cancels and closes the screen.
        dialog.setMessage("まだトークは作成されていません。よろしいですか？");
        showDialog(dialog, DIALOG_ID_CONFIRM_FINISH, "confirm_finish");
    }

    /**
     * Opens the editor that matches the tapped view. A row and its label both lead to the same
     * editor, and each editor is started with its own request code so onActivityResult can route
     * the result.
     */
    public void onClickEditTextView(View view) {
        switch (view.getId()) {
            case R.id.talkCreateCategoriesLayout:
            case R.id.textViewCategory:
                Intent talkInfoCategoryEditActivityIntent = getActivityLauncher().showTalkInfoCategoryEditActivityIntent(selectedCategories, talkCategoryResultList);
                startActivityForResult(talkInfoCategoryEditActivityIntent, REQUEST_CODE_EDIT_CATEGORY);
                break;
            case R.id.talkCreateTagsLayout:
            case R.id.textViewTag:
                // Joins the tags with a newline after each, so the editor shows one tag per line.
                // Example: tags {"a","b"} become "a\nb\n", and splitting that on "\n" on return
                // gives {"a","b"} again.
                StringBuilder sb = new StringBuilder();
                if (tags != null && tags.length > 0) {
                    for (String s : tags) {
                        sb.append(s);
                        sb.append("\n");
                    }
                }
                Intent talkInfoTagEditActivityIntent = getActivityLauncher().showTalkInfoTagEditActivityIntent(sb.toString(), TalkInfoEditActivity.VIEW_TYPE_TAG);

                startActivityForResult(talkInfoTagEditActivityIntent, REQUEST_CODE_EDIT_TAG);
                break;
            case R.id.textViewExplain:
                String explainText = textViewExplain.getText().toString();
                Intent explainEditIntent = getActivityLauncher().showTalkInfoEditActivityIntent(explainText, TalkInfoEditActivity.VIEW_TYPE_EXPLAIN);

                startActivityForResult(explainEditIntent, REQUEST_CODE_EDIT_EXPLAIN);
                break;
            case R.id.textViewTitle:
                String titleText = textViewTitle.getText().toString();
                Intent titleEditIntent = getActivityLauncher().showTalkInfoEditActivityIntent(titleText, TalkInfoEditActivity.VIEW_TYPE_TITLE);

                startActivityForResult(titleEditIntent, REQUEST_CODE_EDIT_TITLE);
                break;
        }
    }

    @OnClick(R.id.talkImage)
    public void onClickTalkImageView(View view) {
        View currentFocus = getCurrentFocus();

        // Closes the soft keyboard, if a view has focus, before the image source dialog is shown.
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        // The camera choice goes through the camera-permission check and temp-file setup; the
        // library choice goes through the storage-permission check.
        final PrcmImagePostTypeSelectDialog.OnClickImagePostTypeSelect listener = new PrcmImagePostTypeSelectDialog.OnClickImagePostTypeSelect() {
            @Override
            public void onClickCamera() {
                onTalkImageCameraBtnOnClick();
            }

            @Override
            public void onClickLibrary() {
                onTalkImageLibraryBtnOnClick();
            }
        };

        final String title = "トーク画像を選択";
        showPrcmImagePostTypeSelectDialog(title, listener);
    }

    /**
     * Checks run in this order and stop at the first failure with an alert: empty title, empty
     * description, more than 5 categories, more than 10 tags. Example: a title and description
     * with 6 categories show the category alert, and no request is queued.
     */
    public void onClickTalkSaveBtn(View view) {
        String title = textViewTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            showAlertDialog("トークタイトルを入力してください。");
            return;
        }
        String caption = textViewExplain.getText().toString();
        if (TextUtils.isEmpty(caption)) {
            showAlertDialog("トーク説明を入力してください。");
            return;
        }

        TalkInfoParams params = new TalkInfoParams(talkImageFile);
        params.setTitle(title);
        params.setCaption(caption);

        if (selectedCategories != null) {
            if (selectedCategories.size() > 5) {
                showAlertDialog("カテゴリは5個までしか設定できません！");
                return;
            }

            // Categories and tags are only set when non-null, so an untouched row sends nothing
            // for that field.
            params.setCategories(selectedCategories.toArray(new String[selectedCategories.size()]));
        }

        if (tags != null) {
            if (tags.length > 10) {
                showAlertDialog("タグは10個までしか設定できません！");
                return;
            }
            params.setTags(tags);
        }

        execTalkSaveBtn(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_talk_edit);
        ButterKnife.bind(this);
        setTitle("トーク作成");
        setTitleBarCloseBtnIcon();

        // 画像未選択時のプレビュー画像をセットする
        talkImage.setImageResource(R.drawable.talk_noimage);

        // Keyword handling and the category fetch run only on a fresh start. A restored screen
        // takes the category list and selections from the bundle.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            setUpTalkViewsFromSavedInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra(INTENT_EXTRA_KEYWORD)) {
            String extraKeyword = intent.getStringExtra(INTENT_EXTRA_KEYWORD);
            if (extraKeyword != null) {
                String[] split = extraKeyword.split(" |\u3000");
                keywords = new ArrayList<>(Arrays.asList(split));
            }
        }

        // トークカテゴリーを取得する
        GetTalkCategoryResultListApiChannelTask getTalkCategoryResultListApiChannelTask = new GetTalkCategoryResultListApiChannelTask(new Handler());
        // This runs on every new intent, not only from onCreate. Its callback turns keywords into
        // categories and tags, so keywords must be set before this line.
        Channel.getApiRequestChannel().putRequest(getTalkCategoryResultListApiChannelTask, Channel.Priority.HIGH);
    }

    @Override
    public void onOk(int dialogId, PrcmDialogFragment dialog) {
        if (dialogId == DIALOG_ID_CONFIRM_FINISH) {
            // Tells the caller no talk was made; finish then applies the close animation.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);

        // An empty permissions array means the request was cancelled, and a denied result is not
        // retried either, so nothing is retried in those cases. The
        // camera case goes back through its click handler, which checks the permission again. The
        // storage case opens the picker directly.
        if (permissions.length > 0 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_CAMERA_BY_TALK_ICON:
                    onTalkImageCameraBtnOnClick();
                    break;
                case REQUEST_READ_EXTERNAL_STORAGE_BY_TALK_ICON:
                    loadOutsideImage(REQUEST_CODE_TALK_IMAGE_GALLERY);
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null fields are stored as null strings, which the restore path treats as "not set".
        outState.putString(SAVEKEY_TALK_IMAGE_FILE, talkImageFile == null ? null : talkImageFile.getPath());
        outState.putString(SAVEKEY_CAMERA_TEMP_FILE, cameraTempFile == null ? null : cameraTempFile.getPath());
        outState.putString(SAVEKEY_CROP_TEMP_FILE, trimTempFile == null ? null : trimTempFile.getPath());
        outState.putString(SAVEKEY_TITLE, textViewTitle.getText().toString());
        outState.putString(SAVEKEY_EXPLAIN, textViewExplain.getText().toString());

        outState.putStringArrayList(SAVEKEY_SELECTED_CATEGORIES, selectedCategories);
        outState.putParcelableArrayList(SAVEKEY_TALK_CATEGORY_RESULT_LIST, talkCategoryResultList);
        outState.putStringArray(SAVEKEY_TAGS, tags);
    }

    /**
     * プレビューのための画像をセットする
     */
    public void previewTalk() throws ApiResultReducedException {
        // Shows whatever thumbnail was assigned last, so callers set talkImageThumbnail first. The
        // restore path and the crop handler each catch the exception it declares.
        talkImage.setImagePrcmThumbnail(talkImageThumbnail);
    }

    public void setAnimation() {
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * removeAllViews runs before re-adding so repeated calls do not duplicate chips. Null or empty
     * input hides the row and its divider.
     */
    public void setTalkCreateCategoriesLayout(ArrayList<String> categories) {
        if (categories != null && categories.size() > 0) {
            talkCreateCategoriesLayout.setVisibility(View.VISIBLE);
            talkCreateCategoriesLayout.removeAllViews();

            for (String category : categories) {
                talkCreateCategoriesLayout.addTag(category);
            }
            talkCreateCategoriesLayoutLineBottom.setVisibility(View.VISIBLE);
        } else {
            talkCreateCategoriesLayout.setVisibility(View.GONE);
            talkCreateCategoriesLayoutLineBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Same show-or-hide rule as for categories, but empty strings in the array are skipped. So
     * {"a","","b"} shows two chips while the array keeps its three entries.
     */
    public void setTalkCreateTagsLayout(String[] tags) {
        if (tags != null && tags.length > 0) {
            talkCreateTagsLayout.setVisibility(View.VISIBLE);
            talkCreateTagsLayout.removeAllViews();
            for (String tag : tags) {
                if (StringUtils.isNotEmpty(tag)) {
                    talkCreateTagsLayout.addTag(tag);
                }
            }
            talkCreateTagsLayoutLineBottom.setVisibility(View.VISIBLE);
        } else {
            talkCreateTagsLayout.setVisibility(View.GONE);
            talkCreateTagsLayoutLineBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitleBarCloseBtnIcon() {
        // Both button states show the close icon at 18x18, scaled by the display's relative
        // density, and a tap opens the close confirmation instead of finishing.
        PrcmStateImageButton backBtn = (PrcmStateImageButton) _findViewById(R.id.titlebar_back_btn_image);

        backBtn.setNotDoneImageResource(R.drawable.ic_close);
        backBtn.setDoneImageResource(R.drawable.ic_close);

        float ratio = PrcmDisplay.getRelativeDensity(getContext());
        ViewUtil.setWH(backBtn.getDoneButton(), 18f, 18f, ratio);
        ViewUtil.setWH(backBtn.getNotDoneButton(), 18f, 18f, ratio);

        backBtn.setOnClickListener(new TitleBackBtnOnClickListener());
    }

    /**
     * Makes two copies of the picked image: "prcm_trim" is the crop input and "prcm_trimmed" is
     * the file the crop writes to. The aspect extras equal the output size, so 640x640 gives a 1:1
     * crop. The original file is not passed to the crop activity.
     */
    private void onActivityResultPickPicture(Uri originalFileUri, File originalFile, int outputSizeX, int outputSizeY, int requestCodeForIntentCrop) throws IOException {
        File trimFile;
        File trimmedFile;

        if (originalFile == null) {
            // Only reached when the caller has no File. The path is then taken from the Uri
            // itself.
            originalFile = new File(originalFileUri.getPath());
        }

        trimFile = FileUtils.copyImageFile(getContext(), originalFile, "prcm_trim");
        trimmedFile = FileUtils.copyImageFile(getContext(), originalFile, "prcm_trimmed");

        Uri trimFileUri = PrcmUrl.getUriForFile(getContext(), trimFile);
        Uri trimmedFileUri = PrcmUrl.getUriForFile(getContext(), trimmedFile);

        // 画像のトリミングを依頼するインテント
        final Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(trimFileUri, "image/*");
        intent.putExtra("outputX", outputSizeX);
        intent.putExtra("outputY", outputSizeY);
        intent.putExtra("aspectX", outputSizeX);
        intent.putExtra("aspectY", outputSizeY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, trimmedFileUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
        // Lets the crop activity read the input Uri and write the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        grantImageUriPermission(intent, trimmedFileUri);

        startActivityForResult(intent, requestCodeForIntentCrop);

        // Recorded after the launch. The REQUEST_CODE_TRIM_TALK_IMAGE handler copies from this
        // file, and onSaveInstanceState keeps its path across recreation.
        setTrimTemplateFile(trimmedFile);
    }

    public class TitleBackBtnOnClickListener implements View.OnClickListener {
        /**
         * Private constructor: only setTitleBarCloseBtnIcon creates this listener.
         */
        private TitleBackBtnOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            onClickCloseBtn();
        }
    }

    /**
     * Loads the category tree. onQueued shows the loading overlay, and onFinish and onException
     * both hide it.
     */
    public class GetTalkCategoryResultListApiChannelTask extends ApiChannelTask<ArrayList<TalkCategoryResult>> {

        public GetTalkCategoryResultListApiChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public ArrayList<TalkCategoryResult> doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            ApiAccessKey accessKey = getApiAccessKey();

            return TalkApi.talkCategoryList(accessKey, null);
        }

        @Override
        public String getKey() {
            return "TalkCreateActivity.GetTalkCategoryListApiChannelTask";
        }

        @Override
        public void onAuthorizationRequired(final AuthorizationRequiredException e) {
            // An authorization failure is handled like any other error: the overlay is hidden and
            // an error dialog is shown.
            onException(e);
        }

        @Override
        public void onException(final Exception e) {
            hideOverlappedContentLoadingView();
            showErrorAlertDialog(e);
        }

        /**
         * Stores the category list, then moves keywords that equal a subcategory name into the
         * selected categories; the leftover keywords become tags. Example: keywords {"x","y"} with
         * a subcategory "y" give categories {"y"} and tags {"x"}. With no keyword extra, existing
         * selections are left alone.
         */
        @Override
        public void onFinish(final ArrayList<TalkCategoryResult> talkCategoryResults) throws Channel.RetryTaskDelayedSignal {
            talkCategoryResultList = talkCategoryResults;

            if (keywords != null) {
                ArrayList<String> selectedCategoryList = new ArrayList<>();
                for (TalkCategoryResult talkCategoryResult : talkCategoryResultList) {
                    for (Map.Entry<Integer, String> entry : talkCategoryResult.getSubCategories().entrySet()) {

                        String value = entry.getValue();
                        if (keywords.contains(value)) {
                            selectedCategoryList.add(value);
                            // Removes only the first equal keyword, so a word given twice becomes
                            // both a category and a tag.
                            keywords.remove(value);
                        }
                    }
                }

                // If nothing matched, any earlier selectedCategories stay as they were.
                if (selectedCategoryList.size() > 0) {
                    selectedCategories = selectedCategoryList;

                    setTalkCreateCategoriesLayout(selectedCategoryList);
                }

                tags = keywords.toArray(new String[keywords.size()]);
                setTalkCreateTagsLayout(tags);
            }

            hideOverlappedContentLoadingView();
        }

        @Override
        public void onQueued() {
            showOverlapContentLoadingView(R.id.loading_layout);
        }
    }

    /**
     * Sends the new talk and gets back its id as a Long. On success this screen closes and the new
     * talk's screen opens with that id.
     */
    public class TalkCreateApiChannelTask extends ApiChannelTask<Long> {
        private final TalkInfoParams params;

        public TalkCreateApiChannelTask(Handler handler, TalkInfoParams talkInfoParams) {
            super(handler);
            this.params = talkInfoParams;
        }

        @Override
        public Long doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            ApiAccessKey accessKey = getApiAccessKey();

            return TalkApi.create(accessKey, params);
        }

        @Override
        public String getKey() {
            return "TalkCreateActivity.onClickTalkSaveBtn";
        }

        @Override
        public void onAuthorizationRequired(final AuthorizationRequiredException e) {
            // As in the category task, an authorization failure shows the error dialog.
            onException(e);
        }

        @Override
        public void onException(final Exception e) {
            hideOverlappedContentLoadingView();
            showErrorAlertDialog(e);
        }

        @Override
        public void onFinish(final Long talkId) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(talkId);
            // Finishes first, with the close animation, then starts the talk screen for the id
            // returned by TalkApi.create.
            TalkCreateActivity.this.finish();
            startActivity(getActivityLauncher().showTalkContentActivityIntent(talkId, true));
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView();
        }

    }

    @Override
    public String getAnalyticsScreenName() {
        // Fixed screen name reported for analytics.
        return "Talk Create";
    }
}
