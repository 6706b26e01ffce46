/*
 * A header bar made of an optional left icon, a title, a border view and a relative layout,
 * inflated from the layout id returned by getViewLayout. Both constructors call init, which
 * inflates the layout and caches the four views for the getters and setInfo. setInfo shows the
 * icon for a non-zero resource id, hides it for 0, and then sets the title.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;

public class SimpleHeaderView extends LinearLayout {

    private TextView mTitle;
    private ImageView mTitleLeftIcon;
    private View mBorder;
    private RelativeLayout mRelativeLayout;

    public SimpleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // In the layout editor nothing is inflated, so every cached field stays null there.
        if (isInEditMode()) return;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getViewLayout is public and can be overridden; a substitute layout needs the four ids
        // looked up below, or the matching fields are null.
        inflater.inflate(getViewLayout(), this);

        mTitle = (TextView) findViewById(R.id.title);
        mTitleLeftIcon = (ImageView) findViewById(R.id.title_left_icon);
        mBorder = findViewById(R.id.border);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
    }

    public int getViewLayout(){
        return R.layout.view_simple_header_layout;
    }

    public View getBorder() {
        return mBorder;
    }

    public RelativeLayout getRelativeLayout(){
        return mRelativeLayout;
    }

    public TextView getTitle(){
        return mTitle;
    }

    public ImageView getTitleLeftIcon(){
        return mTitleLeftIcon;
    }

    public void setInfo(int iconRes, String title){
        // A resource id of 0 means no icon, and the icon view is removed from the layout with
        // GONE.
        if(iconRes != 0){
            mTitleLeftIcon.setImageResource(iconRes);
            mTitleLeftIcon.setVisibility(View.VISIBLE);
        } else {
            mTitleLeftIcon.setVisibility(View.GONE);
        }
        mTitle.setText(title);
    }

    public SimpleHeaderView(Context context) {
        super(context);
        init();
    }


}
