/*
 * Screen that hosts the image decoration fragment for a picture chosen in the gallery and sends
 * the finished image to the multi-image upload screen. In onCreate, initData resets saved upload
 * state, copies the intent's selected images and album id into fields, and then calls
 * showFragment, which builds the fragment config and shows the first image. The library calls back
 * through DecoImageListener with the output file, and through DecoActionListener for back presses
 * and for tab and analytics events. Back handling pops the fragment back stack first and asks for
 * confirmation only when the stack is empty.
 */
package jp.lanmezo.android.prcm.imagedecoration;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.lanmezo.android.prcm.PrcmApplication;
import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.api.ApiAuth;
import jp.lanmezo.android.prcm.api.data.list.ImageGallerySelectedData;
import jp.lanmezo.android.prcm.api.data.list.ImageGallerySelectedList;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.DialogUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.imagedecoration.fragment.ImageDecorationSingleFragment;
import jp.lanmezo.imagedecoration.listener.DecoActionListener;
import jp.lanmezo.imagedecoration.listener.DecoImageListener;
import jp.lanmezo.imagedecoration.model.ImageData;
import jp.lanmezo.imagedecoration.model.ImageDecoConfig;
import jp.lanmezo.imagedecoration.model.TreasureDecorate;

/**
 * 画像加工Activity
 *
 */
public class ImageDecorationActivity extends
        PrcmActivityV2 implements DecoImageListener, DecoActionListener {

    /**
     * Intent extra key whose value is read as an ImageGallerySelectedList parcelable.
     */
    public static final String INTENT_EXTRA_IMAGE_GALLERY_SELECTED_LIST = "image_gallery_selected_list";

    /**
     * Filled by loadSelectedImageList before showFragment runs. Only element 0 is handed to the
     * fragment.
     */
    private ArrayList<ImageData> selectedImageList;
    /**
     * Zero means no album was given. onFinish forwards the id only when it is nonzero.
     */
    private long targetAlbumId = 0;

    /**
     * 内部データの初期化をします。
     */
    private void initData() {
        // 投稿画面の保存データとTwitter連携設定をリセット
        Preferences.clearImageUploadActivityData(getContext());
        Preferences.setTwitterLinkForAccount(getContext(), false);

        selectedImageList = new ArrayList<>();

        // 選択画像をセット
        Intent intent = getIntent();
        // A missing extra or an empty object map leaves selectedImageList empty, which makes
        // showFragment show the failure toast.
        ImageGallerySelectedList list = intent.getParcelableExtra(INTENT_EXTRA_IMAGE_GALLERY_SELECTED_LIST);
        if (list != null && list.getObjects() != null) {
            loadSelectedImageList(list);
        }

        // アルバムIDがあるときはセット
        if (getIntent().hasExtra("album_sys_id")) {
            // The extra is read only when present, so the field stays 0 when it is absent.
            targetAlbumId = getIntent().getLongExtra("album_sys_id", 0);
        }

        // 画像加工Fragmentの初期化
        showFragment();
    }

    /**
     * 選択した画像の一覧を読み込みます。
     *
     * @param list 選択画像リスト
     */
    private void loadSelectedImageList(ImageGallerySelectedList list) {
        // Images are added in the map's entry iteration order. That order decides which one
        // becomes element 0.
        for (Map.Entry<Long, ImageGallerySelectedData> entry : list.getObjects().entrySet()) {
            // Entries without a URI are dropped. If every entry lacks one, the list ends up empty.
            if (entry.getValue().getUri() == null) {
                // URIが取得できていないときはスルーする
                continue;
            }

            ImageGallerySelectedData data = entry.getValue();
            // The gallery entry's photo id, position, number and URI are copied into the
            // decoration library's ImageData type.
            ImageData imageData = new ImageData(data.getPhotoId(), data.getPosition(), data.getNumber(), data.getUri());
            selectedImageList.add(imageData);
        }
    }

    /**
     * 加工終了するかのダイアログを表示します。
     */
    private void showConfirmBackDialog() {
        // Title, negative listener and the last argument are null. Only the "yes" button does
        // anything, and it closes the activity.
        DialogUtils.showConfirmDialog(
                this,
                null,
                getString(R.string.dialog_message_quit_decorate),
                getString(R.string.dialog_yes),
                getString(R.string.dialog_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                },
                null,
                true,
                null
        );
    }

    /**
     * Fragmentを初期化します。
     */
    private void showFragment() {
        // Must run after selectedImageList is built, since which branch runs below depends on its
        // size.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ImageDecoConfig config = new ImageDecoConfig();

        // 出力画像サイズをセットする
        config.outputImageMaxSize = 2048;

        // フォントリストURLをセット
        String baseUrl = PrcmApplication.getUrlPrefix("https://") + PrcmApplication.getApiHost();
        // Font and stamp list URLs share the same scheme-and-host prefix, for example a prefix
        // plus host followed by /apis-v2/decorate/font/list.
        config.fontsUrl = baseUrl.concat("/apis-v2/decorate/font/list");

        // スタンプリストURLをセット
        config.stampsUrl = baseUrl.concat("/apis-v2/decorate/stamp/list");

        // API認証をセット
        // 受け渡しに使いやすいようにStringへ変換
        config.apiHeaders = new HashMap<>();
        // Headers are stored as plain strings in a map so the library can attach them to its own
        // font and stamp requests.
        config.apiHeaders.put("X-PRCM-APP-VERSION", PrcmApplication.getVersionName());
        config.apiHeaders.put("X-PRCM-APP-VERSION-CODE", Integer.toString(PrcmApplication.getVersionCode()));
        config.apiHeaders.put("X-PRCM-OS-VERSION", android.os.Build.VERSION.RELEASE);
        config.apiHeaders.put("X-PRCM-SDK-VERSION", Integer.toString(android.os.Build.VERSION.SDK_INT));
        // The auth header is generated once, when the fragment is created, from the current API
        // access key.
        config.apiHeaders.put("X-WSSE", ApiAuth.generateAuthHeader(getApiAccessKey()));

        // 画像加工画面を表示
        if (selectedImageList.size() > 0) {
            // The fragment replaces anything in R.id.container and can later be found by the tag
            // "ImageDecorationFragment".
            ft.replace(
                    R.id.container,
                    ImageDecorationSingleFragment.newInstance(selectedImageList.get(0), config),
                    "ImageDecorationFragment"
            );

            ft.commit();
        } else {
            // With no usable image nothing is added to the container. A new NullPointerException
            // is created only so the failure is logged and sent to Crashlytics.
            PrcmToast.show(getContext(), "画像加工に失敗しました。\n最初からやり直してください。");

            NullPointerException e = new NullPointerException();
            Log.printStackTrace(e);
            CrashlyticsUtils.recordException(e);
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        return "ImageDecorationActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initData, because showFragment and the animation both
        // need R.id.container.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_decoration);

        // データ初期化
        initData();

        // アニメーション定義
        View view = findViewById(R.id.container);
        // Fades the container in from fully transparent to opaque over 500 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        view.startAnimation(alphaAnimation);
    }

    @Override
    public void onBackPressed() {
        // Fragments pushed onto the back stack by the decoration flow are popped one at a time
        // before leaving is confirmed.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            showConfirmBackDialog();
        }
    }

    //------------------------------------------
    // region DecoActionListener
    //------------------------------------------

    @Override
    public void onTextTabSelected() {
    }

    @Override
    public void onFilterTabSelected() {
    }

    @Override
    public void onStampTabSelected() {
    }

    /**
     * The library's own back button goes straight to the confirmation dialog and skips the
     * back-stack check done in onBackPressed.
     */
    @Override
    public void onBackClick() {
        showConfirmBackDialog();
    }

    @Override
    public void onRedo() {
    }

    @Override
    public void onUndo() {
    }

    // endregion
    //------------------------------------------

    //------------------------------------------
    // region DecoImageListener
    //------------------------------------------

    @Override
    public void onFinish(@NonNull String path, @NonNull ArrayList<TreasureDecorate> treasureDecorates) {
        // Any NullPointerException thrown while building the list or the intent is caught here,
        // shown as a toast and recorded, and no activity is started.
        try {
            // 画像を選択リストにセット
            ImageGallerySelectedData data = new ImageGallerySelectedData(
                    1L, 0, 1, Uri.fromFile(new File(path))
            );
            // The decorated file becomes the only entry, with fixed id 1, position 0 and number 1,
            // whatever the original selection held.
            ImageGallerySelectedList list = new ImageGallerySelectedList();
            list.put(data);

            // 画像投稿Activityにデータを渡す
            Bundle extras = new Bundle();
            // Extras stay empty when no album was given, so the upload screen gets no
            // album_sys_id.
            if (targetAlbumId != 0) {
                extras.putLong("album_sys_id", targetAlbumId);
            }

            // Both trailing flags are passed as true, and the decoration records go along with the
            // image.
            Intent intent = getActivityLauncher().showImageUploadMultiActivityIntent(
                    list, treasureDecorates, extras, true, true
            );

            startActivity(intent);
        } catch (NullPointerException ex) {
            // Same message as the empty-selection failure in showFragment.
            PrcmToast.show(getContext(), "画像加工に失敗しました。\n最初からやり直してください。");

            Log.printStackTrace(ex);
            CrashlyticsUtils.recordException(ex);
        }
    }

    // endregion
    //------------------------------------------

    //------------------------------------------
    // region DecoActionListener / FirebaseLog
    //------------------------------------------

    @Override
    public void onBack() {
        // This and the handlers below only record analytics and do not navigate. Each sends one
        // Firebase event named screen_action and one Analytics event with the same screen as
        // category and action.
        FirebaseUtils.logEvent(
                getContext(),
                "photo_editing_screen_click_to_back"
        );

        AnalyticsUtils.getInstance(getContext()).trackEvent(
                this,
                "photo_editing_screen",
                "click_to_back",
                null,
                0L
        );
    }

    @Override
    public void onDecorate() {
        // Besides the two analytics events, this also sends a "post_decopic" event to
        // TreasureData.
        FirebaseUtils.logEvent(
                getContext(),
                "photo_editing_screen_click_to_confirmation_screen"
        );

        AnalyticsUtils.getInstance(getContext()).trackEvent(
                this,
                "photo_editing_screen",
                "click_to_confirmation_screen",
                null,
                0L
        );

        // TreasureDataに加工画像投稿イベントを送信
        TreasureDataUtils.getInstance().uploadEventsToActivity("post_decopic");
    }

    /**
     * Logged when leaving the font selection screen backwards.
     */
    @Override
    public void onBackFont() {
        FirebaseUtils.logEvent(
                getContext(),
                "font_selecting_screen_click_to_back"
        );

        AnalyticsUtils.getInstance(getContext()).trackEvent(
                this,
                "font_selecting_screen",
                "click_to_back",
                null,
                0L
        );
    }

    /**
     * Logged when moving on from font selection.
     */
    @Override
    public void onNextFont() {
        FirebaseUtils.logEvent(
                getContext(),
                "font_selecting_screen_click_to_next"
        );

        AnalyticsUtils.getInstance(getContext()).trackEvent(
                this,
                "font_selecting_screen",
                "click_to_next",
                null,
                0L
        );
    }

    /**
     * Logged when the text input screen is closed with its X control.
     */
    @Override
    public void onBackInputText() {
        FirebaseUtils.logEvent(
                getContext(),
                "text_writing_screen_click_to_X"
        );

        AnalyticsUtils.getInstance(getContext()).trackEvent(
                this,
                "text_writing_screen",
                "click_to_X",
                null,
                0L
        );
    }

    /**
     * Logged when the text input screen moves on to the next step.
     */
    @Override
    public void onNextInputText() {
        FirebaseUtils.logEvent(
                getContext(),
                "text_writing_screen_click_to_next"
        );

        AnalyticsUtils.getInstance(getContext()).trackEvent(
                this,
                "text_writing_screen",
                "click_to_next",
                null,
                0L
        );
    }

    // endregion
    //------------------------------------------
}
