/*
 * Lets the user edit their profile: nickname, caption, the demographic visibility flag, the
 * Twitter display flag, a profile image and a background image. Profile data arrives as a
 * parcelable ProfileApiResult, either in the launching intent or in saved state. setProfileData
 * discards pending edits and previewProfile paints the views. An image choice goes through a
 * permission check, then the camera or gallery, then the system crop activity, and the cropped
 * copy is kept locally until saved. Any edit calls dirty() to reveal the apply button. Applying
 * queues a PUT task on the API channel that finishes with RESULT_RELOAD, and returning from
 * Twitter connect refetches the profile and reopens this screen.
 */
package jp.lanmezo.android.prcm.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.ProfileApi;
import jp.lanmezo.android.prcm.api.data.ApiAccessKeyForAccount;
import jp.lanmezo.android.prcm.api.data.ProfileApiPutParams;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.dialog.PrcmImagePostTypeSelectDialog;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.json.PrcmLocalFileThumbnail;
import jp.lanmezo.android.prcm.json.PrcmThumbnail;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FileUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.PermissionUtil;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.CarouselPictureView;
import jp.lanmezo.android.prcm.view.PictureView;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;
import jp.lanmezo.android.prcm.view.ProfileBgImageLayout;
import jp.lanmezo.android.prcm.view.ProfileSettingTwitterView;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

/**
 * プロフィール設定画面
 */
public class ProfileSettingActivity extends PrcmActivityMainV2 {

    /**
     * 情報を再読み込みする必要がある場合 {@link #setResult(int)} するときに使用
     */
    public static final int RESULT_RELOAD = 1;
    /**
     * ユーザー情報を伝達するための Intent の Extra 名
     */
    public static final String INTNT_EXTRA_PROFILE_API_RESULT = "profile_api_result";
    /**
     * Request codes for startActivityForResult; each pick code (gallery or camera) is followed by
     * the matching trim code for the crop step, profile 1→2 or 5→2, background 3→4 or 6→4.
     */
    private static final int REQUEST_CODE_PICK_PROFILE_PICTURE_GALLERY = 1;
    private static final int REQUEST_CODE_TRIM_PROFILE_PICTURE = 2;
    private static final int REQUEST_CODE_PICK_BACKGROUND_PICTURE_GALLERY = 3;
    private static final int REQUEST_CODE_TRIM_BACKGROUND_PICTURE = 4;
    private static final int REQUEST_CODE_PICK_PROFILE_PICTURE_CAMERA = 5;
    private static final int REQUEST_CODE_PICK_BACKGROUND_PICTURE_CAMERA = 6;
    private static final int REQUEST_CODE_TWITTER_CONNECT = 7;
    /**
     * Permission request codes; onRequestPermissionsResult maps each one back to the camera or
     * gallery action that asked for it.
     */
    private static final int REQUEST_CAMERA_BY_BACKGROUD = 995;
    private static final int REQUEST_READ_EXTERNAL_STORAGE_BY_BACKGROUD = 997;
    private static final int REQUEST_CAMERA_BY_PROFILE = 996;
    private static final int REQUEST_READ_EXTERNAL_STORAGE_BY_PROFILE = 998;
    /**
     * Bundle keys written by onSaveInstanceState and read back by
     * setUpProfileFromSavedInstanceState; the four file keys hold paths or null.
     */
    private static final String SAVEKEY_PROFILE = "profile";
    private static final String SAVEKEY_DIRTY = "dirty";
    private static final String SAVEKEY_PROFILE_FILE = "profile_file";
    private static final String SAVEKEY_BACKGROUND_FILE = "background_file";
    private static final String SAVEKEY_CAMERA_TEMP_FILE = "camera_temp_file";
    private static final String SAVEKEY_CROP_TEMP_FILE = "crop_temp_file";
    /**
     * True once any edit has been made since the last clean(); kept in step with the apply bar's
     * visibility and saved across recreation.
     */
    boolean isDirty = false;
    /**
     * File the camera app writes the photo into via EXTRA_OUTPUT; its path is saved in state so
     * the camera result can still be found if the activity is recreated while the camera is in
     * front.
     */
    File cameraTempFile;
    /**
     * Output file of the crop activity, read when the TRIM result arrives; set through
     * setTrimTemplateFile and saved in state.
     */
    File trimTempFile;
    /**
     * Last profile loaded from the server; the text and checkbox listeners compare the user's
     * input against it.
     */
    private ProfileApiResult profile;
    /**
     * Image sources shown by previewProfile: the server's thumbnails after setProfileData,
     * replaced by a PrcmLocalFileThumbnail once a cropped image is chosen.
     */
    private PrcmThumbnail profileImageThumbnail;
    private PrcmThumbnail bgImageThumbnail;
    /**
     * Non-null only while a newly cropped image waits to be uploaded; saveChanges attaches the
     * image only in that case and setProfileData deletes it.
     */
    private File profileImageFile = null;
    private File bgImageFile = null;
    /**
     * Set while a field differs from the server value, so a repaint by previewProfile (for example
     * after picking an image) does not overwrite what the user typed or toggled.
     */
    private boolean isChangeNickName;
    private boolean isChangeCaption;
    private boolean isChangeCheckbox;
    private ProfileSettingTwitterView mProfileSettingTwitterView;

    /**
     * Clears the dirty state and hides the apply bar; returns true only when the state actually
     * flipped, e.g. isDirty true → false returns true, false → false returns false.
     */
    private boolean clean() {
        boolean changed = isDirty;
        isDirty = false;
        findViewById(R.id.apply_btn_layout).setVisibility(View.GONE);
        return isDirty != changed;
    }

    /**
     * Marks the screen edited and shows the apply bar; returns true only on a false → true
     * transition.
     */
    private boolean dirty() {
        boolean changed = isDirty;
        isDirty = true;
        findViewById(R.id.apply_btn_layout).setVisibility(View.VISIBLE);
        return isDirty != changed;
    }

    /**
     * Any plain close reports RESULT_CANCELED; paths that must report RESULT_RELOAD call
     * super.finish() directly so this override does not replace their result.
     */
    @Override
    public void finish() {
        setResult(RESULT_CANCELED);
        super.finish();
    }

    /**
     * Makes a fresh .jpg temp file in the external cache for each camera shot; an existing earlier
     * file is only marked deleteOnExit. Throws IOException when the file cannot be created, which
     * callers turn into a toast.
     */
    private File initialCamaraTemplateFile() throws IOException {
        if (null != cameraTempFile && cameraTempFile.exists()) {
            cameraTempFile.deleteOnExit();
            cameraTempFile = null;
        }
        return cameraTempFile = File.createTempFile("prcm_camera", ".jpg", getExternalCacheDir());
    }
    
    /**
     * Turns a picked image into a crop request. Gallery results resolve the returned URI to a
     * filesystem path, and a null path simply does nothing. Camera results ignore the intent and
     * use cameraTempFile. requestCode2 is the trim request code passed on to the crop launch.
     */
    private void onActivityResultPickPicture(Intent intent, int requestCode, int maxWidth, int maxHeight, int requestCode2) {
        Uri originPickImageUri = null;
        switch (requestCode) {
            case REQUEST_CODE_PICK_PROFILE_PICTURE_GALLERY:
            case REQUEST_CODE_PICK_BACKGROUND_PICTURE_GALLERY:
                Uri uri = intent.getData();
                if (null != uri) {
                    try {
                        // Any failure while resolving or copying a gallery image is reported and
                        // shown as an unsupported-image dialog rather than propagating.
                        String path = PrcmUrl.getPathFromUri(getContext(), uri);
                        if (path != null) {
                            File file = new File(path);
                            onActivityResultPickPicture(Uri.fromFile(file), file, maxWidth, maxHeight, requestCode2);
                        }
                    } catch (Exception e) {
                        CrashlyticsUtils.recordException(e);
                        Log.printStackTrace(e);
                        showAlertDialog("この画像は対応していません。");
                    }
                }
                break;

            case REQUEST_CODE_PICK_PROFILE_PICTURE_CAMERA:
            case REQUEST_CODE_PICK_BACKGROUND_PICTURE_CAMERA:

                // The camera wrote into cameraTempFile through EXTRA_OUTPUT, so the result intent
                // (which may carry no data) is never read in this branch.
                originPickImageUri = PrcmUrl.getUriForFile(getContext(), cameraTempFile);

                try {
                    onActivityResultPickPicture(originPickImageUri, cameraTempFile, maxWidth, maxHeight, requestCode2);
                } catch (IOException e) {
                    Log.printStackTrace(e);
                    showErrorAlertDialog(e);
                }
                break;
        }
    }

    /**
     * Copies the source image twice: one copy is the crop input and the other is the crop output
     * target, and both are exposed as URIs from PrcmUrl.getUriForFile. When no file is given it is
     * derived from the URI's path. The output file is remembered with setTrimTemplateFile so the
     * TRIM result can read it.
     */
    private void onActivityResultPickPicture(Uri originPickImageUri, File file, int maxWidth, int maxHeight, int requestCode) throws IOException {
        if (null == file) {
            file = new File(originPickImageUri.getPath());
        }
        File trimFile = FileUtils.copyImageFile(getContext(), file, "prcm_trim");
        File trimmedFile = FileUtils.copyImageFile(getContext(), file, "prcm_trimmed");

        Uri trimImageUri = PrcmUrl.getUriForFile(getContext(), trimFile);
        Uri trimmedImageUri = PrcmUrl.getUriForFile(getContext(), trimmedFile);



        // Implicit crop intent. The output size and aspect both equal the given maximums, so
        // 195×195 requests a square profile crop and 1080×660 a wide cover, written as PNG to the
        // output URI.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(trimImageUri, "image/*");
        cropIntent.putExtra("outputX", maxWidth);
        cropIntent.putExtra("outputY", maxHeight);
        cropIntent.putExtra("aspectX", maxWidth);
        cropIntent.putExtra("aspectY", maxHeight);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, trimmedImageUri);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());

        // The crop app must read the input URI and write the output URI, so both grant flags are
        // set and the output URI is also passed to grantImageUriPermission.
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        grantImageUriPermission(cropIntent, trimmedImageUri);

        startActivityForResult(cropIntent, requestCode);
        // Recorded after the launch; the crop result arrives only later in onActivityResult, so
        // trimTempFile is already set by then.
        setTrimTemplateFile(trimmedFile);
    }

    /**
     * Drives the pick → crop → store chain. Example: a profile gallery pick with RESULT_OK starts
     * a 195×195 crop under REQUEST_CODE_TRIM_PROFILE_PICTURE; its OK result copies trimTempFile to
     * a "profile_image" file and repaints. Non-OK results break out and fall through to super.
     * Handled codes return without calling super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_PICK_PROFILE_PICTURE_GALLERY:
            case REQUEST_CODE_PICK_PROFILE_PICTURE_CAMERA:
                if (RESULT_OK != resultCode) {
                    break;
                }
                onActivityResultPickPicture(data, requestCode, 195, 195, REQUEST_CODE_TRIM_PROFILE_PICTURE);
                return;

            case REQUEST_CODE_TRIM_PROFILE_PICTURE:
                if (RESULT_OK != resultCode) {
                    break;
                }
                // The screen is marked dirty before the copy; a failed copy or repaint is only
                // logged, and the previous profileImageFile stays as it was.
                dirty();
                try {
                    profileImageFile = FileUtils.copyImageFile(getContext(), trimTempFile, "profile_image");
                    profileImageThumbnail = new PrcmLocalFileThumbnail(profileImageFile);
                    previewProfile();
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                } catch (IOException e) {
                    Log.printStackTrace(e);
                }
                return;

            case REQUEST_CODE_PICK_BACKGROUND_PICTURE_GALLERY:
            case REQUEST_CODE_PICK_BACKGROUND_PICTURE_CAMERA:
                if (RESULT_OK != resultCode) {
                    break;
                }
                // Background images use a 1080×660 crop and the background trim code, so the
                // result lands in bgImageFile instead.
                onActivityResultPickPicture(data, requestCode, 1080, 660, REQUEST_CODE_TRIM_BACKGROUND_PICTURE);

                return;

            case REQUEST_CODE_TRIM_BACKGROUND_PICTURE:
                if (RESULT_OK != resultCode) {
                    break;
                }

                dirty();
                try {
                    bgImageFile = FileUtils.copyImageFile(getContext(), trimTempFile, "bg_image");
                    bgImageThumbnail = new PrcmLocalFileThumbnail(bgImageFile);
                    previewProfile();
                } catch (ApiResultReducedException e) {
                    Log.printStackTrace(e);
                } catch (IOException e) {
                    Log.printStackTrace(e);
                }
                return;

            // Twitter連携したときにProfileを取りなおす
            case REQUEST_CODE_TWITTER_CONNECT:
                // Runs for any result code after Twitter connect: shows the overlay and queues a
                // HIGH-priority refetch, whose onFinish reopens the screen with fresh data.
                showOverlapContentLoadingView();
                // 要求を出す
                ProfileGetApiChannelTask task = new ProfileGetApiChannelTask();
                // HIGH priority, unlike the LOW-priority save in saveChanges.
                Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
                return;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_profile_setting);
        /**
         * TreasureDataイベントログを送信
         */
        TreasureDataUtils.getInstance(getContext()).uploadImpEvent("setting_prof", "", "");
        setTitle("プロフィール設定");
        try {
            // ProfileSettingTwitterView 初期化
            mProfileSettingTwitterView = (ProfileSettingTwitterView) findViewById(R.id.profileSettingTwitterView1);
            findViewById(R.id.apply_btn).setOnClickListener(new ApplyBtnOnClickListener());
            ((ProfileBgImageLayout) findViewById(R.id.profile_bg_layout)).initializeEditMode();
            // Profile data is loaded before the text and checkbox listeners are attached, so the
            // setText/setChecked calls in previewProfile do not fire them and mark the screen
            // dirty.
            if (null == savedInstanceState) {
                onNewIntent(getIntent());
            } else {
                setUpProfileFromSavedInstanceState(savedInstanceState);
            }
            ((EditText) _findViewById(R.id.nickname_edt)).addTextChangedListener(new TextWatcherNicknameEdt());
            ((EditText) _findViewById(R.id.profile_caption_edt)).addTextChangedListener(new TextWatcherProfileCaptionEdt());
            View iv;
            iv = ((ImageView) _findViewById(R.id.profile_image));
            iv.setClickable(true);
            iv.setOnClickListener(new ProfileImageViewOnClickListener());
            // The background image view is cast as a CarouselPictureView; both image views open
            // the camera-or-library dialog.
            iv = (CarouselPictureView) _findViewById(R.id.profile_bg_image);
            iv.setClickable(true);
            iv.setOnClickListener(new BgImageViewOnClickListener());
            ((CheckBox) _findViewById(R.id.age_open_chk)).setOnCheckedChangeListener(new AgeOpenCheckBoxOnCheckedChangeListener());
            // OnCheckedChange 登録
            mProfileSettingTwitterView.getCheckBox().setOnCheckedChangeListener(new ProfileSettingTwitterViewOnCheckedChangeListener());
        } catch (NullPointerException e) {
            Log.printStackTrace(e);
            CrashlyticsUtils.recordException(e);
        }
    }

    /**
     * Loads the profile passed in the extra; without the extra nothing changes. If the data cannot
     * be shown (ApiResultReducedException) the screen closes with RESULT_RELOAD through
     * super.finish, bypassing the CANCELED override.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(INTNT_EXTRA_PROFILE_API_RESULT)) {
            ProfileApiResult aur = intent.getParcelableExtra(INTNT_EXTRA_PROFILE_API_RESULT);
            try {
                setProfileData(aur);
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
                setResult(RESULT_RELOAD);
                super.finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty permissions array means the request was interrupted, and a denial means the
        // user refused, so nothing is launched in either case.
        if (permissions.length <= 0 || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Re-runs the action that requested the permission, so a grant continues straight into the
        // camera or gallery for the right target.
        switch (requestCode) {
            case REQUEST_CAMERA_BY_BACKGROUD:
                onBackgroundPictureCameraBtnOnClick();
                break;

            case REQUEST_READ_EXTERNAL_STORAGE_BY_BACKGROUD:
                loadOutsideImage(REQUEST_CODE_PICK_BACKGROUND_PICTURE_GALLERY);
                break;

            case REQUEST_CAMERA_BY_PROFILE:
                onProfilePictureCameraBtnOnClick();
                break;

            case REQUEST_READ_EXTERNAL_STORAGE_BY_PROFILE:
                loadOutsideImage(REQUEST_CODE_PICK_PROFILE_PICTURE_GALLERY);
                break;

            default:
                break;
        }
    }

    /**
     * Stores the profile, the dirty flag and the four file paths; a null file is stored as null so
     * the restore step skips it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVEKEY_PROFILE, profile);
        outState.putBoolean(SAVEKEY_DIRTY, isDirty);
        outState.putString(SAVEKEY_PROFILE_FILE, profileImageFile == null ? null : profileImageFile.getPath());
        outState.putString(SAVEKEY_BACKGROUND_FILE, bgImageFile == null ? null : bgImageFile.getPath());
        outState.putString(SAVEKEY_CAMERA_TEMP_FILE, cameraTempFile == null ? null : cameraTempFile.getPath());
        outState.putString(SAVEKEY_CROP_TEMP_FILE, trimTempFile == null ? null : trimTempFile.getPath());
    }

    /**
     * Paints both images and all fields from profile and the current thumbnails. Text and checkbox
     * fields the user has changed are left alone. Profile getters may throw
     * ApiResultReducedException, which callers handle.
     */
    public void previewProfile() throws ApiResultReducedException {
        final ImageView profile_image = (ImageView) _findViewById(R.id.profile_image);
        PrcmViewUtil.setProfileImage(getContext(), profile_image, profileImageThumbnail.getUrl());
        final CarouselPictureView carouselView = ((CarouselPictureView) _findViewById(R.id.profile_bg_image));
        // If the background image fails to load, the default cover drawable is shown instead.
        carouselView.setErrorListener(new PictureView.ErrorListener() {
            @Override
            public void onError(ImageView view) {
                carouselView.setImageResource(R.drawable.bg_mypage_cover);
            }
        });
        carouselView.setImagePrcmThumbnail(bgImageThumbnail);

        if (!isChangeNickName) {
            ((EditText) _findViewById(R.id.nickname_edt)).setText(profile.getNickName());
        }
        if (!isChangeCaption) {
            ((EditText) _findViewById(R.id.profile_caption_edt)).setText(profile.getDescription());
        }
        if (!isChangeCheckbox) {
            ((CheckBox) _findViewById(R.id.age_open_chk)).setChecked(profile.getFlags().isDemograPublished());
            // A single flag governs age, birthday and sex visibility, so the same label text is
            // written to all three labels.
            String str = profile.getFlags().isDemograPublished() ? "公開中" : "非公開中";
            ((TextView) _findViewById(R.id.age_opened_label)).setText(str);
            ((TextView) _findViewById(R.id.birthday_opened_label)).setText(str);
            ((TextView) _findViewById(R.id.sex_opened_label)).setText(str);
        }

        ((TextView) _findViewById(R.id.age_text)).setText(Integer.toString(profile.getAge()) + "歳");
        TextView age = ((TextView) _findViewById(R.id.birth_year));
        TextView month = ((TextView) _findViewById(R.id.birth_month));
        TextView day = ((TextView) _findViewById(R.id.birth_day));
        age.setText(Integer.toString(profile.getBirthday().get(Calendar.YEAR)));
        // Calendar.MONTH is zero-based, so a March birthday yields 2 and is shown as "3".
        month.setText(Integer.toString(profile.getBirthday().get(Calendar.MONTH) + 1));
        day.setText(Integer.toString(profile.getBirthday().get(Calendar.DAY_OF_MONTH)));
        TextView sex_text = ((TextView) _findViewById(R.id.sex_text));
        // Only FEMALE and MALE have labels; any other value shows the unset text.
        switch (profile.getSex()) {
            case FEMALE:
                sex_text.setText("女性");
                break;
            case MALE:
                sex_text.setText("男性");
                break;
            default:
                sex_text.setText("未設定");
                break;
        }

        // プロフィール設定のTwitterViewにプロフィール情報をセット
        mProfileSettingTwitterView.setInfo(profile);
    }

    /**
     * Replaces the profile and drops all pending edits: clears dirty, deletes any cropped local
     * images, resets both thumbnails to the server's and repaints. A subsequent edit or restore
     * can re-mark dirty.
     */
    public void setProfileData(ProfileApiResult profileData) throws ApiResultReducedException {
        this.profile = profileData;
        clean();

        if (null != this.profileImageFile) {
            this.profileImageFile.delete();
        }
        this.profileImageFile = null;
        this.profileImageThumbnail = profileData.getThumbnail(getContext());

        if (null != this.bgImageFile) {
            this.bgImageFile.delete();
        }
        this.bgImageFile = null;
        this.bgImageThumbnail = profileData.getBackground();
        previewProfile();
    }

    @Override
    public ContentLoadingFragment showOverlapContentLoadingView() {
        return showOverlapContentLoadingView(R.id.loading_layout);
    }

    /**
     * When checkPermission returns false this method stops; a grant reported to
     * onRequestPermissionsResult under REQUEST_CAMERA_BY_BACKGROUD calls it again.
     */
    private void onBackgroundPictureCameraBtnOnClick() {
        if (!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA, getString(R.string.explain_need_camera_permission), REQUEST_CAMERA_BY_BACKGROUD)) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // A new temp file per shot; if none can be made the user sees a toast and the camera
            // is not started.
            cameraTempFile = initialCamaraTemplateFile();
        } catch (IOException e) {
            Log.printStackTrace(e);
            PrcmToast.showLong(getApplicationContext(), "画像の保存領域を作れませんでした。");
            return;
        }

        // EXTRA_OUTPUT makes the camera write the full image to this URI, which is why the camera
        // result branch reads cameraTempFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PrcmUrl.getUriForFile(ProfileSettingActivity.this.getContext(), cameraTempFile));

        startActivityForResult(intent, REQUEST_CODE_PICK_BACKGROUND_PICTURE_CAMERA);
    }

    /**
     * Gallery pick for the background, gated on the read-storage permission string chosen by
     * PermissionUtil; a later grant resumes through REQUEST_READ_EXTERNAL_STORAGE_BY_BACKGROUD.
     */
    private void onBackgroundPictureLibraryBtnOnClick() {
        String permissionString = PermissionUtil.getReadStoragePermissionString();
        String explainMessage = getString(R.string.explain_need_read_external_storage_permission);
        if (!PermissionUtil.checkPermission(this, permissionString, explainMessage, REQUEST_READ_EXTERNAL_STORAGE_BY_BACKGROUD)) {
            return;
        }

        loadOutsideImage(REQUEST_CODE_PICK_BACKGROUND_PICTURE_GALLERY);
    }

    /**
     * Same flow as the background camera but with the profile request codes, so the result is
     * cropped 195×195.
     */
    private void onProfilePictureCameraBtnOnClick() {
        if (!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA, getString(R.string.explain_need_camera_permission), REQUEST_CAMERA_BY_PROFILE)) {
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            cameraTempFile = initialCamaraTemplateFile();
        } catch (IOException e) {
            Log.printStackTrace(e);
            PrcmToast.showLong(getApplicationContext(), "画像の保存領域を作れませんでした。");
            return;
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, PrcmUrl.getUriForFile(ProfileSettingActivity.this.getContext(), cameraTempFile));
        startActivityForResult(intent, REQUEST_CODE_PICK_PROFILE_PICTURE_CAMERA);
    }

    /**
     * Gallery pick for the profile image; a later grant resumes through
     * REQUEST_READ_EXTERNAL_STORAGE_BY_PROFILE.
     */
    private void onProfilePictureLibraryBtnOnClick() {
        String permissionString = PermissionUtil.getReadStoragePermissionString();
        String explainMessage = getString(R.string.explain_need_read_external_storage_permission);
        if (!PermissionUtil.checkPermission(this, permissionString, explainMessage, REQUEST_READ_EXTERNAL_STORAGE_BY_PROFILE)) {
            return;
        }

        loadOutsideImage(REQUEST_CODE_PICK_PROFILE_PICTURE_GALLERY);
    }

    // 保存
    private void saveChanges() {
        // Builds the request from the current views; image files are attached only when a new crop
        // exists, so untouched images are not resent.
        final ProfileApiPutParams params = new ProfileApiPutParams();
        if (null != profileImageFile) {
            params.setProfileImageFile(profileImageFile);
        }
        if (null != bgImageFile) {
            params.setBgImageFile(bgImageFile);
        }
        params.setNickname(((EditText) _findViewById(R.id.nickname_edt)).getText().toString());
        params.setDescription(((EditText) _findViewById(R.id.profile_caption_edt)).getText().toString());
        params.setDemograPublishedFlag(((CheckBox) _findViewById(R.id.age_open_chk)).isChecked());

        // Twitter連携の同意フラグを作成
        params.setTwitterPublishedFlag(mProfileSettingTwitterView.getCheckBox().isChecked());

        // Only a zero-length nickname is rejected here; the dialog is shown and nothing is queued.
        if (TextUtils.isEmpty(params.getNickname())) {
            showAlertDialog("ニックネームを空白で登録することはできません！");
            return;
        }
        // The Handler binds to the looper of the calling thread, here the UI thread of the apply
        // click, and is handed to the task.
        Handler handler = new Handler();
        ProfilePutApiChannelTask task = new ProfilePutApiChannelTask(handler, params);
        // Queued at LOW priority; the task's onQueued shows the loading overlay.
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Setting Profile";
    }

    /**
     * Swaps in the new crop output; an existing previous file is only marked deleteOnExit.
     */
    private void setTrimTemplateFile(File trimTempFile) {
        if (null != this.trimTempFile && this.trimTempFile.exists()) {
            this.trimTempFile.deleteOnExit();
            this.trimTempFile = null;
        }
        this.trimTempFile = trimTempFile;
    }

    /**
     * Order matters: setProfileData runs first because it deletes and resets the image fields.
     * Only afterwards are the dirty flag and saved local files re-applied and the views repainted;
     * assigning the files first would get them deleted.
     */
    private void setUpProfileFromSavedInstanceState(Bundle savedInstanceState) {
        try {
            profile = savedInstanceState.getParcelable(SAVEKEY_PROFILE);
            setProfileData(profile);
            // Re-applied after setProfileData, whose clean() just reset it.
            if (savedInstanceState.getBoolean(SAVEKEY_DIRTY)) {
                dirty();
            }
            String pf = savedInstanceState.getString(SAVEKEY_PROFILE_FILE);
            if (null != pf) {
                profileImageFile = new File(pf);
                profileImageThumbnail = new PrcmLocalFileThumbnail(profileImageFile);
            }
            String tt = savedInstanceState.getString(SAVEKEY_BACKGROUND_FILE);
            if (null != tt) {
                bgImageFile = new File(tt);
                bgImageThumbnail = new PrcmLocalFileThumbnail(bgImageFile);
            }
            tt = savedInstanceState.getString(SAVEKEY_CAMERA_TEMP_FILE);
            if (null != tt) {
                cameraTempFile = new File(tt);
            }
            tt = savedInstanceState.getString(SAVEKEY_CROP_TEMP_FILE);
            if (null != tt) {
                trimTempFile = new File(tt);
            }
            previewProfile();
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            setResult(RESULT_RELOAD);
            super.finish();
        }
    }

    /**
     * ニックネーム用テキストの変更を検知するリスナー
     */
    public class TextWatcherNicknameEdt implements TextWatcher {
        private TextWatcherNicknameEdt() {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Matching the server value clears only the field's change flag; the screen stays
            // dirty until clean() runs.
            if (profile.getNickName().equals(s.toString())) {
                isChangeNickName = false;
            } else {
                ProfileSettingActivity.this.dirty();
                isChangeNickName = true;
            }
        }
    }

    /**
     * プロフィールキャプション用テキストの変更を検知するリスナー
     */
    public class TextWatcherProfileCaptionEdt implements TextWatcher {
        private TextWatcherProfileCaptionEdt() {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // If the description cannot be read, the caption is treated as edited and the
                // screen marked dirty.
                if (profile.getDescription().equals(s.toString())) {
                    isChangeCaption = false;
                } else {
                    ProfileSettingActivity.this.dirty();
                    isChangeCaption = true;
                }
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
                ProfileSettingActivity.this.dirty();
            }
        }
    }

    /**
     * プロフィール画像のタップで画像の取得方法を選ばせる
     */
    public class ProfileImageViewOnClickListener implements View.OnClickListener {
        private ProfileImageViewOnClickListener() {
        }

        @Override
        public void onClick(View arg0) {
            // キーボードを隠す
            if (ProfileSettingActivity.this.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) ProfileSettingActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ProfileSettingActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
            // The dialog's camera and library choices route to the profile-image handlers.
            showPrcmImagePostTypeSelectDialog("プロフィール画像を選択", new PrcmImagePostTypeSelectDialog.OnClickImagePostTypeSelect() {
                @Override
                public void onClickCamera() {
                    onProfilePictureCameraBtnOnClick();
                }

                @Override
                public void onClickLibrary() {
                    onProfilePictureLibraryBtnOnClick();
                }
            });
        }
    }

    /**
     * プロフィールカバーのタップで画像の取得方法を選ばせる
     */
    public class BgImageViewOnClickListener implements View.OnClickListener {
        private BgImageViewOnClickListener() {
        }

        @Override
        public void onClick(View arg0) {
            // キーボードを隠す
            if (ProfileSettingActivity.this.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) ProfileSettingActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ProfileSettingActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
            // The dialog's camera and library choices route to the background-image handlers.
            showPrcmImagePostTypeSelectDialog("背景画像を選択", new PrcmImagePostTypeSelectDialog.OnClickImagePostTypeSelect() {
                @Override
                public void onClickCamera() {
                    onBackgroundPictureCameraBtnOnClick();
                }

                @Override
                public void onClickLibrary() {
                    onBackgroundPictureLibraryBtnOnClick();
                }
            });
        }
    }

    /**
     * 年齢公開ボタンを押したとき
     */
    public class AgeOpenCheckBoxOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private AgeOpenCheckBoxOnCheckedChangeListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean checked) {
            // Every toggle marks the screen dirty, even back to the original value;
            // isChangeCheckbox tracks whether it differs from the server flag, and is false when
            // that flag cannot be read.
            ProfileSettingActivity.this.dirty();
            try {
                if (checked != profile.getFlags().isDemograPublished()) {
                    isChangeCheckbox = true;
                } else {
                    isChangeCheckbox = false;
                }
            } catch (ApiResultReducedException e) {
                Log.printStackTrace(e);
                isChangeCheckbox = false;
            }
        }
    }

    /**
     * Twitter連携の表示切替ボタンを押したときに変更フラグを立てる
     */
    public class ProfileSettingTwitterViewOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private ProfileSettingTwitterViewOnCheckedChangeListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any toggle of the Twitter checkbox marks the screen dirty; its value is read only in
            // saveChanges.
            ProfileSettingActivity.this.dirty();
        }
    }

    // 変更を保存ボタンを押したとき
    public class ApplyBtnOnClickListener implements View.OnClickListener {
        private ApplyBtnOnClickListener() {
        }

        @Override
        public void onClick(View view) {
            saveChanges();
        }
    }

    /**
     * プロフィール設定の保存Task
     */
    public class ProfilePutApiChannelTask extends ApiChannelTask<Void> {

        /**
         * Snapshot of the form taken in saveChanges; later edits do not affect a queued save.
         */
        private final ProfileApiPutParams params;

        public ProfilePutApiChannelTask(Handler handler, ProfileApiPutParams params) {
            super(handler);
            this.params = params;
        }

        @Override
        public String getKey() {
            return "ProfileSettingActivity.saveChanges";
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // A non-empty message is rewrapped in a PrcmException before display; otherwise the
            // original exception is shown.
            final String msg = e.getMessage();
            onException(StringUtils.isNotEmpty(msg) ? new PrcmException(msg) : e);
        }

        @Override
        public void onException(Exception e) {
            // Any failure hides the overlay and shows an error dialog, leaving the edits on
            // screen.
            ProfileSettingActivity.this.hideOverlappedContentLoadingView();
            showErrorAlertDialog(e);
        }

        @Override
        public void onQueued() {
            showOverlapContentLoadingView();
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // The access key is cast to the account-bound type that ProfileApi.put takes.
            ProfileApi.put((ApiAccessKeyForAccount) getApiAccessKey(), params);
            return null;
        }

        @Override
        public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
            // Tells the caller to reload, then calls super.finish so the CANCELED override does
            // not replace the result.
            setResult(RESULT_RELOAD);
            ProfileSettingActivity.super.finish();
        }
    }

    /**
     * プロフィールを取得しなおすTask
     */
    public class ProfileGetApiChannelTask extends ApiChannelTask<ProfileApiResult> {

        /**
         * コンストラクタ
         */
        public ProfileGetApiChannelTask() {
            super(new Handler());
        }

        @Override
        public String getKey() {
            return "ProfileSettingActivity.TwitterConnectedRealoadTask";
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            // Authorization failures are passed to onError rather than handled here.
            onError(e);
        }

        @Override
        public void onException(Exception exception) {
            ProfileSettingActivity.this.hideOverlappedContentLoadingView();
            showErrorAlertDialog(exception);
        }

        @Override
        public ProfileApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // Refetches by the view user id of the profile currently held.
            return ProfileApi.get(getApiAccessKey(), profile.getViewUserId());
        }


        @Override
        public void onFinish(ProfileApiResult result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);

            // 取得したプロフィールで設定画面を開きなおす
            Intent intent = getActivityLauncher().showProfileSettingActivityIntent(result);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            // The old instance is then closed through the overriding finish.
            ProfileSettingActivity.this.finish();
        }
    }

}
