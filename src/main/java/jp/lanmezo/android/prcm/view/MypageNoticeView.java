package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The common part of the notices at the top of My page: a coloured text band that is as tall as its
 * text, whatever height its parent offers (ProfileBgImageLayout adds them with MATCH_PARENT).
 */
abstract class MypageNoticeView extends TextView {

    MypageNoticeView(Context context, AttributeSet attrs, int backgroundColor, int textColor) {
        super(context, attrs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setBackgroundColor(backgroundColor);
        setTextColor(textColor);
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }
}
