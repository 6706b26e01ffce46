/*
 * Builds its children in code rather than from a layout: a centred horizontal row with 12 dip
 * padding, the small spinner, then gray 12 sp text set off from the spinner by half the padding.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The row at the end of a list while its next page loads: a small spinner and "読み込み中".
 * In a StaggeredGridView it spans all columns.
 */
public class ListLoadingMessageView extends LinearLayout {

    /**
     * Code-built and XML-inflated instances share the same setup.
     */
    public ListLoadingMessageView(Context context) {
        this(context, null);
    }

    public ListLoadingMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12 dip in pixels, truncated: 36 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView message = new TextView(context);
        message.setText("読み込み中");
        message.setTextColor(Color.GRAY);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The gap is half the padding, 18 px at density 3.
        message.setPadding(padding / 2, 0, 0, 0);
        addView(message, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The grid's layout params are set here, so the row carries them before any parent adds
        // it.
        StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.span = Integer.MAX_VALUE;
        setLayoutParams(lp);
    }
}
