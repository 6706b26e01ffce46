package jp.lanmezo.android.prcm.homerenewal.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;

public class ViewUtil {


	/**
	 * Builds a FrameLayout that fills its parent, with a background from R.color.transparent_gray
	 * and a spinner centred inside it.
	 */
	public static FrameLayout createLoadingView(Context context) {
		final ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminateDrawable(context.getResources().getDrawable(
				R.drawable.loading_progress));

		{
			// The spinner side is 24 scaled by PrcmDisplay.getRelativeDensity; a factor of 1.5
			// gives 36 px for both width and height.
			int w = (int) (24 * PrcmDisplay.getRelativeDensity(context));
			int h = w;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
			params.gravity = Gravity.CENTER;
			progressBar.setLayoutParams(params);
		}
		FrameLayout layout = new FrameLayout(context);
		// The overlay fills its parent in both directions.
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundResource(R.color.transparent_gray);
		layout.addView(progressBar);

		return layout;
	}



	/**
	 * Every helper below multiplies each value by rate and truncates toward zero with an int cast;
	 * for example 10 at rate 0.33 gives 3.3, which becomes 3.
	 */
	public static void setWH(final View view, final float w, final float h, final float rate) {
		setWidth(view, w, rate);
		setHeight(view, h, rate);
	}

	public static void setWidth(final View view, final float w, final float rate) {
		// setWidth and setHeight change the params in place without calling setLayoutParams, so
		// the new size takes effect on the view's next layout pass. The view must already have
		// layout params.
		view.getLayoutParams().width = (int) (w * rate);
	}

	public static void setHeight(final View view, final float h, final float rate) {
		view.getLayoutParams().height = (int) (h * rate);
	}

	public static void setMargin(final View view, final float left, final float top, final float right, final float bottom, final float rate) {
		// Throws ClassCastException unless the view's params are MarginLayoutParams;
		// setLayoutParams writes the changed params back.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.leftMargin = (int) (left * rate);
		params.topMargin = (int) (top * rate);
		params.rightMargin = (int) (right * rate);
		params.bottomMargin = (int) (bottom * rate);
		view.setLayoutParams(params);
	}

    /**
     * One scaled value is applied to all four sides.
     */
    public static void setPadding(final View view, final float padding, final float rate) {
        int p = (int) (padding * rate);
        view.setPadding(p, p, p, p);
    }

	/**
	 * Values are passed as left, top, right, bottom, the same order as View.setPadding.
	 */
	public static void setPadding(final View view, final float left, final float top, final float right, final float bottom, final float rate) {
	    int l = (int) (left * rate);
        int r = (int) (right * rate);
        int t = (int) (top * rate);
        int b = (int) (bottom * rate);
        view.setPadding(l, t, r, b);
	}

	/**
	 * The single-side margin helpers change only their own margin, leave the other three as they
	 * are, and need MarginLayoutParams as setMargin does.
	 */
	public static void setTopMargin(final View view, final float top, final float rate) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.topMargin = (int) (top * rate);
		view.setLayoutParams(params);
	}

	public static void setLeftMargin(final View view, final float left, final float rate) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.leftMargin = (int) (left * rate);
		view.setLayoutParams(params);
	}

	public static void setRightMargin(final View view, final float right, final float rate) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.rightMargin = (int) (right * rate);
		view.setLayoutParams(params);
	}

	public static void setBottomMargin(final View view, final float bottom, final float rate) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.bottomMargin = (int) (bottom * rate);
		view.setLayoutParams(params);
	}
}
