/*
 * Builds one square picture cell for a grid. The cell is a layout inflated from grid_picture_view
 * that holds a progress bar, a drawee image, a new-mark icon and a select button, plus an optional
 * like button drawn in the bottom-right corner. Both constructors lead into init, which inflates
 * and binds the child fields, sizes the cell from the screen width and applies the two feature
 * flags. The select button keeps its own on/off flag and swaps its background to match. The like
 * state lives in isHeartOn and is shown by swapping the inner like image's background.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.view.PictureViewInterface;

public class GridPictureView extends FrameLayout implements PictureViewInterface {
    public static final int IMAGE_BACKGROUND_COLOR = 0xfff0f1f1;
    /**
     * Set only by createLikeButtonView, so it stays null when the cell was built without a like
     * button; toggleLikeStatus must only be called on cells that have one.
     */
    private ImageView likeButtonView;
    @BindView(R.id.grid_picture_progress)
    ProgressBar progressBar;
    @BindView(R.id.grid_picture_img)
    SimpleDraweeView imageView;
    @BindView(R.id.grid_picture_newmark)
    ImageView newmark;
    @BindView(R.id.select_btn)
    SelectPictureBtn selectBtn;

    public boolean isHeartOn = false;
    public boolean useLikeButton;
    public boolean useSelectButton;
    public View likeView;

    public static class SelectPictureBtn extends AppCompatButton {
        /**
         * Tracked here rather than read back from the drawable. It starts false, but no background
         * is set until updateButtonImage runs, so the first look comes from the layout.
         */
        private boolean isSelected = false;

        public SelectPictureBtn(Context context) {
            super(context);
        }

        public SelectPictureBtn(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SelectPictureBtn(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void updateButtonImage(boolean isSelected){
            this.isSelected = isSelected;
            this.setBackgroundResource(isSelected ? R.drawable.ic_tag_check_on : R.drawable.ic_tag_check_off);
        }

        public void updateSelectedStatus(){
            updateButtonImage(!isSelected);
        }

    }

    /**
     * Used for inflation from XML. Both flags keep their default false, so init leaves the select
     * button invisible and adds no like button.
     */
    public GridPictureView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();

    }

    public GridPictureView(@NonNull Context context,  boolean useLikeButton, boolean useSelectButton) {
        super(context);

        // The flags must be set before init, because init reads them to decide on the like view
        // and on the select button's visibility.
        this.useLikeButton = useLikeButton;
        this.useSelectButton = useSelectButton;
        init();
    }

    /**
     * Scales 36 by the relative density and truncates, e.g. a density of 2.5 gives 90.
     */
    public static int getLikeButtonSize(Context context){
        return (int)(36 * PrcmDisplay.getRelativeDensity(context));
    }

    /**
     * Integer division drops the remainder: a 1080-pixel-wide screen gives 360, and a 1000-pixel
     * one gives 333.
     */
    public static int getTmpWidth(Context context){
        return PrcmDisplay.getWidth(context)  / 3;
    }

    public ImageView getNewmark() {
        return newmark;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public SelectPictureBtn getSelectBtn(){
        return selectBtn;
    }

    private void setSelectBtnVisibility(){
        if(useSelectButton){
            selectBtn.setVisibility(VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            selectBtn.setVisibility(INVISIBLE);
        }
    }
    public void changeSelectBtn() {
        selectBtn.updateSelectedStatus();
    }

    public void changeSelectBtn(boolean isSelected) {
        selectBtn.updateButtonImage(isSelected);
    }

    public void init() {
        // The inflated layout is attached to this view so that the binding below can find the
        // fields by id; binding before inflating would find nothing.
        View.inflate(new PrcmContextWrapper(getContext()), R.layout.grid_picture_view, this);
        ButterKnife.bind(this, this);


        int tmpWidth = getTmpWidth(getContext());

        setLayoutParams(new FrameLayout.LayoutParams(tmpWidth, tmpWidth));

        // Added after inflation, so in this FrameLayout the like button is drawn above the
        // picture.
        initLikeButton(useLikeButton);

        setSelectBtnVisibility();

        // 画像表示前の背景
        imageView.setBackgroundColor(IMAGE_BACKGROUND_COLOR);

        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_progress));

    }

    @Override
    public SimpleDraweeView getImageView() {
        return imageView;
    }

    public View createLikeButtonView() {
        FrameLayout likeLayout = new FrameLayout(getContext());
        int outerButtonSize = getLikeButtonSize(getContext());
        // The inner icon's side is 25 scaled by density and sits centred in the 36-based outer
        // square; at density 2 that is 50 inside 72.
        int innerButtonSize = (int) (PrcmDisplay.getRelativeDensity(getContext()) * 25);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(outerButtonSize, outerButtonSize);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        likeLayout.setLayoutParams(layoutParams);
        likeLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        // No drawable is set here; the icon only appears once toggleLikeStatus assigns an on or
        // off background.
        likeButtonView = new ImageView(getContext());
        FrameLayout.LayoutParams viewParam = new FrameLayout.LayoutParams(innerButtonSize, innerButtonSize);
        viewParam.gravity = Gravity.CENTER;

        likeButtonView.setLayoutParams(viewParam);

        likeLayout.addView(likeButtonView);
        return likeLayout;
    }


    public ImageView getLikeButtonView() {
        return likeButtonView;
    }


    public boolean isHeartOn() {
        return isHeartOn;
    }

    /**
     * Each call with true adds another like layout and replaces likeView and likeButtonView, so a
     * second call leaves the first layout in place with no reference to it.
     */
    public void initLikeButton(boolean useLikeButton) {
        if (useLikeButton) {
            likeView = createLikeButtonView();
            addView(likeView);
        }
    }

    public void toggleLikeStatus(boolean willLikeOn) {
        toggleLikeStatus(willLikeOn, true);
    }

    public void toggleLikeStatus(boolean willLikeOn, boolean showAnimation) {
        isHeartOn = willLikeOn;
        likeButtonView.setBackgroundResource(willLikeOn ? R.drawable.ic_good_on : R.drawable.ic_good_off);

        // The pulse plays only when turning the like on, and it runs on the outer layout, so the
        // whole corner area pulses.
        if (willLikeOn && showAnimation) {
            Animation hyperSpaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.like_pulse_once);
            likeView.startAnimation(hyperSpaceJumpAnimation);
        }
    }
}
