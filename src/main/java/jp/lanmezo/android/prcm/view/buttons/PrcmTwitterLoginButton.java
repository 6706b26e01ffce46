/*
 * Twitter SDK login button restyled to show only the app's own image: each constructor calls the
 * SDK constructor and then init, which removes the SDK icon and label and sets the
 * btn_login_twitter background.
 */
package jp.lanmezo.android.prcm.view.buttons;

import android.content.Context;
import android.util.AttributeSet;

import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import jp.lanmezo.android.prcm.R;

public class PrcmTwitterLoginButton extends TwitterLoginButton {

    public PrcmTwitterLoginButton(Context context) {
        super(context, null);
        init();
    }

    public PrcmTwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrcmTwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Skipped in the layout editor preview, so the preview keeps the SDK's default look.
        if (isInEditMode()) {
            return;
        }
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setText(null);
        setBackgroundResource(R.drawable.btn_login_twitter);
    }
}
