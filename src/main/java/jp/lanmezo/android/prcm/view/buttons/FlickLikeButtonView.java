/*
 * A LikeButtonView for flick screens that inflates its own layout and picks its icon drawable from
 * the selected state after each state change.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import jp.lanmezo.android.prcm.R;

/**
 * Flickイベント用のLike Button
 */
public class FlickLikeButtonView extends LikeButtonView {

    public FlickLikeButtonView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    public void initialize(Context context, AttributeSet attrs, int style){
        // The base constructors call initialize, so this layout replaces the default one before
        // setup binds the views.
        View.inflate(getContext(), R.layout.layout_flick_like_buton_view, this);
        setup();
    }

    @Override
    public void setUpView(ButtonState state) {
        super.setUpView(state);

        ImageView ivGood = this.ivGood;
        // Runs after the base has set ivGood's selected state, so a Liked state gives btn_good_on.
        ivGood.setImageResource(ivGood.isSelected() ? R.drawable.btn_good_on : R.drawable.btn_good_off);
    }

    public FlickLikeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlickLikeButtonView(Context context) {
        super(context);
    }
}
