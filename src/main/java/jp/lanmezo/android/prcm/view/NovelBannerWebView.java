package jp.lanmezo.android.prcm.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;

/**
 * The novel banner above the search results: a WebView showing the banner HTML for the keyword. A
 * link tapped in the banner opens outside the banner (its ACTION_VIEW handler) and is reported with
 * the same parts as the banner's impression: novel_banner, filler, the place (img or talk) and the
 * A/B value, with the keyword.
 */
public class NovelBannerWebView extends WebView {

    public static final String PLACE_NAME_IMG = "img";
    public static final String PLACE_NAME_TALK = "talk";

    private String keyword;
    private boolean filler;
    private String placeName = PLACE_NAME_IMG;
    private String abGridNovelBanner;

    public NovelBannerWebView(Context context) {
        this(context, null);
    }

    public NovelBannerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openLink(request.getUrl());
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openLink(Uri.parse(url));
            }
        });
    }

    private boolean openLink(Uri uri) {
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return false;
        }
        StringBuilder name = new StringBuilder("novel_banner");
        if (filler) name.append("_filler");
        name.append('_').append(placeName);
        if (abGridNovelBanner != null) name.append('_').append(abGridNovelBanner);
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity(name.toString(), keyword);
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.printStackTrace(e);
        }
        return true;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setFiller(boolean filler) {
        this.filler = filler;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setAbGridNovelBanner(String abGridNovelBanner) {
        this.abGridNovelBanner = abGridNovelBanner;
    }
}
