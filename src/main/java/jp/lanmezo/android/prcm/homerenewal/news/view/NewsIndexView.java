/*
 * Builds the home screen news block: a header, up to three NewsIndexListItemView rows, and a
 * button that opens the full news list. setInfo rebuilds the rows on each call and passes its
 * phase through to them for click tracking. addRequiredApiFieldParameters nests the rows' field
 * needs under "articles". Every constructor calls init, which inflates and binds the views.
 */
package jp.lanmezo.android.prcm.homerenewal.news.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.OnClick;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextDensityWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.ApiFieldParameterLimiter;
import jp.lanmezo.android.prcm.api.data.NewsDetailList;
import jp.lanmezo.android.prcm.api.data.NewsDetailResult;
import jp.lanmezo.android.prcm.exception.ApiResultReducedException;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.view.SimpleHeaderView;

public class NewsIndexView extends LinearLayout {

    /**
     * Matches the string that the row views compare their phase against when logging home clicks.
     */
    public static final String PHASE_HOME = "home";

    // Constructor -------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NewsIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public NewsIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsIndexView(Context context) {
        super(context);
        init();
    }


    // View --------------------------------------------------------------------
    @BindView(R.id.headerView) SimpleHeaderView headerView;
    @BindView(R.id.LinearLayout1) LinearLayout mList;
    @BindView(R.id.textView1) TextView mButton;

    protected int getViewLayout() {
        return R.layout.view_news_index_layout;
    }

    protected void init() {
        if (!isInEditMode()) {
            inflate(new PrcmContextDensityWrapper(getContext()), getViewLayout(), this);

            ButterKnife.bind(this);

            // The header title and icon margins of 5 and 9 are handed to ViewUtil together with
            // this relative density.
            float density = PrcmDisplay.getRelativeDensity(getContext());

            headerView.setInfo(R.drawable.ico_news_brown, "プリキャンニュース");
            ViewUtil.setLeftMargin(headerView.getTitle(), 5f, density);
            ViewUtil.setLeftMargin(headerView.getTitleLeftIcon(), 9f, density);
            mButton.setText("ニュースを全部見る");
        }
    }


    // Model -------------------------------------------------------------------
	public static void addRequiredApiFieldParameters(ApiFieldParameterLimiter limiter) {
		// Registers the row fields under the "articles" child of the limiter rather than at its
		// top level.
		NewsIndexListItemView.addRequiredApiFieldParameters(limiter.get("articles"));
	}

	public void setInfo(NewsDetailList newsDetailList) throws ApiResultReducedException {
	    // A null phase means the rows never log the home click event.
	    setInfo(newsDetailList, null);
	}

	public void setInfo(NewsDetailList newsDetailList, String phase) throws ApiResultReducedException {
		// The button starts hidden and old rows are removed, so repeated calls replace the rows
		// rather than append to them.
		mButton.setVisibility(View.GONE);
		if (mList.getChildCount() > 0) {
			mList.removeAllViews();
		}
		if (newsDetailList != null) {
			final int max = 3;
			// Caps the rows at three, matching the three comment-count backgrounds in the row
			// view; for example, a count of 5 gives rows 0 to 2, and a count of 2 gives two rows.
			int num = Math.min(newsDetailList.getCount(), max);
			if (num != 0) {
				for (int i = 0; i < num; i++) {
					NewsDetailResult newsDetailResult = newsDetailList.getAt(i);
					NewsIndexListItemView view = new NewsIndexListItemView(getContext());
					view.setInfo(newsDetailResult, phase, i);
					mList.addView(view);
				}
				// Shown only when at least one row was added; a null or empty list leaves the
				// block with no rows and no button. If a row's setInfo throws, the loop stops with
				// the earlier rows kept and the button still hidden.
				mButton.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * ButterKnife binds this handler in init; it opens the full news list screen.
	 */
	@OnClick(R.id.textView1) public void onButtonClickListener(View v) {
	    PrcmActivityLauncher launcher = new PrcmActivityLauncher(getContext());
	    Intent intent = launcher.showWebNewsTopActivityIntent();
	    getContext().startActivity(intent);
	}
}
