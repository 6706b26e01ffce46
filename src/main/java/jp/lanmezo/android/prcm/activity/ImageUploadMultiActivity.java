/*
 * Lets the user post one or more picked images to one of their albums, optionally as a reply in a
 * talk and optionally shared to Twitter. On a fresh start onNewIntent loads the album list and
 * reads the picked images from the launching intent (a gallery selection or an image share); after
 * recreation the same fields come back from the Bundle. loadSelectedImageList copies each image
 * URI into a cache file through one LoadSelectedImageApiChannelTask per image, which
 * LoadSelectedImageListApiChannelTask runs one after another; each copy is checked for a QR code
 * and gets a preview tile. On post, MyAsyncTaskImagePost reserves one id per file and passes the
 * ids to ImageUploadMultiService. selectedPictureList and imageGallerySelectedImageList are shared
 * by every step and must stay in the same order.
 */
package jp.lanmezo.android.prcm.activity;

import org.greenrobot.eventbus.EventBus;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.zxing.BinaryBitmap;

import com.google.zxing.RGBLuminanceSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityNeedLogin;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.AlbumApi;
import jp.lanmezo.android.prcm.api.PictureApi;
import jp.lanmezo.android.prcm.api.ProfileApi;
import jp.lanmezo.android.prcm.api.SignatureApi;
import jp.lanmezo.android.prcm.api.TalkCommentApi;
import jp.lanmezo.android.prcm.api.data.AlbumDetailList;
import jp.lanmezo.android.prcm.api.data.AlbumDetailResult;
import jp.lanmezo.android.prcm.api.data.PictureMultiPostParams;
import jp.lanmezo.android.prcm.api.data.ProfileApiResult;
import jp.lanmezo.android.prcm.api.data.SignatureApiResult;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.TalkGazoCommentReservationResult;
import jp.lanmezo.android.prcm.api.data.list.ImageGallerySelectedData;
import jp.lanmezo.android.prcm.api.data.list.ImageGallerySelectedList;
import jp.lanmezo.android.prcm.api.data.list.ImageUploadActivityData;
import jp.lanmezo.android.prcm.dialog.PrcmDialogFragment;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.service.ImageUploadMultiService;
import jp.lanmezo.android.prcm.task.MyAsyncTask;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.BitmapResize;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.TalkCreateTagsLayout;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;
import jp.lanmezo.imagedecoration.model.TreasureDecorate;
import jp.lanmezo.imagedecoration.utils.FileUtil;

public class ImageUploadMultiActivity extends PrcmActivityMainV2 implements ActivityNeedLogin {

    /**
     * Extra keys read from the launching or returning intent; the tag, talk and album values are
     * optional, and the talk reference id falls back to -1 when absent.
     */
    public static final String INTENT_EXTRA_TAG = "tag";
    public static final String INTENT_EXTRA_ALBUM_SYS_ID = "album_sys_id";
    public static final String INTENT_EXTRA_FLAG_FROM_CREATE_NEW_ALBUM = "flag_create_new_album";
    public static final String INTENT_EXTRA_IMAGE_GALLERY_SELECTED_LIST = "image_gallery_selected_list";
    public static final String INTENT_EXTRA_IMAGE_GALLERY_ID = "image_gallery_selected_id";
    public static final String INTENT_EXTRA_FLAG_LIKED_TUTORIAL_AFTER = "flag_liked_tutorial_after";
    public static final String INTENT_EXTRA_TRGET_TALK = "target_talk";
    public static final String INTENT_EXTRA_TRGET_TALK_REF_ID = "target_talk_ref_id";
    public static final String INTENT_EXTRA_FLAG_NEED_LOAD_FROM_PREFERENCE = "flag_need_load_from_preference";
    public static final String INTENT_EXTRA_FLAG_FROM_IMAGE_DECORATION = "flag_image_decorate";
    public static final String INTENT_EXTRA_TREASURE_DATA_LIST = "treasure_data_list";
    /**
     * Request codes that onActivityResult uses to tell the album creator, album selector, image
     * picker and tag editor results apart.
     */
    public static final int REQUEST_CODE_ALBUM_CREATE = 2;
    private static final int REQUEST_CODE_ALBUM_SELECT = 3;
    private static final int REQUEST_CODE_SELECTED_IMAGE_LIST_EDIT = 1;
    private static final int REQUEST_CODE_EDIT_TAG = 5;
    /**
     * Bundle keys shared by onSaveInstanceState and restoreDataForView, so
     * restoreSavedInstanceState can rebuild the screen from either a real saved state or data
     * stored in Preferences.
     */
    private static final String SAVE_KEY_TAG = "tag";
    private static final String SAVE_KEY_EXPLAIN = "explain";
    private static final String SAVE_KEY_TITLE = "title";
    private static final String SAVE_KEY_ALBUM_LIST = "album_list";
    private static final String SAVE_KEY_ALBUM_SELECTED_ID = "album_selected_id";
    private static final String SAVE_KEY_TWITTER_POSTING = "twitter_posting";
    private static final String SAVE_KEY_TARGET_TALK = "target_talk";
    private static final String SAVE_KEY_TARGET_TALK_REF_ID = "target_talk_ref_id";
    private static final String SAVE_KEY_SELECTED_PICTURE_FILE_LIST = "selected_picture_file_path_list";
    /**
     * Values put into the post params' Twitter field, and only when Preferences says the account
     * is linked to Twitter.
     */
    private static final int TWIITER_POST_ON = 1;
    private static final int TWITTER_POST_OFF = 0;
    @BindView(R.id.l_post_tab_layer)
    RelativeLayout layoutPostAlbum;
    @BindView(R.id.l_post_btn)
    Button btnApply;
    @BindView(R.id.t_post_album)
    TextView tvAlbumName;
    @BindView(R.id.edit_title)
    EditText etTitle;
    @BindView(R.id.edit_description)
    EditText etDescription;
    @BindView(R.id.tags_flow)
    TalkCreateTagsLayout detailTagsLayout;
    @BindView(R.id.image_upload_horizontal_scrollview_linearlayout)
    LinearLayout imageUploadHorizontalScrollViewLinearLayout;
    @BindView(R.id.l_post_notag_layer)
    RelativeLayout layoutPostNoAlbum;
    @BindView(R.id.switch_twitter)
    Switch switchTwitter;
    @BindView(R.id.l_post_tags_layer)
    RelativeLayout layoutTagFlow;
    @BindView(R.id.txt_summary_talk_new)
    TextView tvTargetTalk;
    /**
     * Non-null means the images are posted as a reply in this talk: the title changes, reservation
     * goes through TalkCommentApi, and no my-page screen is opened after posting.
     */
    private TalkDetailResult targetTalkDetail;
    private AlbumDetailResult currentAlbum;
    /**
     * Maps a load index (0, 1, 2, … with no gaps) to its pending image task. Each task removes its
     * own entry when it finishes or fails, and the coordinating task waits on that removal before
     * it starts the next index.
     */
    private ConcurrentMap<Integer, LoadSelectedImageApiChannelTask> loadSelectedImageApiChannelTaskList;
    private AlbumDetailList albumList;
    /**
     * Sys id of the album to select. 0 means nothing chosen yet, so the album list callback looks
     * up the album id saved in Preferences. A negative value (-2) makes it select the first album
     * in the list.
     */
    private long listPostAlbumLastId = 0;
    /**
     * Mirror the title and description fields through the OnTextChanged handlers, so they can be
     * saved without reading the views.
     */
    private String title,
            explain;
    /**
     * Tags joined by newlines, as returned by the tag editor or the launching intent; null or
     * empty means no tags and hides the tag row.
     */
    private String tag;
    /**
     * Cache copies of the loaded images, in load order; this list is what gets posted. Preview
     * deletion removes the file at the same position as the removed gallery entry, so it must stay
     * in the same order as imageGallerySelectedImageList.
     */
    List<File> selectedPictureList = new ArrayList<>();
    //	トークに返信する場合のトークID
    private int targetTalkRefId = -1;
    /**
     * Cleared when a selection starts loading, and set once any loaded image of it decodes as a
     * QR code.
     */
    private boolean qrCodeError = false;
    /**
     * Blocks a second delete tap while a tile's fade-out runs; it is cleared when the animation
     * ends or when the delete is refused.
     */
    boolean deleteImageClickFlag = false;
    /**
     * Picked images keyed by photo id, each carrying its URI and a position number starting at 1;
     * replaced whenever the picker returns or a share intent arrives.
     */
    ImageGallerySelectedList imageGallerySelectedImageList = new ImageGallerySelectedList();
    /**
     * 編集画面からの戻り時にプレビュー画像を選択し、画像選択画面を表示しないようにする為にフラグを持つ
     */
    private boolean clickImagePreview = false;
    /**
     * When set, previews have no delete icon and cannot reopen the picker, finish saves the form
     * to Preferences instead of playing the close animation, and posting sends the decoration
     * events.
     */
    private boolean fromImageDecoration;

    /**
     * Runs once after the next layout pass and then removes itself; it is added again after each
     * load and each delete, because the strip width changes then.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int displayWidth = PrcmDisplay.getWidth(getContext());
            int imagesViewWidth = imageUploadHorizontalScrollViewLinearLayout.getWidth();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageUploadHorizontalScrollViewLinearLayout.getLayoutParams();
            // Example: display 1080 px wide and strip 700 px wide gives CENTER_HORIZONTAL, so the
            // tiles sit centered. A strip wider than the display gets CENTER_VERTICAL instead, so
            // it is not centered sideways.
            if (displayWidth > imagesViewWidth) {
                lp.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                lp.gravity = Gravity.CENTER_VERTICAL;
            }

            imageUploadHorizontalScrollViewLinearLayout.setLayoutParams(lp);
            removeOnGlobalLayoutListener(imageUploadHorizontalScrollViewLinearLayout.getViewTreeObserver(), globalLayoutListener);
        }
    };

    /**
     * The posting path and onOk call super.finish() directly, so they skip both the form saving
     * and the close transition done here.
     */
    @Override
    public void finish() {
        super.finish();
        // Coming from decoration, the title, description, tags, album choice and Twitter switch
        // are kept in Preferences, so a later launch with the load-from-preference flag can
        // restore them.
        if (fromImageDecoration) {
            //preferenceにデータを保存
            saveDataOnView();
        } else {
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }

    /**
     * The screen name depends only on whether the launching intent carries a target talk, not on
     * what was restored later.
     */
    @Override
    public String getAnalyticsScreenName() {
        if (getIntent().hasExtra(INTENT_EXTRA_TRGET_TALK)) {
            return "Talk Image Upload Multi";
        } else {
            return "Image Upload Multi";
        }
    }

    /**
     * Each case changes state only on RESULT_OK; a cancelled child screen leaves everything as it
     * was. super is called last in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECTED_IMAGE_LIST_EDIT:
                // 画像一覧画面からの戻り
                if (resultCode == RESULT_OK) {
                    imageGallerySelectedImageList = data.getParcelableExtra(INTENT_EXTRA_IMAGE_GALLERY_SELECTED_LIST);
                    // Reset before reloading because each finished load task appends to this list;
                    // keeping the old files would double the count and shift positions against the
                    // gallery entries.
                    selectedPictureList = new ArrayList<>();
                    loadSelectedImageList();
                }
                break;
            case REQUEST_CODE_ALBUM_CREATE:
                if (resultCode == RESULT_OK) {
                    // -2 skips the Preferences lookup when the refreshed album list arrives, so
                    // the callback selects the first album in the list.
                    listPostAlbumLastId = -2;
//					アルバム新規保存後に遷移するのでアルバムリスト更新
                    loadAlbumList();
                }
                break;
            case REQUEST_CODE_ALBUM_SELECT:
                if (resultCode == RESULT_OK) {
                    // The selector returns its own copy of the album list and the chosen sys id.
                    // If the id extra is missing it becomes 0, which matches no album, so the
                    // current album stays selected.
                    albumList = data.getParcelableExtra("album_list");
                    listPostAlbumLastId = data.getLongExtra(INTENT_EXTRA_IMAGE_GALLERY_ID, 0);
                    selectAlbum(listPostAlbumLastId);
                }
                break;
            case REQUEST_CODE_EDIT_TAG:
                if (resultCode == RESULT_OK) {
                    // The editor returns the whole newline-joined tag string; refillTags rebuilds
                    // every chip from it, and an empty result hides the tag row.
                    tag = data.getStringExtra("editText");
                    refillTags(tag);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private AlbumDetailResult getCurrentAlbum() {
        return currentAlbum;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FirebaseUtils.logEvent(getContext(), "image_post_click_to_back");
        AnalyticsUtils.getInstance(getContext()).trackEvent(this, "img_post", "click_to_back", null, 0L);
    }

    @OnClick(R.id.l_toppost_notice)
    public void onClickGuidelineLink() {
        startActivity(getActivityLauncher().showWebGuidelinesActivityIntent());
    }

    /**
     * The checks run in a fixed order: images present, analytics event, album chosen, then the tag
     * count. The album id and Twitter choice are written to Preferences before the tag check, so
     * they are stored even when too many tags abort the post.
     */
    @OnClick(R.id.l_imgsel_post_btn)
    public void onClickImagePostBtn() {
        if (this.selectedPictureList.isEmpty()) {
            showAlertDialog("投稿する画像を選択してください。");
            return;
        }

        //FireBaseイベント送信
        if (fromImageDecoration) {
            FirebaseUtils.logEvent(getContext(), "image_post_click_to_posting_edited_gazo");
            AnalyticsUtils.getInstance(getContext()).trackEvent(this, "img_post", "click_to_posting_edited_gazo", null, 0L);
        } else {
            FirebaseUtils.logEvent(getContext(), "image_post_click_to_posting_original_gazo");
            AnalyticsUtils.getInstance(getContext()).trackEvent(this, "img_post", "click_to_posting_original_gazo", null, 0L);
        }

        if (getCurrentAlbum() == null) {
            showAlertDialog("投稿先のアルバムを選択してください。");
            return;
        }
        final int albumSysId = getCurrentAlbum().getSysId();
        final String albumId = getCurrentAlbum().getAlbumId();
        Preferences.setAccountAlbumId(getContext(), albumId);
        Preferences.setPostingOnTwitterFlag(getContext(), this.switchTwitter.isChecked());   // ツイッター投稿フラグ
        PictureMultiPostParams params = new PictureMultiPostParams();
        params.setSysId(albumSysId);
        params.setAlbumId(albumId);
        params.setTitle(etTitle.getText().toString());
        final String caption = etDescription.getText().toString();
        if (StringUtils.isNotEmpty(caption)) {
            params.setCaption(caption);
        }
        // split drops trailing empty pieces, so "a\nb\n" gives two tags. Eleven or more pieces
        // abort the post before anything is uploaded.
        if (tag != null) {
            String[] tagData = tag.split("\n");
            if (tagData.length > 10) {
                showAlertDialog("タグは10個までしか設定できません！");
                return;
            }
            params.setTags(tagData);
        }

        // postPictureList refers to the same list object as selectedPictureList. The second params
        // object repeats the album, title, caption and tags and adds the files; only postParams is
        // passed to the upload task.
        final List<File> postPictureList = this.selectedPictureList;
        PictureMultiPostParams postParams = new PictureMultiPostParams();
        postParams.setSysId(albumSysId);
        postParams.setAlbumId(albumId);
        postParams.setTitle(params.getTitle());
        postParams.setCaption(params.getCaption());
        postParams.setTags(params.getTags());
        postParams.setPictureList(postPictureList);

        // With no linked account the Twitter field is left unset, so the switch state is ignored
        // even if it is on.
        if (Preferences.getTwitterLinkForAccount(this)) {
//		ツイッター投稿選択時
            if (this.switchTwitter.isChecked()) {
                postParams.setTwitter(TWIITER_POST_ON);
            } else {
                postParams.setTwitter(TWITTER_POST_OFF);
            }
        }
        // The post runs asynchronously, so the decoration and gif events below are sent before the
        // upload result is known.
        new MyAsyncTaskImagePost(postPictureList, postParams).execute();

        //Treasure Data
        if (fromImageDecoration) {
            sendTreasureData();
        }

        // Sends the gif event at most once per post. The suffix match is exact and case-sensitive,
        // so only a lowercase ".gif" file name counts.
        for (File pictureFile : postPictureList
        ) {
            if ("gif".equals(getSuffix(pictureFile.getName(), ""))) {
                TreasureDataUtils.getInstance(this).uploadEventsToActivity("app_gif_image_upload");
                break;
            }
        }
    }

    /**
     * initView must run before the intent or saved state is applied, because it resets the tag row
     * and Twitter switch that those steps then fill in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_img_post_multi);
        ButterKnife.bind(this);
        setTitleBarCloseBtnIcon();
        setTitle("画像投稿");

        initView();

        // A fresh launch is treated as a new intent (album fetch plus picked images), while
        // recreation rebuilds from the Bundle and fetches albums only if none were saved.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            restoreSavedInstanceState(savedInstanceState);
        }
    }

    @OnTextChanged(R.id.edit_description)
    public void onDescriptionTextChaged(Editable editable) {
        explain = editable.toString();
    }

    @OnClick(R.id.l_post_notag_layer)
    public void onEmptyAlbumClick() {
// アルバム作成画面を起動
        Intent intent = getActivityLauncher().showAlbumCreateIntent();
        intent.putExtra("finish_on_end", true);
        startActivityForResult(intent, REQUEST_CODE_ALBUM_CREATE);
    }

    /**
     * Each new intent fetches the album list again and resets the album choice: the sys id from
     * the extra when given, else 0 to fall back to the album saved in Preferences.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // アルバムの変更を反映させるためもう一度読込
        loadAlbumList();
        if (intent.hasExtra(INTENT_EXTRA_ALBUM_SYS_ID)) {
//			アルバム新規保存後に遷移するので最終選択アルバムID更新
            listPostAlbumLastId = intent.getLongExtra(INTENT_EXTRA_ALBUM_SYS_ID, 0);
        } else {
            listPostAlbumLastId = 0;
        }
        handleIntentFromGalleryScreen(intent);
    }

    @OnClick(R.id.txt_imgsel_msg)
    public void onNoticeMessageClick() {
        startActivity(getActivityLauncher().showSimpleWebBrowseActivityIntent("http://app.example/information/240?mode=app", "【重要】タグの使い方について"));
    }

    /**
     * On OK the screen closes without the finish override's save or animation and opens the image
     * gallery, so the user can pick images again.
     */
    @Override
    public void onOk(int dialogId, PrcmDialogFragment fragment) {
        if (dialogId == DIALOG_ID_OK) {
            super.finish();
            startActivity(getActivityLauncher().showImageGalleryActivityIntent());
        }
    }

    /**
     * onResume reselects the album by id, refreshes the post button, allows the preview tap again
     * and queues a profile fetch that refreshes whether Twitter is linked.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAlbumIfNeed();
        checkPostPrepared();
        clickImagePreview = false;
        Channel.getApiRequestChannel().putRequest(new ProfileLoadTask(new Handler()), Channel.Priority.HIGH);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast relies on selectedPictureList always being an ArrayList, which holds because
        // every assignment in this class creates one.
        outState.putSerializable(SAVE_KEY_SELECTED_PICTURE_FILE_LIST, (ArrayList<File>) this.selectedPictureList);
        outState.putString(SAVE_KEY_TITLE, title);
        outState.putString(SAVE_KEY_EXPLAIN, explain);
        outState.putString(SAVE_KEY_TAG, tag);
        outState.putParcelable(SAVE_KEY_TARGET_TALK, targetTalkDetail);
        outState.putInt(SAVE_KEY_TARGET_TALK_REF_ID, targetTalkRefId);
        // Saved under the intent extra key because restoreSavedInstanceState reads it back under
        // that key and reloads the files from it.
        outState.putParcelable(INTENT_EXTRA_IMAGE_GALLERY_SELECTED_LIST, imageGallerySelectedImageList);
        outState.putParcelable(SAVE_KEY_ALBUM_LIST, albumList);
        outState.putLong(SAVE_KEY_ALBUM_SELECTED_ID, listPostAlbumLastId);
        outState.putBoolean(SAVE_KEY_TWITTER_POSTING, switchTwitter.isChecked());
    }

    /**
     * Gives the tag editor the first selected file as a preview image, or null when none is loaded
     * yet; the album sys id is narrowed to int for the launcher.
     */
    @OnClick(R.id.l_post_tags_layer)
    public void onTagsClick() {
        Uri imageUri = null;
        if (selectedPictureList.size() > 0) {
            imageUri = Uri.fromFile(selectedPictureList.get(0));
        }

        Intent intent = getActivityLauncher().showImageUploadTagEditActivityIntent(tag, imageUri, (int) listPostAlbumLastId);
        startActivityForResult(intent, REQUEST_CODE_EDIT_TAG);
    }

    @OnTextChanged(R.id.edit_title)
    public void onTitleTextChaged(Editable editable) {
        title = editable.toString();
    }

    /**
     * Turning the switch on without a linked account starts linking in the browser: a signature
     * request is queued and the form is saved to Preferences first, so it can be restored later.
     */
    @OnClick(R.id.l_twitter_layout)
    public void onTwitterLayoutClick() {
        switchTwitter.setChecked(!switchTwitter.isChecked());

        if (!Preferences.getTwitterLinkForAccount(this) && switchTwitter.isChecked()) {
            Handler handler = new Handler();
            SignatureGetApiChannelTask task = new SignatureGetApiChannelTask(handler);
            Channel.getApiRequestChannel().putRequest(task, Channel.Priority.HIGH);
            saveDataOnView();
        }

    }

    @OnClick({R.id.l_post_tab_layer})
    public void onAlbumClick() {
        Intent intent = getActivityLauncher().showAlbumSelectorIntent();
        intent.putExtra("album_list", (Parcelable) albumList);
        intent.putExtra("sys_id", listPostAlbumLastId);
        startActivityForResult(intent, REQUEST_CODE_ALBUM_SELECT);
    }

    private void addTagFromIntent(Intent intent) {
        if (intent.hasExtra(INTENT_EXTRA_TAG)) {
            tag = intent.getStringExtra(INTENT_EXTRA_TAG);
            refillTags(tag);
        }
    }

    /**
     * The button is enabled only when at least one file is loaded and the album name label is
     * visible. The album list callback also enables it directly, without the image check.
     */
    private void checkPostPrepared() {
        boolean enableButton = selectedPictureList.size() > 0;
        enableButton = enableButton && tvAlbumName.getVisibility() == View.VISIBLE;

        btnApply.setEnabled(enableButton);
    }

    /**
     * Builds one preview tile: the bitmap, a tap that reopens the picker and, unless the images
     * came from decoration, a delete target with its icon. photoId and number tie the tile to its
     * gallery entry.
     */
    private RelativeLayout getPreviewLayout(final long photoId, final Bitmap bitmap, final int number) {
        final float displayRate = PrcmDisplay.getRelativeDensity(getContext());

        final RelativeLayout layout = new RelativeLayout(getContext());
        layout.setBackgroundColor(getResources().getColor(R.color.v2_gray_light));
        final int LAYOUT_BASE_WIDTH = (int) (160 * displayRate);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        final LinearLayout.LayoutParams layoutParamsForImage;
        // Example with relative density 2: the base width is 320 px. A 200x300 bitmap is smaller
        // in both sides and gets a 320 px wide tile; a 400x1000 bitmap is more than twice as tall
        // as wide and gets 160 px; anything else wraps the bitmap's own size.
        if (LAYOUT_BASE_WIDTH > w && LAYOUT_BASE_WIDTH > h) {
            layoutParamsForImage = new LinearLayout.LayoutParams(LAYOUT_BASE_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else if ((w * 2) < h) {
            layoutParamsForImage = new LinearLayout.LayoutParams((int) (LAYOUT_BASE_WIDTH * 0.5), LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParamsForImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        int MARGIN_LEFT_RIGHT = (int) (4 * displayRate);
        layoutParamsForImage.setMargins(MARGIN_LEFT_RIGHT, 0, MARGIN_LEFT_RIGHT, 0);
        layout.setLayoutParams(layoutParamsForImage);

        final ImageView previewImage = new ImageView(getContext());
        previewImage.setId(R.id.img_post_preview);
        previewImage.setImageBitmap(bitmap);
        previewImage.setClickable(true);
        // Preview taps are ignored for decorated images. Otherwise only the first tap opens the
        // picker, until onResume clears clickImagePreview again.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 画像加工画面から来た場合は再選択できない
                if (!fromImageDecoration) {
                    if (!clickImagePreview) {
                        FirebaseUtils.logEvent(getContext(), "img_reselect");
                        AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "img", "img_reselect", null, null);
                        clickImagePreview = true;
                        showSelectImageScreen();
                    }
                }
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout.addView(previewImage, lp);

        // The touch area is 40 units wide, twice the 20-unit icon, and both are aligned to the
        // preview's top right corner, so a tap near the icon also deletes.
        if (!fromImageDecoration) {

            // 削除アイコン
            final View clickArea = new View(getContext());
            clickArea.setClickable(true);
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseUtils.logEvent(getContext(), "img_delete");
                    AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "img", "img_delete", null, null);

                    //Animation中のダブルタップを防ぐ
                    if (deleteImageClickFlag) {
                        return;
                    } else {
                        deleteImageClickFlag = true;
                    }

                    // 一枚の場合はエラー表示
                    if (selectedPictureList.size() <= 1) {
                        showAlertDialog("投稿する画像を0枚にすることはできません。");
                        deleteImageClickFlag = false;
                        return;
                    }

                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animation) {
                            clickArea.setClickable(false);
                        }

                        @Override
                        public void onAnimationRepeat(final Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            // The tile view is removed in a later message-loop turn instead of
                            // inside this animation callback.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    imageUploadHorizontalScrollViewLinearLayout.removeView(layout);
                                }
                            });

                            // Assumes the gallery map iterates in number order starting at 1.
                            // Example with numbers 1, 2, 3: removing 2 leaves 1 and 3, the second
                            // entry is renumbered to 2 and file index 1 is removed. Removing 1
                            // renumbers both remaining entries but removes only file index 0, the
                            // first mismatch.
                            imageGallerySelectedImageList.remove(photoId);

                            boolean deleteNoPhoto = false;
                            int count = 1;
                            for (Map.Entry<Long, ImageGallerySelectedData> entry : imageGallerySelectedImageList.getObjects().entrySet()) {
                                if (entry.getValue().getNumber() != count) {
                                    entry.getValue().setNumber(count);
                                    if (!deleteNoPhoto) {
                                        selectedPictureList.remove(count - 1);
                                        deleteNoPhoto = true;
                                    }
                                }
                                count++;
                            }
                            // No mismatch means the last entry was the one deleted, so the last
                            // file goes too.
                            if (!deleteNoPhoto) {
                                selectedPictureList.remove(selectedPictureList.size() - 1);
                            }

                            imageUploadHorizontalScrollViewLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

                            deleteImageClickFlag = false;
                        }
                    });
                    layout.startAnimation(animation);
                }
            });
            int size = (int) (40 * displayRate);
            lp = new RelativeLayout.LayoutParams(size, size);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.img_post_preview);
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.img_post_preview);
            layout.addView(clickArea, lp);
            ImageView deleteIcon = new ImageView(getContext());
            deleteIcon.setClickable(false);
            deleteIcon.setBackgroundResource(R.drawable.ico_post_delete);
            size = (int) (20 * displayRate);
            lp = new RelativeLayout.LayoutParams(size, size);
            lp.setMargins(0, MARGIN_LEFT_RIGHT, MARGIN_LEFT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.img_post_preview);
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.img_post_preview);
            layout.addView(deleteIcon, lp);
        }
        return layout;
    }

    /**
     * Returns the text after the last dot in the whole path, or the default when there is no dot.
     * For example "IMG_1.PNG" gives "PNG", keeping its case.
     */
    private String getSuffix(String path, String defaultSuffix) {
        String suffix = "";
        int idx = path.lastIndexOf(".");
        if (idx != -1) {
            suffix = path.substring(idx + 1);
        } else {
            suffix = defaultSuffix;
        }

        return suffix;
    }

    /**
     * Order matters here: the gallery list comes from the extra, form data may be restored from
     * Preferences, then a share intent can replace the list. The target talk and tag from the
     * intent are applied last, over any restored values.
     */
    private void handleIntentFromGalleryScreen(Intent intent) {
        this.imageGallerySelectedImageList = intent.getParcelableExtra(INTENT_EXTRA_IMAGE_GALLERY_SELECTED_LIST);

        if (intent.getBooleanExtra(INTENT_EXTRA_FLAG_NEED_LOAD_FROM_PREFERENCE, false)) {
            restoreDataForView();
        }

        this.fromImageDecoration = intent.getBooleanExtra(INTENT_EXTRA_FLAG_FROM_IMAGE_DECORATION, false);

        String action = intent.getAction();
        String type = intent.getType();
        // Only image MIME types are treated as shares. A single stream and a multiple-stream share
        // each build a fresh list with one entry per URI, in the order received, replacing any
        // list from the extra.
        if (type != null && type.startsWith("image/")) {
            if (Intent.ACTION_SEND.equals(action)) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    ImageGallerySelectedData imageData = new ImageGallerySelectedData(1L, 0, 1, uri);
                    this.imageGallerySelectedImageList = new ImageGallerySelectedList();
                    this.imageGallerySelectedImageList.put(imageData);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null) {
                    this.imageGallerySelectedImageList = new ImageGallerySelectedList();
                    for (int i = 0; i < imageUris.size(); i++) {
                        Uri uri = imageUris.get(i);
                        ImageGallerySelectedData imageData = new ImageGallerySelectedData((long) i + 1, i, imageUris.size(), uri);
                        this.imageGallerySelectedImageList.put(imageData);
                    }
                }
            }
        }

        // The no-image dialog appears when there is no list at all, or when the list has no
        // entries map and the intent carries the new-album flag; in every other case the images
        // are loaded.
        if (this.imageGallerySelectedImageList == null || (this.imageGallerySelectedImageList.getObjects() == null && intent.hasExtra(INTENT_EXTRA_FLAG_FROM_CREATE_NEW_ALBUM))) {
            showOkDialog("画像が選択されていません。");
        } else {
            loadSelectedImageList();
            setTargetTalkFromIntent(intent);
            addTagFromIntent(intent);
        }
    }

    private void initView() {
        layoutTagFlow.setVisibility(View.GONE);
        detailTagsLayout.removeAllViews();
        btnApply.setText("画像を投稿する");
//		 タグがExtraに含まれている場合はUIに反映
        addTagFromIntent(getIntent());

        switchTwitter.setChecked(Preferences.getPostingOnTwitterFlag(this)); //ツイッター投稿フラグ

    }

    private void loadAlbumList() {
        Handler handler = new Handler();
        AlbumListMyAlbumsApiChannelTask task = new AlbumListMyAlbumsApiChannelTask(handler);
        Channel.getApiRequestChannel().putRequest(task, Channel.Priority.LOW);
    }

    /**
     * Every reload clears the previews, the QR flag and the task map. Indexes count only entries
     * with a URI, so the map keys are 0 to n-1 with no gaps, which the coordinating task walks in
     * order.
     */
    private void loadSelectedImageList() {
        imageUploadHorizontalScrollViewLinearLayout.removeAllViews();
        qrCodeError = false;
        loadSelectedImageApiChannelTaskList = new ConcurrentHashMap<>();
        int index = 0;
        for (Map.Entry<Long, ImageGallerySelectedData> entry : this.imageGallerySelectedImageList.getObjects().entrySet()) {
            Uri selectedImageUri = entry.getValue().getUri();
            if (selectedImageUri == null) {
                continue;
            }
            loadSelectedImageApiChannelTaskList.put(index, new LoadSelectedImageApiChannelTask(new Handler(), entry.getValue().getPhotoId(), selectedImageUri, index));
            index++;
        }
        // The coordinating task goes on Channel.getInstance(), while it puts each image task on
        // the API request channel.
        if (loadSelectedImageApiChannelTaskList.size() > 0) {
            LoadSelectedImageListApiChannelTask loadSelectedImageListApiChannelTask = new LoadSelectedImageListApiChannelTask();
            Channel.getInstance().putRequest(loadSelectedImageListApiChannelTask, Channel.Priority.HIGH);
        }
    }

    /**
     * The resize flag only picks the directory: the external cache dir when true, the app's cache
     * directory otherwise. Each call makes a new, uniquely named file with the given suffix.
     */
    private File reCreateCameraTempFile(boolean resize, boolean appendMyColor, String suffix) throws IOException {
        if (resize) {
            return File.createTempFile("prcm", "." + suffix, getExternalCacheDir());
        } else {
            return File.createTempFile("prcm", "." + suffix,
                    PrcmApplication.getCacheDirectory(this));
        }
    }

    /**
     * Rebuilds every chip from scratch, one per newline-separated piece; a null or empty string
     * just hides the row and leaves the old chips in place.
     */
    private void refillTags(String passedTag) {
        if (TextUtils.isEmpty(passedTag)) {
            layoutTagFlow.setVisibility(View.GONE);
            return;
        }
        layoutTagFlow.setVisibility(View.VISIBLE);
        final String[] tags;
        detailTagsLayout.removeAllViews();
        tags = passedTag.split("\n");
        for (String oneTag : tags) {
            detailTagsLayout.addTag(oneTag);
        }
    }

    private static void removeOnGlobalLayoutListener(final ViewTreeObserver ob, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (ob == null) {
            return;
        }

        ob.removeOnGlobalLayoutListener(listener);
    }


    /**
     * Turns the stored form data into a Bundle with the save keys, so the same restore routine
     * applies. That data carries no image list or talk reference id, so no images are reloaded
     * here and the reference id falls back to -1.
     */
    private void restoreDataForView() {
        ImageUploadActivityData imageUploadActivityData = Preferences.getImageUploadActivityData(this);
        if (imageUploadActivityData != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(SAVE_KEY_TARGET_TALK, imageUploadActivityData.targetTalkDetail);
            bundle.putString(SAVE_KEY_TITLE, imageUploadActivityData.title);
            bundle.putString(SAVE_KEY_EXPLAIN, imageUploadActivityData.explain);
            bundle.putString(SAVE_KEY_TAG, imageUploadActivityData.tag);

            bundle.putParcelable(SAVE_KEY_ALBUM_LIST, imageUploadActivityData.albumList);
            bundle.putLong(SAVE_KEY_ALBUM_SELECTED_ID, imageUploadActivityData.listPostAlbumLastId);
            bundle.putBoolean(SAVE_KEY_TWITTER_POSTING, imageUploadActivityData.twitterPostingOn);

            restoreSavedInstanceState(bundle);
        }
    }

    /**
     * Restores the target talk and title bar, the text fields, the tags, the album choice and the
     * Twitter switch, then reloads the images if a list with entries was saved.
     */
    private void restoreSavedInstanceState(final Bundle savedInstanceState) {

        targetTalkDetail = savedInstanceState.getParcelable(SAVE_KEY_TARGET_TALK);
        targetTalkRefId = savedInstanceState.getInt(SAVE_KEY_TARGET_TALK_REF_ID, -1);

        if (targetTalkDetail != null) {
            tvTargetTalk.setVisibility(View.VISIBLE);
            tvTargetTalk.setText(targetTalkDetail.getTitle());
            setTitle("トーク画像投稿");
        } else {
            tvTargetTalk.setVisibility(View.GONE);
        }

        this.title = savedInstanceState.getString(SAVE_KEY_TITLE);
        etTitle.setText(title);
        this.explain = savedInstanceState.getString(SAVE_KEY_EXPLAIN);
        etDescription.setText(explain);
        tag = savedInstanceState.getString(SAVE_KEY_TAG);
        refillTags(tag);
        albumList = savedInstanceState.getParcelable(SAVE_KEY_ALBUM_LIST);
        listPostAlbumLastId = savedInstanceState.getLong(SAVE_KEY_ALBUM_SELECTED_ID);

        // A saved album list is reused without a network call, and the album is matched by sys id;
        // otherwise the list is fetched again.
        if (albumList != null) {
            selectAlbum(listPostAlbumLastId);
        } else {
            loadAlbumList();
        }

        switchTwitter.setChecked(savedInstanceState.getBoolean(SAVE_KEY_TWITTER_POSTING));

        ImageGallerySelectedList savedImageList = savedInstanceState.getParcelable(INTENT_EXTRA_IMAGE_GALLERY_SELECTED_LIST);
        if (savedImageList != null && savedImageList.getObjects() != null) {
            imageGallerySelectedImageList = savedImageList;
            selectedPictureList = new ArrayList<>();
            loadSelectedImageList();
        }
    }

    /**
     * Stores only the form fields and album choice; the picked images and target talk are not
     * included.
     */
    private void saveDataOnView() {
        ImageUploadActivityData imageUploadActivityData = new ImageUploadActivityData();
        imageUploadActivityData.title = title;
        imageUploadActivityData.explain = explain;
        imageUploadActivityData.tag = tag;
        imageUploadActivityData.albumList = albumList;
        imageUploadActivityData.listPostAlbumLastId = listPostAlbumLastId;
        imageUploadActivityData.twitterPostingOn = switchTwitter.isChecked();

        Preferences.setImageUploadActivityData(this, imageUploadActivityData);
    }

    /**
     * Linear search by sys id. With no match, or an empty or missing list, the current album stays
     * as it was; if several entries share an id, the last one wins.
     */
    private void selectAlbum(final long sysId) {
//	アルバム単位で取得するが、アルバム件数が0の時は終了
        if (this.albumList == null || this.albumList.size() == 0) {
            return;
        }

        for (int i = 0; i < this.albumList.size(); i++) {
            if (this.albumList.get(i).getSysId() == sysId) {
                selectAlbum(albumList.get(i));
            }
        }
    }

    /**
     * Sets both the current album and the remembered sys id, so later reselection by id keeps this
     * album.
     */
    private void selectAlbum(AlbumDetailResult targetDetail) {
        if (targetDetail == null) {
            return;
        }
        currentAlbum = targetDetail;
        listPostAlbumLastId = targetDetail.getSysId();

        int pictureCount = 0;
        // The count falls back to 0 when the album result throws ApiResultReducedException, so the
        // label still shows.
        try {
            pictureCount = targetDetail.getPictureCount();
        } catch (ApiResultReducedException e) {
            e.printStackTrace();
        }

        tvAlbumName.setText(targetDetail.getTitle() + "（" + pictureCount + "枚）");
    }

    /**
     * Always sends the base decoration event, then one event per decoration carried by the
     * launching intent, chosen by type and carrying its option; types other than stamp, text and
     * filter send nothing.
     */
    private void sendTreasureData() {
        TreasureDataUtils.getInstance(this).uploadEventsToActivity("post_decopic");

        Intent intent = getIntent();
        if(!intent.hasExtra(INTENT_EXTRA_TREASURE_DATA_LIST)){
            return;
        }

        List<TreasureDecorate> decorateList = intent.getParcelableArrayListExtra(INTENT_EXTRA_TREASURE_DATA_LIST);
        for(TreasureDecorate t : decorateList) {
            switch(t.getType()) {
                case STAMP:
                    TreasureDataUtils.getInstance(this).uploadEventsToActivity("post_decopic_stamp", t.getOption());
                    break;
                case TEXT:
                    TreasureDataUtils.getInstance(this).uploadEventsToActivity("post_decopic_font", t.getOption());
                    break;
                case FILTER:
                    TreasureDataUtils.getInstance(this).uploadEventsToActivity("post_decopic_filter", t.getOption());
                    break;
            }
        }
    }

    /**
     * Reads the talk and its reference id only when the talk extra is present; otherwise the talk
     * summary is hidden and the earlier values are kept.
     */
    private void setTargetTalkFromIntent(Intent intent) {
        if (intent.hasExtra(INTENT_EXTRA_TRGET_TALK)) {
            targetTalkDetail = intent.getParcelableExtra(INTENT_EXTRA_TRGET_TALK);
            targetTalkRefId = intent.getIntExtra(INTENT_EXTRA_TRGET_TALK_REF_ID, -1);
            tvTargetTalk.setVisibility(View.VISIBLE);
            tvTargetTalk.setText(targetTalkDetail.getTitle());
            setTitle("トーク画像投稿");
        } else {
            tvTargetTalk.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the picker with the current selection, a limit of 20 and the target talk if any; its
     * result comes back as REQUEST_CODE_SELECTED_IMAGE_LIST_EDIT.
     */
    private void showSelectImageScreen() {
        Bundle args = new Bundle();
        args.putParcelable(INTENT_EXTRA_IMAGE_GALLERY_SELECTED_LIST, imageGallerySelectedImageList);
        args.putInt("from", 1);
        if (targetTalkDetail != null) {
            args.putParcelable(INTENT_EXTRA_TRGET_TALK, targetTalkDetail);
        }
        args.putInt("max", 20);
        Intent intent = getActivityLauncher().showImageGalleryActivityIntent(args);
        final int requestCode = REQUEST_CODE_SELECTED_IMAGE_LIST_EDIT;
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    private void updateAlbumIfNeed() {
        selectAlbum(listPostAlbumLastId);
    }

    /**
     * Fetches the account's albums in the background and then shows either the create-album row or
     * the album row with a chosen album.
     */
    public class AlbumListMyAlbumsApiChannelTask extends ApiChannelTask<AlbumDetailList> {

        public AlbumListMyAlbumsApiChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public String getKey() {
            return "ImageUploadMultiActivity.loadAlbumList()";
        }

        @Override
        public AlbumDetailList doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return AlbumApi.listMyAlbums(Preferences.getApiAccessKeyForAccount(getContext()));
        }

        @Override
        public void onFinish(AlbumDetailList result) throws Channel.RetryTaskDelayedSignal {

            albumList = result;
            if (albumList.size() == 0) {
                layoutPostNoAlbum.setVisibility(View.VISIBLE);
                layoutPostAlbum.setVisibility(View.GONE);
            } else {
                layoutPostNoAlbum.setVisibility(View.GONE);
                layoutPostAlbum.setVisibility(View.VISIBLE);
                btnApply.setEnabled(true);
                // Example: the id is 0 and Preferences holds the album id of the album with sys id
                // 15, so 15 is selected. If the saved id is missing or not found, the id stays -2
                // and the first album is used.
                if (listPostAlbumLastId == 0) {
                    listPostAlbumLastId = -2;
                    final String albumId = Preferences.getAccountAlbumId(getContext());
                    if (albumId != null) {
                        for (AlbumDetailResult album : albumList) {
                            if (album.getAlbumId().equals(albumId)) {
                                listPostAlbumLastId = album.getSysId();
                                break;
                            }
                        }
                    }
                }
                // A positive id that is no longer in the list matches nothing in
                // selectAlbum(long), so the previous album stays selected.
                if (listPostAlbumLastId < 0) {
                    selectAlbum(albumList.get(0));
                } else {
                    selectAlbum(listPostAlbumLastId);
                }
            }
        }

        @Override
        public void onQueued() {
            super.onQueued();
        }

        /**
         * onException already shows the create-album row and the alert; the two visibility calls
         * repeat that.
         */
        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
            layoutPostNoAlbum.setVisibility(View.VISIBLE);
            layoutPostAlbum.setVisibility(View.GONE);
        }

        @Override
        public void onException(Exception e) {
            Log.printStackTrace(e);
            layoutPostNoAlbum.setVisibility(View.VISIBLE);
            layoutPostAlbum.setVisibility(View.GONE);
            showAlertDialog("アルバムの一覧が取得できませんでした。");
        }

    }

    /**
     * Copies one picked image into a cache file in the background, then on completion applies the
     * EXIF rotation, checks the bitmap for a QR code, and adds the file and its preview tile.
     */
    public class LoadSelectedImageApiChannelTask extends ApiChannelTask<File> {

        final ContentResolver contentResolver = getContentResolver();
        final long photoId;
        final Uri uri;
        final int number;

        public LoadSelectedImageApiChannelTask(final Handler handler, final long photoId, final Uri uri, final int number) {
            super(handler);
            this.photoId = photoId;
            this.uri = uri;
            this.number = number;
        }

        @Override
        public File doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            InputStream in = null;
            OutputStream out = null;
            try {
                String path = null;
                String columns[] = new String[] {
                        MediaStore.Images.ImageColumns.DATA
                };

                String suffix = "jpg";
                File file = null;

                // Asks the provider for the file path only to learn the extension; with no cursor
                // or a null path the copy keeps the "jpg" suffix.
                Cursor cursor = contentResolver.query(uri, columns, null, null, null);
                if (cursor != null) {
                    try {
                        cursor.moveToFirst();
                        path = cursor.getString(0);
                        if (path != null) {
                            suffix = getSuffix(path, "jpg");
                        }
                    } finally {
                        cursor.close();
                    }
                }

                file = reCreateCameraTempFile(false, false, suffix);
                in = contentResolver.openInputStream(uri);
                out = new FileOutputStream(file);
                // Copies the stream in 64 KB chunks until read returns -1; both streams are closed
                // in finally, and a close error is only logged.
                byte[] buffer = new byte[65536];
                int size;
                while ((size = in.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                }
                return file;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.printStackTrace(e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.printStackTrace(e);
                    }
                }
            }
        }

        @Override
        public void onFinish(final File file) throws Channel.RetryTaskDelayedSignal {

            // Exifの回転を反映
            Bitmap bitmap = BitmapResize.decodeLargeFile(file);
            int rotationDegrees = FileUtil.getExifRotation(file);
            // Only a positive EXIF angle rebuilds the bitmap; the rotated copy becomes the preview
            // and the source for the QR check.
            if (rotationDegrees > 0) {
                final Matrix matrix = new Matrix();
                matrix.setRotate(rotationDegrees);
                Log.w(LoadSelectedImageListApiChannelTask.class.getSimpleName(), "recreating bitmap with rotation of " + rotationDegrees + " degrees");
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Holds one int per pixel, so a 4000x3000 bitmap needs 12,000,000 entries.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            final RGBLuminanceSource source;
            source = new RGBLuminanceSource(width, height, pixels);

            final BinaryBitmap binaryBitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));

            final Map<com.google.zxing.DecodeHintType, Object> hints = new EnumMap<>(com.google.zxing.DecodeHintType.class);
            final com.google.zxing.MultiFormatReader reader = new com.google.zxing.MultiFormatReader();

            // Restricts ZXing's MultiFormatReader to QR codes. A successful decode with text sets
            // the shared flag; a failed decode throws, and the exception is taken to mean no code.
            final Vector<com.google.zxing.BarcodeFormat> formatList = new Vector<>();
            // QRコードのみに絞る
            formatList.add(com.google.zxing.BarcodeFormat.QR_CODE);
            hints.put(com.google.zxing.DecodeHintType.POSSIBLE_FORMATS, formatList);

            try {
                if (reader.decode(binaryBitmap, hints).getText() != null) {
                    qrCodeError = true;
                }
            } catch (Exception e) {
            }

            // The file and tile are added before the map entry is removed, because removal
            // releases the coordinating task to start the next image.
            selectedPictureList.add(file);
            imageUploadHorizontalScrollViewLinearLayout.addView(ImageUploadMultiActivity.this.getPreviewLayout(photoId, bitmap, number));

            loadSelectedImageApiChannelTaskList.remove(number);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            Log.printStackTrace(e);
        }

        /**
         * A failed copy still removes its map entry, so the coordinating task can stop waiting,
         * and then the error dialog closes the screen.
         */
        @Override
        public void onException(Exception e) {
            Log.printStackTrace(e);
            loadSelectedImageApiChannelTaskList.remove(number);
            showErrorAlertDialogAndFinish(e);
        }

        @Override
        public String getKey() {
            return "ImageGalleryActivity.ImageGalleryListAdapter.LoadSelectedImageApiChannelTask";
        }

    }

    /**
     * Runs the image tasks one at a time: it queues the task for index 0, waits until that entry
     * leaves the map, then moves on to the next index.
     */
    public class LoadSelectedImageListApiChannelTask extends ApiChannelTask<Void> {

        private LoadSelectedImageListApiChannelTask() {
        }

        @Override
        public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            // The count is taken once at the start; entries removed later do not shorten the loop.
            final int concurrencyLimit = loadSelectedImageApiChannelTaskList.size();
            for (int num = 0; num < concurrencyLimit; num++) {
                LoadSelectedImageApiChannelTask loadSelectedImageApiChannelTask;
                loadSelectedImageApiChannelTask = loadSelectedImageApiChannelTaskList.get(num);
                /* 読み込みが完了するまで待機 */
                boolean waitLoadComplete = false;
                // The loop re-checks the key and queues the task only on its first pass; it ends
                // when the task's onFinish or onException removes the entry.
                while (loadSelectedImageApiChannelTaskList.containsKey(num)) {
                    if (!waitLoadComplete) {
                        Channel.getApiRequestChannel().putRequest(loadSelectedImageApiChannelTask, Channel.Priority.HIGH);
                        waitLoadComplete = true;
                    }
                }
            }
            return null;
        }

        @Override
        public void onFinish(final Void result) throws Channel.RetryTaskDelayedSignal {
            imageUploadHorizontalScrollViewLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

            hideOverlappedContentLoadingView();
            // The QR dialog replaces the button refresh, so the post button is not updated after a
            // QR code is found.
            if (qrCodeError) {
                showOkDialog("QRコードは投稿できません！");
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkPostPrepared();
                    }
                });
            }
        }

        @Override
        public String getKey() {
            return "ImageUploadMultiActivity.LoadSelectedImageListApiChannelTask";
        }

        @Override
        public void onAuthorizationRequired(final AuthorizationRequiredException exception) {
            hideOverlappedContentLoadingView();
            startActivity(getActivityLauncher().showLoginCheckAndLoginActivityIntent());
        }

        @Override
        public void onException(final Exception e) {
            hideOverlappedContentLoadingView();
            showErrorAlertDialog(e);
        }

        /**
         * The loading overlay shown when this task is queued is hidden in onFinish, onException
         * and onAuthorizationRequired.
         */
        @Override
        public void onQueued() {
            showOverlapContentLoadingView();
        }

    }

    /**
     * Reserves an upload id for each picture, then starts ImageUploadMultiService with the ids and
     * post params, sends the post events and closes the screen.
     */
    public class MyAsyncTaskImagePost extends MyAsyncTask<ArrayList<Long>> {

        private final List<File> postPictureList;
        private final PictureMultiPostParams params;

        public MyAsyncTaskImagePost(final List<File> postPictureList, final PictureMultiPostParams params) {
            this.postPictureList = postPictureList;
            this.params = params;
        }

        @Override
        public void __onError(final Throwable throwable) {
            Log.printStackTrace(throwable);
            hideOverlappedContentLoadingView();
            showErrorAlertDialog(throwable);
        }

        @Override
        public void __onPreExecute() {
            showOverlapContentLoadingView();
        }

        @Override
        public ArrayList<Long> __doInBackground() throws Throwable {
            ArrayList<Long> gazoIdList = new ArrayList<>();
            // Calls the reservation once per file with the same params (which hold the whole file
            // list) and keeps the returned ids in file order.
            for (int i = 0; i < postPictureList.size(); i++) {
                //		gazoIdが返却される
                long gazoId = 0;
                if (targetTalkDetail == null) {
                    gazoId = PictureApi.postPictureReservation(Preferences.getApiAccessKeyForAccount(getContext()), params);
                    gazoIdList.add(gazoId);
                } else {
//			トーク返信用gazoIdが返ってくる
                    final TalkGazoCommentReservationResult result = TalkCommentApi.postGazoReservation(Preferences.getApiAccessKeyForAccount(getContext()), targetTalkDetail.getTalkId(), params, targetTalkRefId);
                    // In talk mode each reservation posts a reload event for that talk and the new
                    // comment.
                    EventBus.getDefault().post(new TalkContentActivity.TalkCommentReloadEvent(targetTalkDetail.getTalkId(), result.commentId));
                    gazoId = result.gazoId;
                    gazoIdList.add(gazoId);

                }
            }

            return gazoIdList;
        }

        /**
         * The service gets the ids, the params, the target talk (null for album posts) and the
         * reference id.
         */
        @Override
        public void __onPostExecute(ArrayList<Long> result) {
            Intent uploadIntent = new Intent(ImageUploadMultiActivity.this, ImageUploadMultiService.class);
            uploadIntent.putExtra("gazo_id_list", result);
            uploadIntent.putExtra("picture_multi_post_params", params);
            uploadIntent.putExtra("target_talk", targetTalkDetail != null ? targetTalkDetail : null);
            uploadIntent.putExtra("target_talk_ref_id", targetTalkRefId);
            startService(uploadIntent);
            if (getIntent().hasExtra(INTENT_EXTRA_FLAG_LIKED_TUTORIAL_AFTER)) {
                FirebaseUtils.logEvent(getContext(), "afterlike_popup_action_post");
                AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "afterlike_popup_action", "post", null, null);
            }
            // The post counts use selectedPictureList, the same list object that was posted; with
            // three files the count event is named "app_image_upload03".
            FirebaseUtils.logEvent(getContext(), "img_post");
            AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "img", "img_post", Integer.toString(selectedPictureList.size()), null);
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_image_upload");
            Preferences.incrementUploadCountForFirebaseUserList(getContext());

            // The Twitter event is sent only when the params were marked for Twitter, which
            // requires a linked account and the switch on.
            if (params.getTwitter() == TWIITER_POST_ON) {
                TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_image_twitter_upload");
            }
            //投稿枚数のログをTreasureDataへ送信する。
            TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(String.format("app_image_upload%02d", selectedPictureList.size()));

//		画像投稿画面を終了
            setResult(RESULT_OK);
            // Closes without the finish override. Album posts then open my page in a new task that
            // replaces the current one; talk replies just return.
            ImageUploadMultiActivity.super.finish();
            if (targetTalkDetail == null) {
//			マイページに遷移
                Intent intent = getActivityLauncher().showMypageActivityIntent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ImageUploadMultiActivity.this.startActivity(intent);
            }

        }
    }

    /**
     * Fetches a sign-in signature and opens the browser on the web sign-in page so the account can
     * be linked to Twitter.
     */
    public class SignatureGetApiChannelTask extends ApiChannelTask<SignatureApiResult> {

        public SignatureGetApiChannelTask(Handler handler) {
            super(handler);
        }

        @Override
        public SignatureApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return SignatureApi.get(getApiAccessKey());
        }

        @Override
        public void onFinish(SignatureApiResult result) throws Channel.RetryTaskDelayedSignal {
            try {
                hideOverlappedContentLoadingView();
                if (result != null) {
                    String callBackUrlEncoded = "";
                    String redirectPath = "/link-in-twitter/redirect";
                    redirectPath += "?mode=app&redirect=prepics://prepics.com/back";
                    try {
                        // The app redirect path is URL-encoded as UTF-8; if encoding fails, the
                        // exception is recorded and the parameter stays empty.
                        callBackUrlEncoded = URLEncoder.encode(redirectPath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        CrashlyticsUtils.recordException(e);
                    }

                    final String webHost = PrcmApplication.getWebHost();

                    // The result's pid, t and s fields and the encoded redirect are placed in the
                    // sign-in URL on the configured web host.
                    Uri uri = Uri.parse(String.format(
                            PrcmApplication.getUrlPrefix("https://") + "%s/sign-in-signature?mode=app&pid=%s&t=%s&s=%s&r=%s", webHost,
                            result.pid, result.t, result.s,
                            callBackUrlEncoded));

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ImageUploadMultiActivity.this.getActivity().startActivity(intent);
                }
            } catch (IllegalStateException e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            try {
                hideOverlappedContentLoadingView();
                onException(e);
            } catch (IllegalStateException ex) {
                Log.printStackTrace(ex);
            }
        }

        @Override
        public void onException(Exception e) {
            try {
                hideOverlappedContentLoadingView();
                if (e instanceof PrcmException) {
                    PrcmToast.show(getContext(), e.getMessage());
                } else {
                    PrcmToast.show(getContext(), getContext().getString(R.string.network_error));
                }
            } catch (IllegalStateException ex) {
                Log.printStackTrace(ex);
            }
        }

        @Override
        public void onQueued() {
            super.onQueued();
            showOverlapContentLoadingView();
        }

        @Override
        public String getKey() {
            return "ImageUploadMutilView";
        }

    }

    public final class ProfileLoadTask extends ApiChannelTask<ProfileApiResult> {
        public ProfileLoadTask(final Handler handler) {
            super(handler);
        }

        @Override
        public ProfileApiResult doTask() throws Channel.RetryTaskDelayedSignal, Exception {
            return ProfileApi.get(getApiAccessKey(), getApiAccessKey().viewUserId);
        }

        @Override
        public void onFinish(final ProfileApiResult result) throws Channel.RetryTaskDelayedSignal {
            super.onFinish(result);
            // The account counts as linked only when the profile has a non-empty Twitter screen
            // name. The switch is forced off when unlinked but left alone when linked, and the
            // result is written to Preferences for the post button and switch checks.
            boolean isTwitterLinkForAccount = StringUtils.isNotEmpty(result.getTwitterScreenName());
            if (!isTwitterLinkForAccount) {
                switchTwitter.setChecked(isTwitterLinkForAccount);
            }
            Preferences.setTwitterLinkForAccount(ImageUploadMultiActivity.this, isTwitterLinkForAccount);
        }

        @Override
        public void onAuthorizationRequired(AuthorizationRequiredException e) {
            onException(e);
        }

        /**
         * Errors are ignored, so the last stored link state in Preferences stays in effect.
         */
        @Override
        public void onException(Exception e) {

        }

        @Override
        public String getKey() {
            return String.format("ProfileLoadTask.%d", getApiAccessKey().viewUserId);
        }

        @Override
        public void onQueued() {
            super.onQueued();
        }
    }
}
