/*
 * Builds a news row from a PictureDetailResult: setInfo shows its title and loads the middle
 * thumbnail with Glide behind a progress spinner. initView looks views up by id rather than
 * binding them, and the view registers itself as its own click listener. onClick reads the result
 * and phase stored by setInfo, opens the news detail screen, and logs a home click event when the
 * phase is "home".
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.api.data.PictureDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.Log;

public class NewsListItemView extends LinearLayout implements View.OnClickListener {


	// Constructor -------------------------------------------------------------
	public NewsListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public NewsListItemView(Context context) {
        super(context);
        init();
    }

	/**
	 * Set by setInfo; only "home" enables click tracking.
	 */
	private String mPhase = null;

    // View --------------------------------------------------------------------

    protected ImageView mImage;
    protected ProgressBar mProgress;

    protected TextView mTitle;

    protected int getViewLayout() {
    	return R.layout.view_news_list_item_layout;
    }


    protected void init() {
        // Skipped in the layout editor, so mImage, mProgress and mTitle stay null there.
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(getViewLayout(), this);

            initView();
        }
    }

    /**
     * Must run after inflation, since findViewById only finds ids from the inflated layout. It
     * clears the title so an unfilled row shows no text, and registering this view as its own
     * listener makes taps reach onClick.
     */
    protected void initView() {

        // mImage Loading
        mImage = (ImageView)findViewById(R.id.thumbnail1);
        mImage.setVisibility(View.VISIBLE);
        mProgress = (ProgressBar)findViewById(R.id.progressBar1);
        mProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_progress));
        mProgress.setVisibility(View.INVISIBLE);

        //clear Title
        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText("");

        //setOnClickListener
        setOnClickListener(this);

    }



    // Model -------------------------------------------------------------------
    protected PictureDetailResult pictureDetailResult;

	public void setInfo(final PictureDetailResult pictureDetailResult) {
	    // A null phase means clicks are never tracked.
	    setInfo(pictureDetailResult, null);
	}

	public void setInfo(final PictureDetailResult pictureDetailResult, String phase) {
		mPhase = phase;
        // Stored for onClick, which hands this result to the launcher, so setInfo has to run
        // before the first click.
        this.pictureDetailResult = pictureDetailResult;

        //Title
        mTitle.setText(pictureDetailResult.getTitle());


        // ImageView Loading
        mProgress.setVisibility(View.VISIBLE);
        try {
            // URL of the middle thumbnail; if it cannot be read, the catch below hides both the
            // image and the spinner.
            String url = pictureDetailResult.getThumbnails().middle.getUrl();
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loads asynchronously: the callbacks hide the spinner when the bitmap arrives, or put
            // in the no-image placeholder on failure.
            Glide.with(getContext())
                    .asBitmap()
                    .load(url)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(mImage) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            mProgress.setVisibility(View.INVISIBLE);
                            mImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            mProgress.setVisibility(View.INVISIBLE);
                            mImage.setImageResource(R.drawable.img_noimage);
                        }
                    });
        } catch (ApiResultReducedException e) {
            // The title stays shown; only the image area is blanked.
            Log.printStackTrace(e);
            mProgress.setVisibility(View.INVISIBLE);
            mImage.setVisibility(View.INVISIBLE);
        }
	}


    @Override
    public void onClick(View v) {
        // Runs because initView registered this view as its listener; it opens the detail screen
        // for the result from the last setInfo.
        PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
        Intent intent = launcher.showWebNewsDetailActivityIntent(pictureDetailResult);
        getContext().startActivity(intent);

        if ("home".equals(mPhase)) {
            AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), null, "home", "click_news", null, null);
        }
    }
}
