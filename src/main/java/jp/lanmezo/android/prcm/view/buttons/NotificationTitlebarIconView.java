/*
 * A titlebar notification icon with a count badge laid over the base icon. initializeView lets
 * TitlebarIconView build its content, then adds a white circle and a count TextView at the top
 * right, then gives the whole view its id. initializeIconStateImagebutton gives the base icon
 * button the same notice image for both states, at 20 by 20 scaled by density. setCount later
 * finds the badge views by id to show or hide them.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.view.TitlebarIconView;

public class NotificationTitlebarIconView extends TitlebarIconView {
    /**
     * The badge returned by initializeCountView. It is null until initializeView runs.
     */
    TextView countView;

    public NotificationTitlebarIconView(Context context) {
        super(context);
    }

    public NotificationTitlebarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView findCountView() {
        return this.countView;
    }

    public TextView initializeCountView() {
        // Minimum sizes and margins are scaled by this value, and the int casts drop fractions.
        // For example, 2.0 gives a 44 by 40 circle and a 36 by 32 badge.
        float relativeSize = PrcmDisplay.getRelativeDensity(getContext());
        TextView whiteCircleView = new TextView(getContext());
        whiteCircleView.setId(R.id.titlebar_notification_btn_white_bg);
        whiteCircleView.setBackgroundResource(R.drawable.notice_bg_circle_white);
        whiteCircleView.setMinimumWidth((int) (22.0f * relativeSize));
        whiteCircleView.setMinimumHeight((int) (20.0f * relativeSize));
        RelativeLayout.LayoutParams whiteCircleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        whiteCircleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        whiteCircleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        whiteCircleLayoutParams.topMargin = (int) (2.0f * relativeSize);
        // The circle is added before the badge, so the badge draws over it.
        addView(whiteCircleView, whiteCircleLayoutParams);
        TextView badgeCountView = new TextView(getContext());
        badgeCountView.setId(R.id.titlebar_notification_btn_count);
        badgeCountView.setBackgroundResource(R.drawable.notice_bg_circle);
        // This value is used for both the badge padding and its right margin. At minimum size the
        // badge sits 2 in from the circle's right and left edges and 1 below its top, so a border
        // of the circle shows around it.
        int padding = (int) (2.0f * relativeSize);
        badgeCountView.setPadding(padding, padding, padding, padding);
        badgeCountView.setGravity(Gravity.CENTER);
        badgeCountView.setTextColor(getResources().getColor(R.color.white));
        // The text size is in dip and is not scaled by relativeSize. The text starts as "0".
        badgeCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        badgeCountView.setText("0");
        badgeCountView.setMinimumWidth((int) (18.0f * relativeSize));
        badgeCountView.setMinimumHeight((int) (16.0f * relativeSize));
        RelativeLayout.LayoutParams countViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        countViewLayoutParams.rightMargin = padding;
        countViewLayoutParams.topMargin = (int) (3.0f * relativeSize);
        addView(badgeCountView, countViewLayoutParams);
        return badgeCountView;
    }

    @Override // jp.lanmezo.android.prcm.view.TitlebarIconView
    public PrcmStateImageButton initializeIconStateImagebutton() {
        PrcmStateImageButton imageButton = super.initializeIconStateImagebutton();
        imageButton.setId(R.id.titlebar_notification_btn_image);
        // Both states use the same notice image, so a state change does not change how the icon
        // looks.
        imageButton.setNotDoneImageResource(R.drawable.ico_notice);
        imageButton.setDoneImageResource(R.drawable.ico_notice);
        float relativeSize = PrcmDisplay.getRelativeDensity(getContext());
        ViewUtil.setWH(imageButton.getDoneButton(), 20.0f, 20.0f, relativeSize);
        ViewUtil.setWH(imageButton.getNotDoneButton(), 20.0f, 20.0f, relativeSize);
        return imageButton;
    }

    @Override // jp.lanmezo.android.prcm.view.TitlebarIconView
    public void initializeView() {
        super.initializeView();
        // The badge views are added after the base content, so they draw on top of it.
        this.countView = initializeCountView();
        setId(R.id.titlebar_notification_btn);
    }

    /**
     * Needs initializeView to have run first, or the lookups return null. Zero hides the badge
     * with INVISIBLE, which keeps its space. Any other value, including a negative one, is
     * shown as text.
     */
    public void setCount(int count) {
        TextView tvCount = (TextView) findViewById(R.id.titlebar_notification_btn_count);
        TextView bgCount = (TextView) findViewById(R.id.titlebar_notification_btn_white_bg);
        if (count == 0) {
            tvCount.setVisibility(View.INVISIBLE);
            bgCount.setVisibility(View.INVISIBLE);
            return;
        }
        tvCount.setVisibility(View.VISIBLE);
        // The number has no cap. For example, 150 shows as "150", and the wrap_content badge grows
        // past its minimum width.
        tvCount.setText(Integer.toString(count));
        bgCount.setVisibility(View.VISIBLE);
    }
}
