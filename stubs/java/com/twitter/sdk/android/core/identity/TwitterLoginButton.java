// Stand-in for Twitter Kit (com.twitter.sdk.android.core.identity.TwitterLoginButton). It signs no one in: a
// click runs the app's own click listener, then ends in the callback's failure, so the app's web-based
// Twitter login is the path that works.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;
    private View.OnClickListener onClickListener;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setText("Log in with Twitter");
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                if (callback != null) {
                    callback.failure(new TwitterException("Twitter sign-in is not available in this build"));
                }
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No Twitter authorisation screen is ever started, so there is no result to take.
    }
}
