/*
 * Renders one news entry in a list: comment count, title, provider, latest comment and a thumbnail
 * loaded through Glide, and opens the news detail screen when clicked. The constructors inflate
 * the layout and bind the views. setInfo then fills them from a NewsDetailResult and keeps that
 * result for performClick, so setInfo has to run before a click is handled. The static
 * addRequiredApiFieldParameters names the API fields that setInfo reads.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.NewsDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.homerenewal.news.view.WrapTextView;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.Log;

/**
 * ニュース一覧のアイテムView
 */
public class TabHomeNewsListItemView extends LinearLayout {

    /**
     * Kept from the last setInfo call for the click handler; null until setInfo has run.
     */
    protected NewsDetailResult newsDetailResult;

    @BindView(R.id.comment_count)
    TextView commentCount;

    @BindView(R.id.title)
    WrapTextView title;

    @BindView(R.id.provider_name)
    TextView providerName;

    @BindView(R.id.last_comment)
    TextView lastComment;

    @BindView(R.id.thumbnail1)
    ImageView thumbnail1;

    @BindView(R.id.progressBar1)
    ProgressBar progressBar1;

    public TabHomeNewsListItemView(Context context) {
        super(context);
        init();
    }

    public TabHomeNewsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Subclasses can return another layout, provided it contains every id bound by the fields
     * above.
     */
    protected int getViewLayout() {
        return R.layout.tab_news_list_item;
    }

    protected void init() {
        // In the layout editor nothing is inflated or bound, so the bound view fields stay null
        // there.
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(getViewLayout(), this);
            ButterKnife.bind(this);
            initView();
        }
    }

    protected void initView() {
        setClickable(true);
        thumbnail1.setVisibility(View.VISIBLE);
        progressBar1.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.loading_progress));
        progressBar1.setVisibility(View.INVISIBLE);
    }

    /**
     * Requests the fields setInfo reads, with the comment count nested under scores, on top of the
     * fields NewsDetailResult itself requires.
     */
    public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {
        NewsDetailResult.addRequiredApiFieldParameters(limiter);
        limiter.get("scores").addAll("comment");
        limiter.addAll("title");
        limiter.addAll("provider_name");
        limiter.addAll("latest_comment");
        limiter.addAll("image_url");
    }

    public void setInfo(NewsDetailResult newsDetailResult) throws ApiResultReducedException {
        this.newsDetailResult = newsDetailResult;
        // Formats the count as a plain decimal, so a count of 12 shows as "12". Exceptions from
        // these getters are not caught in this method and reach the caller.
        commentCount.setText(String.format("%d", newsDetailResult.getScores().getComment()));
        title.setText(newsDetailResult.getTitle());
        providerName.setText(newsDetailResult.getProviderName());
        lastComment.setText(newsDetailResult.getLatestComment());
        // The spinner stays visible until Glide reports either success or failure in the target
        // below.
        progressBar1.setVisibility(View.VISIBLE);

        try {
            String url = newsDetailResult.getImageUrl();

            thumbnail1.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // If getImageUrl throws ApiResultReducedException, no load is started and the catch
            // block runs instead.
            Glide.with(getContext())
                    .asBitmap()
                    .load(url)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(thumbnail1) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            progressBar1.setVisibility(View.INVISIBLE);
                            thumbnail1.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            progressBar1.setVisibility(View.INVISIBLE);
                            // A failed load shows the no-image placeholder, and the thumbnail
                            // stays visible.
                            thumbnail1.setImageResource(R.drawable.img_noimage);
                        }
                    });
        } catch (ApiResultReducedException e) {
            Log.printStackTrace(e);
            // Cancels any load into this view, so a request started by an earlier setInfo call
            // cannot fill it afterwards; then both spinner and thumbnail are hidden.
            Glide.with(getContext()).clear(thumbnail1);
            progressBar1.setVisibility(View.INVISIBLE);
            thumbnail1.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean performClick() {
        // Replaces the default click handling without calling super, so a registered
        // OnClickListener is not invoked. The click is tracked with the news title as the event
        // label.
        PrcmActivityLauncher activityLauncher = new PrcmActivityLauncher(getContext());
        Intent intent = activityLauncher.showWebNewsDetailActivityIntent(newsDetailResult);
        getContext().startActivity(intent);

        AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), null, "home_news", "click_news", newsDetailResult.getTitle(), null);
        return true;
    }
}
