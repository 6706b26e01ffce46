/*
 * Displays one carousel banner described by a contents object passed as a fragment argument. The
 * screen density decides whether the xhdpi or xxhdpi image URL is used. Glide loads the image
 * while a message view shows loading or error text. The banner only becomes clickable once the
 * image has loaded. A click tracks an analytics event and routes the banner's URL by scheme:
 * prepics web_browser links go to an external viewer, other prepics links go to UrlIntentActivity,
 * http(s) links go to the in-app web view, and anything else is ignored.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.net.URISyntaxException;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.UrlIntentActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.CarouselApi;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

public class CarouselBannerFragment extends PrcmFragment {

    /**
     * Assigned in onAttach and used by execUrl to build the in-app web browsing intent.
     */
    protected PrcmActivityLauncher launcher;

    protected FrameLayout rootLayout;

    protected ImageView imageView;

    protected TextView messageView;

    /**
     * Read from the arguments in onCreateView; the click listener uses this field rather than
     * re-reading the arguments.
     */
    protected CarouselApi.Contents contents;

    protected static final String ARGUMENT_CONTENTS = "ARGUMENT_CONTENTS";

    /**
     * Contents are stored as a parcelable argument, not a field, and read back in onCreateView.
     */
    public static CarouselBannerFragment newInstance(CarouselApi.Contents contents) {
        CarouselBannerFragment fragment = new CarouselBannerFragment();
        fragment.setContentsArgument(contents);
        return fragment;
    }

    public CarouselApi.Contents getContentsArgument() {
        // The cast relies on the argument having been set through setContentsArgument.
        return (CarouselApi.Contents) getParcelableArgument(ARGUMENT_CONTENTS);
    }

    public void setContentsArgument(CarouselApi.Contents contents) {
        setParcelableArgument(ARGUMENT_CONTENTS, contents);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Activity開始を楽にする
        launcher = new PrcmActivityLauncher(activity);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        //コンテンツ読み込み
        this.contents = getContentsArgument();

        //ルートレイアウト生成
        rootLayout = (FrameLayout)inflater.inflate(R.layout.fragment_carousel_banner_layout, container, false);

        //バナー画像を設定するImageView取得
        imageView = (ImageView)rootLayout.findViewById(R.id.banner_image);

        //メッセージ中身取得
        messageView = (TextView)rootLayout.findViewById(R.id.message);

        //メッセージ初期状態を非表示に
        messageView.setVisibility(View.GONE);

        //画像解像度を特定
        boolean isXXhdpi = PrcmDisplay.is_xxhdpi(getContext());
        // The xhdpi URL is the default and is replaced only on xxhdpi screens. There are no null
        // checks, so contents, options, image and URL objects must all be present.
        String imageUrl = contents.getOptions().getImg().getUrl().xhdpi;
        if (isXXhdpi) {
            imageUrl = contents.getOptions().getImg().getUrl().xxhdpi;
        }

        //一度画面に表示
        messageView.setText("読み込み中...");
        // The message stays visible until Glide reports success, which hides it, or failure, which
        // replaces the text.
        messageView.setVisibility(View.VISIBLE);

        // If Glide throws IllegalArgumentException here, it is only logged. The view is still
        // returned, showing the loading text and without a click listener.
        try {
            Glide
                    .with(getApplicationContext())
                    .asBitmap()
                    .load(imageUrl)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            // super places the bitmap into imageView. The click listener is
                            // attached only after this point, so a banner whose image failed to
                            // load cannot be tapped.
                            super.onResourceReady(resource, glideAnimation);

                            //メッセージ非表示
                            messageView.setVisibility(View.GONE);

                            //クリックイベントリスナーをセット
                            imageView.setOnClickListener(new BannerImageOnClickListener());
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // On failure the message view stays visible with error text, and the
                            // image remains unclickable.
                            super.onLoadFailed(errorDrawable);

                            //エラー表示
                            messageView.setText("画像の読み込みに失敗しました。");
                        }
                    });

        } catch (IllegalArgumentException ex) {
            Log.printStackTrace(ex);
        }

        return rootLayout;
    }

    /**
     * バナー画像がクリックされた時の動作設定
     */
    private class BannerImageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Uses the contents captured in onCreateView.
            execContents(contents);
        }
    }

    /**
     * webからレスポンスされたcontentsオブジェクトのオプション情報を元に動作を有効にする
     */
    protected void execContents(CarouselApi.Contents contents) {
        // Null contents do nothing: no navigation and no analytics event.
        if (contents != null) {
            //URL
            String url = contents.getOptions().getUri();
            String title = contents.getOptions().getLabel();
            // An empty URI skips navigation, but the analytics event below is still sent if a
            // label is present.
            if (!TextUtils.isEmpty(url)) {
                execUrl(url, title);
            }

            //GAイベントトラッキング
            String eventLabel = contents.getOptions().getGaEventLabel();
            if (!TextUtils.isEmpty(eventLabel)) {
                // The click is tracked only when the contents carry a non-empty event label.
                AnalyticsUtils
                        .getInstance(getContext())
                        .trackEvent(
                                this,
                                "home",
                                "click_carousel_banner",
                                eventLabel,
                                null);
            }
        }
    }

    /**
     * 指定のURLの動作を行う
     */
    protected void execUrl(String url, String title) {
        // Routing order: prepics web_browser links open with ACTION_VIEW, other prepics links go
        // through UrlIntentActivity, http(s) links open the in-app browser, and every other scheme
        // is silently ignored.
        if (isPrepicsUrl(url)) {
            if (isPrepics(url, "web_browser")) {
                //web_browser URLである
                String query = url.substring(url.indexOf("?") + 1);
                String targetUrl = query.substring(query.indexOf("=") + 1);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                getActivity().startActivity(intent);

            } else {
                try {
                    // A null intent means the URL was not mapped to any screen, and nothing
                    // starts. A parse failure is logged and likewise starts nothing.
                    Intent intent = UrlIntentActivity.processURL(getContext(), url);
                    if (intent != null) {
                        getActivity().startActivity(intent);
                    }

                } catch (URISyntaxException ex) {
                    Log.printStackTrace(ex);
                }
            }

        } else {
            // Only these two prefixes, matched case-sensitively, open the in-app web view.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                //アプリ内WebviewActivity起動
                Intent intent = launcher.showSimpleWebBrowseActivityIntent(url, title);
                getActivity().startActivity(intent);
            }
        }
    }

    private boolean isPrepicsUrl(String url) {
        // Case-sensitive prefix test on the scheme.
        return url.startsWith("prepics://");
    }

    /**
     * prepics://prepics.com/{pathType}形式のURLか否か判定
     */
    private boolean isPrepics(String url, String pathType) {
        return url.startsWith("prepics://prepics.com" + "/" + pathType);
    }
}
