/*
 * A clickable RelativeLayout used as a title-bar icon, with its width forced to 48dp scaled by the
 * relative display density. Both constructors call initializeView. It assigns a generated id and
 * sets a background that turns light gray when focused, selected or pressed. It also adds a
 * non-clickable state image button inset by fixed margins, and sizes that button's done and
 * not-done images to 26 by 26 scaled units.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.view.buttons.PrcmStateImageButton;

/**
 * タイトルバー用のアイコン View<br>
 * 幅は 48dp に固定される
 *
 */
public abstract class TitlebarIconView extends RelativeLayout{

    /**
     * Created once in initializeView and exposed through getIconStateImageButton.
     */
    private PrcmStateImageButton iconStateImageButton;

    public TitlebarIconView(Context context) {
        super(context);
        initializeView();
    }

    public TitlebarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public PrcmStateImageButton getIconStateImageButton() {
        return iconStateImageButton;
    }

    public PrcmStateImageButton initializeIconStateImagebutton() {
        PrcmStateImageButton imageView = new PrcmStateImageButton(getContext());
        imageView.setId(PrcmActivityV2.generateViewId());
        // The inner button does not take clicks, so touches are handled by this clickable layout.
        imageView.setClickable(false);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // These 11-pixel margins are raw pixels and are not scaled by density, unlike the 26 and
        // 48 sizes.
        int instancesPadding = 11;
        params.leftMargin = instancesPadding;
        params.topMargin = instancesPadding;
        params.rightMargin = instancesPadding;
        params.bottomMargin = instancesPadding;

        addView(imageView, params);

        return imageView;
    }

    public void initializeView() {
        setId(PrcmActivityV2.generateViewId());

        StateListDrawable drawable = new StateListDrawable();
        ColorDrawable colorDrawable = new ColorDrawable(
                getResources().getColor(R.color.v2_renewal_too_light_gray)
        );
        // Only these three states have an entry; in any other state the StateListDrawable finds no
        // match and draws no background.
        drawable.addState(FOCUSED_STATE_SET, colorDrawable);
        drawable.addState(SELECTED_STATE_SET, colorDrawable);
        drawable.addState(PRESSED_ENABLED_STATE_SET, colorDrawable);

        setBackgroundDrawable(drawable);

        setClickable(true);

        iconStateImageButton = initializeIconStateImagebutton();

        // The same relative density is used here and in onMeasure, so the icon images and the view
        // width scale together.
        float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
        ViewUtil.setWH(iconStateImageButton.getDoneButton(), 26f, 26f, relativeDensity);
        ViewUtil.setWH(iconStateImageButton.getNotDoneButton(), 26f, 26f, relativeDensity);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float relativeDensity = PrcmDisplay.getRelativeDensity(getContext());
        int refDp = 48;
        // The width the parent offers is replaced with an exact size, for example 48 × 2.0 = 96
        // px, while the height spec passes through unchanged.
        widthMeasureSpec =
                MeasureSpec.makeMeasureSpec((int)(refDp * relativeDensity), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
