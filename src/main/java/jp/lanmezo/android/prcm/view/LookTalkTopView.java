/*
 * A text row styled in code with 16 dip padding, centred 14 sp text and the v2_font_color colour.
 * The click listener reads the event data field only when tapped, so data set after construction,
 * or changed later, applies to the next tap.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;

/**
 * Link row "トークをもっと見る" under talk lists: a tap opens the talk top screen and, when event data
 * is set, tracks the click with it.
 */
public class LookTalkTopView extends TextView {

    private AnalyticsUtils.EventTrackData analyticsEventTrackData;

    public LookTalkTopView(Context context) {
        this(context, null);
    }

    public LookTalkTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One dip in pixels; times 16 and truncated, that is 42 px at density 2.625.
        float dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        int padding = (int) (16 * dip);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(getResources().getColor(R.color.v2_font_color));
        setText("トークをもっと見る");
        setClickable(true);
        // The talk top screen is started first, and the event is tracked only when data was given.
        setOnClickListener(v -> {
            getContext().startActivity(new PrcmActivityLauncher(getContext()).showTalkTopActivityIntent());
            if (analyticsEventTrackData != null) {
                AnalyticsUtils.getInstance().trackEvent(analyticsEventTrackData);
            }
        });
    }

    /**
     * Passing null stops tracking for later taps.
     */
    public void setAnalyticsEventTrackData(AnalyticsUtils.EventTrackData analyticsEventTrackData) {
        this.analyticsEventTrackData = analyticsEventTrackData;
    }
}
