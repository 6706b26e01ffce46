/*
 * Shows a topic's grid header: a banner image loaded with Glide, a formatted image count, and a
 * sort selector that opens a popup with two choices. setPageInfo loads the banner into
 * glideTarget, sets the sort label and showIndex, and wires the banner click. A click on the sort
 * layout builds the popup. Each choice listener writes the sort category into mPageInfo, records a
 * page view, posts an OnChangedEvent on the default EventBus and dismisses the popup. Both
 * constructors call init, which fills the view fields; setPageInfo must have run before a sort
 * choice, since the listeners read mPageInfo.
 */
package jp.lanmezo.android.prcm.hometopics.view;

import com.bumptech.glide.request.transition.Transition;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.UrlIntentActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.data.list.base.PicturesListResultV2;
import jp.lanmezo.android.prcm.hometopics.bean.PageInfo;
import jp.lanmezo.android.prcm.hometopics.data.AllTopicsResult;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.view.PrcmViewUtil;

public class TopicsGridHeaderView extends LinearLayout {

    /**
     * Title passed to the in-app browser when the topic has no web view title label of its own.
     */
    private static final String       DEFAULT_WEB_VIEW_TITLE = "タイトル";
    /**
     * The trailing space lets the topic id be appended directly, so id 42 gives "Topic Image Grid
     * Banner 42".
     */
    private static final String       DEFAULT_SCREEN_NAME    = "Topic Image Grid Banner ";


    /**
     * Supplies the base screen name for sort analytics; while it is null, sendAnalytics records
     * nothing.
     */
    private AnalyticsUtils.EventTrackData analyticsEventTrackData;
    private ImageView            mBanner          = null;
    private TextView             mImageCount      = null;
    private PageInfo             mPageInfo        = null;
    private PopupWindow          popupWindow;
    private PicturesListResultV2 resultList;
    /**
     * 0 means newest and any other value means popular. It only selects which check mark the popup
     * shows, and it changes through setPageInfo or setShowIndex, not through a popup choice.
     */
    private int                  showIndex        = 0;

    /**
     * 画像を読み込んだ時の Target です。
     */
    private BitmapImageViewTarget glideTarget;


    public TopicsGridHeaderView(Context context) {
        super(context);
        init();
    }

    /**
     * Builds the page-view name from the base screen name, "New" or "Pop", and the topic id, e.g.
     * base "Topics", popular sort and id 7 give "Topics Pop 7". Any other category, or absent
     * track data, leaves the name null and nothing is sent. mPageInfo must be set whenever track
     * data is present.
     */
    private void sendAnalytics(int sortCategory) {
        String screenName = null;
        if (analyticsEventTrackData != null) {
            if (sortCategory == PageInfo.SORT_CATEGORY_NEW) {
                screenName = analyticsEventTrackData.getScreenName() + " New " + mPageInfo.getTopics().id;
            } else if (sortCategory == PageInfo.SORT_CATEGORY_POPULAR) {
                screenName = analyticsEventTrackData.getScreenName() + " Pop " + mPageInfo.getTopics().id;
            }
        }
        if (screenName != null) {
            AnalyticsUtils.getInstance(getContext()).trackPageView(getContext(), screenName);
        }
    }

    public TopicsGridHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout into this view, so the later findViewById calls resolve its children. In
     * the layout editor it returns at once, leaving every view field null.
     */
    public void init() {
        if (isInEditMode()) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_topics_grid_header_layout, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mBanner = findViewById(R.id.banner);

        // Default target: a failed load hides the banner with INVISIBLE, so it keeps its space in
        // the layout. onResourceReady only defers to the superclass, which puts the bitmap into
        // mBanner.
        glideTarget = new BitmapImageViewTarget(mBanner) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);

                mBanner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
            }

        };

        mImageCount = findViewById(R.id.image_count);

        View sortTextLayout = findViewById(R.id.sortTextLayout);

        sortTextLayout.setClickable(true);
        sortTextLayout.setOnClickListener(new HeaderSortLayoutClickListener());

        PrcmViewUtil.setTouchSteteBackgroundColor(
                sortTextLayout, ContextCompat.getColor(getContext(), R.color.v2_renewal_too_light_gray));

        // One popup is reused for every sort click; the listener replaces its content and
        // background each time. Outside-touchable and focusable let a tap elsewhere close it.
        popupWindow = new PopupWindow(getContext());
        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

    }

    /**
     * Refreshes the count from the list's total count and shows the header; it does nothing until
     * setResultList has supplied a list.
     */
    public void notifyDataSetChanged() {
        if (resultList != null) {
            setImageCount(resultList.getTotalCount());

            if (resultList.localSize() == 0 && resultList.isApiRequesting()) {
                // データ取得中の場合
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * イベント情報に画面の情報を設定します。
     *
     * @param baseEventTrackData イベント情報
     */
    public void setAnalyticsEventTrackData(AnalyticsUtils.EventTrackData baseEventTrackData) {
        this.analyticsEventTrackData = baseEventTrackData;
    }

    /**
     * 画像を読み込んだ時の Target を設定します。
     *
     * @param glideTarget Target
     */
    public void setGlideTarget(BitmapImageViewTarget glideTarget) {
        this.glideTarget = glideTarget;
    }

    /**
     * Formats with the default locale's grouping, e.g. 12345 becomes "12,345 件" where the locale
     * groups with commas.
     */
    public void setImageCount(int count) {
        mImageCount.setText(String.format("%s 件", NumberFormat.getNumberInstance().format(count)));
    }

    /**
     * These setters only swap references; they rebind nothing and reload nothing.
     */
    public void setMBanner(ImageView banner) {
        this.mBanner = banner;
    }

    public void setMImageCount(TextView imageCount) {
        this.mImageCount = imageCount;
    }

    /**
     * Unlike setPageInfo, this stores the page info without loading the banner, setting the sort
     * label or wiring the banner click.
     */
    public void setMPageInfo(PageInfo pageInfo) {
        this.mPageInfo = pageInfo;
    }

    /**
     * pageInfo must be non-null, as its topics are read at once. Returns this so calls can be
     * chained.
     */
    public TopicsGridHeaderView setPageInfo(PageInfo pageInfo) {
        this.mPageInfo = pageInfo;

        AllTopicsResult.Topics topics = pageInfo.getTopics();
        // The image URL comes from the topic, with the second argument taken from the screen
        // density check.
        String backgroundUrl = topics.getImageUrl(2, PrcmDisplay.is_xxhdpi(getContext()));

        // Glide: 画像を読み込みます。
        RequestBuilder requestBuilder = Glide.with(getContext()).asBitmap();
        // The model is set with load() before into(). The load goes to whatever
        // glideTarget holds now, so a setGlideTarget call must come before this method.
        requestBuilder = requestBuilder.load(backgroundUrl);
        requestBuilder.into(glideTarget);

        TextView sortTextView = findViewById(R.id.sortTextView);

        int pageInfoSort = pageInfo.getSortCategory();
        // A category other than these two leaves showIndex and the label as a previous call set
        // them.
        switch (pageInfoSort) {
            case PageInfo.SORT_CATEGORY_NEW: {
                this.showIndex = 0;
                sortTextView.setText("新着順");
            }; break;

            case PageInfo.SORT_CATEGORY_POPULAR: {
                this.showIndex = 1;
                sortTextView.setText("人気順");
            }; break;
        }

        // バナーのリンク情報
        String url = topics.getUrl();
        // Clearing the listener for an empty URL keeps a link set by an earlier setPageInfo from
        // staying active.
        if (StringUtils.isNotEmpty(url)) {
            mBanner.setOnClickListener(new BannerOnClickListener(url, topics));
        } else {
            mBanner.setOnClickListener(null);
        }

        return this;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void setResultList(PicturesListResultV2 resultList) {
        this.resultList = resultList;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    public void showImageCount(boolean show) {
        mImageCount.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Posted on the default EventBus when a sort is chosen: LEFT for newest (index 0), RIGHT for
     * popular.
     */
    public static final class OnChangedEvent {

        public final PageInfo pageInfo;
        public final BUTTONS  checked;

        public OnChangedEvent(PageInfo pageInfo, BUTTONS checked) {
            this.pageInfo = pageInfo;
            this.checked = checked;
        }

        public static enum BUTTONS {
            RIGHT, LEFT
        }

    }

    /**
     * Chooses an intent from the shape of the link, starts it if one was built, and then records a
     * page view whether or not an activity was started.
     */
    public class BannerOnClickListener implements OnClickListener {

        private final String                transitionUrl;
        private final AllTopicsResult.Topics topics;

        public BannerOnClickListener(String url, AllTopicsResult.Topics topics) {
            this.transitionUrl = url;
            this.topics = topics;
        }

        @Override
        public void onClick(View view) {
            Intent intent = null;
            // Group 1 is the first path segment after the app's scheme and host, stopping at '/' or '?'.
            // It is null when there is no path.
            Matcher matcher = Pattern.compile("^prepics://prepics.com(?:/([^/\\?]+))?")
                                     .matcher(transitionUrl);
            if (matcher.find()) {
                if ("web_browser".equals(matcher.group(1))) {
                    matcher = Pattern.compile("^.*url=(https?://[\\w/:%#\\$&\\?\\(\\)~\\.=\\+\\-]+)")
                                     .matcher(transitionUrl);
                    if (matcher.find()) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(matcher.group(1)));
                    }
                } else {
                    try {
                        // Any other path under the app scheme goes to processURL. A
                        // URISyntaxException is logged and leaves intent null.
                        intent = UrlIntentActivity.processURL(getContext(), transitionUrl);
                    } catch (URISyntaxException e) {
                        Log.printStackTrace(e);
                    }
                }
            } else {
                // Links that start with the site's http host open in the in-app browser under the
                // topic's title label or the default title. Every other link is handed to
                // ACTION_VIEW.
                matcher = Pattern.compile("^http://photosite.example([^/\\?]+)?")
                                 .matcher(transitionUrl);
                if (matcher.find()) {
                    String title = topics.getWebViewTitleLabel();
                    if (TextUtils.isEmpty(title)) {
                        title = DEFAULT_WEB_VIEW_TITLE;
                    }
                    intent = new PrcmActivityLauncher(getContext())
                            .showSimpleWebBrowseActivityIntent(transitionUrl, title);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(transitionUrl));
                }
            }

            if (intent != null) {
                getContext().startActivity(intent);
            }

            String screenName;

            // Uses the topic's own screen name when it is not empty, and otherwise the default
            // prefix plus the topic id.
            if (StringUtils.isNotEmpty(topics.getScreenName())) {
                screenName = topics.getScreenName();
            } else {
                screenName = DEFAULT_SCREEN_NAME + topics.getId();
            }

            AnalyticsUtils.getInstance().trackPageView(
                    getContext(), screenName);
        }
    }

    /**
     * Index 0 selects newest and any other index selects popular. It does not update showIndex or
     * the sort label; those follow the next setPageInfo call.
     */
    public class HeaderButtonClickListener implements OnClickListener {

        private final int index;

        public HeaderButtonClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {

            // Any index other than 0 means popular. The sort is set before sendAnalytics
            // because that method reads it back from mPageInfo.
            if (index == 0) {
                mPageInfo.setSortCategory(PageInfo.SORT_CATEGORY_NEW);
            } else {
                mPageInfo.setSortCategory(PageInfo.SORT_CATEGORY_POPULAR);
            }

            sendAnalytics(mPageInfo.getSortCategory());

            //ソートクリックを通知します。
            EventBus.getDefault().post(new OnChangedEvent(mPageInfo,
                    index == 0 ? OnChangedEvent.BUTTONS.LEFT : OnChangedEvent.BUTTONS.RIGHT));

            // Dismissing after the post keeps the popup open while subscribers handle the event.
            popupWindow.dismiss();

        }
    }

    /**
     * Builds a fresh content view on every click. It is inflated with this view as parent for
     * layout parameters but is not attached to it (false).
     */
    public class HeaderSortLayoutClickListener implements OnClickListener {

        private HeaderSortLayoutClickListener() {
        }

        @Override
        public void onClick(View view) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout popupWindowView = (LinearLayout) layoutInflater
                    .inflate(R.layout.view_topics_grid_header_popup_window, TopicsGridHeaderView.this, false);

            RelativeLayout newTextLayout = popupWindowView.findViewById(R.id.sort_new_layout);
            newTextLayout.setClickable(true);
            newTextLayout.setOnClickListener(new HeaderButtonClickListener(0));
            PrcmViewUtil.setTouchSteteBackgroundColor(
                    newTextLayout, ContextCompat.getColor(getContext(), R.color.v2_renewal_too_light_gray));

            RelativeLayout popularTextLayout = popupWindowView.findViewById(R.id.sort_popular_layout);
            popularTextLayout.setClickable(true);
            popularTextLayout
                    .setOnClickListener(new HeaderButtonClickListener(1));
            PrcmViewUtil.setTouchSteteBackgroundColor(
                    popularTextLayout,
                    ContextCompat.getColor(getContext(), R.color.v2_renewal_too_light_gray));

            popupWindow.setBackgroundDrawable(
                    ContextCompat.getDrawable(getContext(), R.drawable.topics_grid_header_popup_window_background));
            popupWindow.setContentView(popupWindowView);

            // ポップアップを少し上にずらして表示します。
            float prcmDensity = PrcmDisplay.getRelativeDensity(getContext());
            // Raises the popup by 5 scaled by the relative density, e.g. density 2.0 gives a 10 px
            // upward offset; the int cast truncates fractions.
            popupWindow.showAsDropDown(view, 0, -((int) (5.0f * prcmDensity)));

            // The check marks are set after showing. This works because they are looked up in the
            // content view itself, not in this header.
            if (showIndex == 0) {
                popupWindowView.findViewById(R.id.ic_menu_check_new).setVisibility(View.VISIBLE);
                popupWindowView.findViewById(R.id.ic_menu_check_popular).setVisibility(View.GONE);
            } else {
                popupWindowView.findViewById(R.id.ic_menu_check_new).setVisibility(View.GONE);
                popupWindowView.findViewById(R.id.ic_menu_check_popular).setVisibility(View.VISIBLE);
            }
        }
    }
}
