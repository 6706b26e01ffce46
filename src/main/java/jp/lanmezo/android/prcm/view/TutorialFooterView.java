/*
 * Footer with login and registration buttons that forwards each tap to one OnFooterClickListener.
 * Every constructor inflates the layout and registers this view as the click handler for both
 * buttons, and onClick tells the buttons apart by identity.
 */
package jp.lanmezo.android.prcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jp.lanmezo.android.prcm.R;

public class TutorialFooterView extends LinearLayout implements View.OnClickListener {
    private View mLoginButton;
    private View mRegistButton;

    private OnFooterClickListener mOnFooterClickListener;

    public TutorialFooterView(Context context) {
        super(context);
        init();
    }

    public TutorialFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TutorialFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.tutorial_footer_layout, this);

        mLoginButton = findViewById(R.id.login);
        mLoginButton.setOnClickListener(this);

        mRegistButton = findViewById(R.id.regist);
        mRegistButton.setOnClickListener(this);
    }

    public void setOnFooterClickListener(OnFooterClickListener l) {
        mOnFooterClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set, or after it is set to null, are ignored.
        if (mOnFooterClickListener != null) {
            if (v == mLoginButton) {
                mOnFooterClickListener.onClickLoginButton();
            } else if (v == mRegistButton) {
                mOnFooterClickListener.onClickRegistButton();
            }
        }
    }

    /**
     * Receives the footer's button taps; it is registered through setOnFooterClickListener.
     */
    public interface OnFooterClickListener {
        public void onClickRegistButton();

        public void onClickLoginButton();
    }
}
