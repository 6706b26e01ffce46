/*
 * A clickable frame that shows one of three states by stacking two images and a spinner and
 * switching their visibility. Not done shows only the not-done image. Done shows only the done
 * image. Progress shows the done image with the spinner over it. The state checks read these
 * visibilities back, so the views hold the only state. Images come from the setters or from the
 * styleable's drawable attributes in XML.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;

public class PrcmStateImageButton extends FrameLayout {
    /**
     * Visible in both the done and the progress states.
     */
    private ImageView doneButton;
    private ImageView notDoneButton;
    private ProgressBar progressBar;

    public PrcmStateImageButton(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public PrcmStateImageButton(Context context, AttributeSet attr) {
        super(context, attr);
        initialize(context, attr, 0);
    }

    public PrcmStateImageButton(Context context, AttributeSet attr, int defaultStyle) {
        super(context, attr, defaultStyle);
        initialize(context, attr, defaultStyle);
    }

    public ImageView getDoneButton() {
        return this.doneButton;
    }

    public ImageView getNotDoneButton() {
        return this.notDoneButton;
    }

    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        // In the layout editor the density lookup is skipped and 1.0 is used.
        float relativeDensity = isInEditMode() ? 1.0f : PrcmDisplay.getRelativeDensity(getContext());
        setClickable(true);
        this.notDoneButton = new ImageView(getContext());
        this.notDoneButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.notDoneButton.setAdjustViewBounds(true);
        FrameLayout.LayoutParams notDoneButtonLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        notDoneButtonLayoutParams.gravity = Gravity.CENTER;
        // The add order sets the drawing order: not done at the bottom, then done, then the
        // spinner on top.
        addView(this.notDoneButton, notDoneButtonLayoutParams);
        this.doneButton = new ImageView(getContext());
        this.doneButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.doneButton.setAdjustViewBounds(true);
        FrameLayout.LayoutParams doneButtonLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        doneButtonLayoutParams.gravity = Gravity.CENTER;
        addView(this.doneButton, doneButtonLayoutParams);
        this.progressBar = new ProgressBar(getContext());
        this.progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_progress));
        // For example, a density of 2.0 gives 10 pixels of padding on each side.
        int relativePadding = (int) (5.0f * relativeDensity);
        this.progressBar.setPadding(relativePadding, relativePadding, relativePadding, relativePadding);
        // Added without layout params, so it uses the frame's defaults until onSizeChanged gives
        // it a centered square.
        addView(this.progressBar);
        // The state is not done before any attribute is read.
        setStateNotDone();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PrcmStateImageButton, defStyle, 0);
            // Indexes 1 and 0 are used directly, so they depend on the order of attributes in the
            // PrcmStateImageButton styleable. Index 1 sets the not-done image and index 0 the done
            // image.
            Drawable notDoneImageDrawable = a.getDrawable(1);
            if (notDoneImageDrawable != null) {
                setNotDoneImageDrawable(notDoneImageDrawable);
            }
            Drawable doneImageDrawable = a.getDrawable(0);
            if (doneImageDrawable != null) {
                setDoneImageDrawable(doneImageDrawable);
            }
            a.recycle();
        }
    }

    public boolean isStateDone() {
        // The progress state also shows the done image, so done needs the spinner hidden. isShown
        // is also false when the view is detached or an ancestor is hidden, so all three checks
        // can be false at once.
        return this.doneButton.isShown() && !this.progressBar.isShown();
    }

    public boolean isStateNotDone() {
        // The not-done image is GONE in both other states, so its visibility alone decides this.
        return this.notDoneButton.isShown();
    }

    public boolean isStateProgress() {
        return this.progressBar.isShown();
    }

    @Override // android.view.View
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The spinner becomes a centered square of the smaller side. For example, 120 by 80 gives
        // 80 by 80.
        int size = Math.min(w, h);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        this.progressBar.setLayoutParams(params);
    }

    public void setDoneImageBitmap(Bitmap bitmap) {
        this.doneButton.setImageBitmap(bitmap);
    }

    public void setDoneImageDrawable(Drawable drawable) {
        this.doneButton.setImageDrawable(drawable);
    }

    public void setDoneImageLevel(int level) {
        this.doneButton.setImageLevel(level);
    }

    public void setDoneImageMatrix(Matrix matrix) {
        this.doneButton.setImageMatrix(matrix);
    }

    public void setDoneImageResource(int resId) {
        this.doneButton.setImageResource(resId);
    }

    public void setDoneImageState(int[] state, boolean merge) {
        this.doneButton.setImageState(state, merge);
    }

    public void setDoneImageURI(Uri uri) {
        this.doneButton.setImageURI(uri);
    }

    public void setNotDoneImageBitmap(Bitmap bitmap) {
        this.notDoneButton.setImageBitmap(bitmap);
    }

    public void setNotDoneImageDrawable(Drawable drawable) {
        this.notDoneButton.setImageDrawable(drawable);
        if (isInEditMode()) {
            // In the layout editor the drawable also becomes the frame's background.
            setBackgroundDrawable(drawable);
        }
    }

    public void setNotDoneImageLevel(int level) {
        this.notDoneButton.setImageLevel(level);
    }

    public void setNotDoneImageMatrix(Matrix matrix) {
        this.notDoneButton.setImageMatrix(matrix);
    }

    public void setNotDoneImageResource(int resId) {
        this.notDoneButton.setImageResource(resId);
    }

    public void setNotDoneImageState(int[] state, boolean merge) {
        this.notDoneButton.setImageState(state, merge);
    }

    public void setNotDoneImageURI(Uri uri) {
        this.notDoneButton.setImageURI(uri);
    }

    public void setStateDone() {
        this.notDoneButton.setVisibility(View.GONE);
        this.doneButton.setVisibility(View.VISIBLE);
        // INVISIBLE hides the spinner but keeps it in the layout. GONE removes the image from the
        // layout.
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    public void setStateNotDone() {
        this.notDoneButton.setVisibility(View.VISIBLE);
        this.doneButton.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    public void setStateProgress() {
        this.notDoneButton.setVisibility(View.GONE);
        // The done image stays visible under the spinner. Here isStateProgress is true and both
        // other checks are false.
        this.doneButton.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
    }
}
