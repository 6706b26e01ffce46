/*
 * Builds one news row for the home news block. setInfo fills the comment count, title, provider
 * and latest comment from a NewsDetailResult, then loads its image with Glide while a progress
 * spinner shows. addRequiredApiFieldParameters lists the API fields that setInfo reads, so the two
 * must change together. performClick later uses the result and phase stored by setInfo to open the
 * article and, for the "home" phase, to log an analytics event.
 */
package jp.lanmezo.android.prcm.homerenewal.news.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.Log;

public class NewsIndexListItemView extends LinearLayout {

	/**
	 * Background for each rank, picked by the position passed to setInfo, so position must be 0, 1
	 * or 2; NewsIndexView passes exactly those.
	 */
	private static final int[] COMMENT_COUNT_BG_RES_IDS = {
		R.drawable.comment_1st,
		R.drawable.comment_2nd,
		R.drawable.comment_3rd,
	};


	// Constructor -------------------------------------------------------------
	public NewsIndexListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public NewsIndexListItemView(Context context) {
        super(context);
        init();
    }

	/**
	 * Set by setInfo and read by performClick; only "home" triggers click tracking, and null skips
	 * it.
	 */
	private String mPhase = null;


    // View --------------------------------------------------------------------
	@BindView(R.id.comment_count) TextView commentCount;
	@BindView(R.id.provider_name) TextView providerName;
	@BindView(R.id.title) WrapTextView title;
	@BindView(R.id.last_comment) TextView lastComment;
	@BindView(R.id.thumbnail1) ImageView thumbnail1;
    @BindView(R.id.progressBar1) ProgressBar progressBar1;

    protected int getViewLayout() {
    	return R.layout.view_news_index_list_item_layout;
    }


    protected void init() {
        // The layout editor preview skips inflation and binding, which leaves the bound fields
        // null.
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(getViewLayout(), this);
            // Binding must follow inflation, because the ids exist only in the inflated layout,
            // and must come before initView, which uses the bound fields.
            ButterKnife.bind(this);
            initView();
        }
    }

    protected void initView() {
    	// Makes the view handle taps, so that touches reach the overridden performClick.
    	this.setClickable(true);
		thumbnail1.setVisibility(View.VISIBLE);
		progressBar1.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_progress));
		// Stays hidden until setInfo starts an image load.
		progressBar1.setVisibility(View.INVISIBLE);
    }

    // Model -------------------------------------------------------------------
    protected NewsDetailResult newsDetailResult;

	public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {
		NewsDetailResult.addRequiredApiFieldParameters(limiter);

		// Adds only the comment score under the nested scores object, which setInfo reads through
		// getScores().getComment().
		limiter.get("scores").addAll("comment");
		limiter.addAll("title");
		limiter.addAll("provider_name");
		limiter.addAll("latest_comment");
		limiter.addAll("image_url");
	}

	public void setInfo(NewsDetailResult newsDetailResult, String phase, int position) throws ApiResultReducedException {
		mPhase = phase;

		this.newsDetailResult = newsDetailResult;
		// These getters sit outside the try, so an ApiResultReducedException from them reaches the
		// caller; only a failure to read the image URL is handled here.
		commentCount.setText(Integer.toString(newsDetailResult.getScores().getComment()));
		commentCount.setBackgroundResource(COMMENT_COUNT_BG_RES_IDS[position]);
		title.setText(newsDetailResult.getTitle());
		providerName.setText(newsDetailResult.getProviderName());
		lastComment.setText(newsDetailResult.getLatestComment());

        // ImageView Loading
        progressBar1.setVisibility(View.VISIBLE);
        try {
            String url = newsDetailResult.getImageUrl();
            thumbnail1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loads asynchronously, so the callbacks below run later and decide what replaces the
            // spinner; on failure a no-image placeholder is shown.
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
                            thumbnail1.setImageResource(R.drawable.img_noimage);
                        }
                    });
        } catch (ApiResultReducedException e) {
            // Reached when the image URL cannot be read: the row keeps its texts but shows neither
            // the image nor the spinner.
            Log.printStackTrace(e);
            progressBar1.setVisibility(View.INVISIBLE);
            thumbnail1.setVisibility(View.INVISIBLE);
        }
	}




    @Override
    public boolean performClick() {
        // Overridden without calling super, so an OnClickListener set on this view is not invoked.
        // It opens the detail screen for the result from the last setInfo and always returns true
        // to mark the click as handled.
        PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
        Intent intent = launcher.showWebNewsDetailActivityIntent(newsDetailResult);
        getContext().startActivity(intent);

        if ("home".equals(mPhase)) {
            AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), null, "home", "click_news", null, null);
        }

        return true;
    }
}
